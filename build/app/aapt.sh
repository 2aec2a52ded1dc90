#!/bin/bash
# Runs Debian's aapt over src/main/res and each gathered AAR's res/: writes com.cyvavik.twi.R and every
# library's R into $GEN, the resource APK into $OUT/resources.ap_, and Robolectric's test_config.properties.
set -e
ROOT=$1; UNPACKED=$2; OUT=$3
GEN=$OUT/generated-sources/r
mkdir -p "$GEN" "$OUT/test-config/com/android/tools"
ARGS=(); PKGS=()
for d in "$UNPACKED"/*/; do
    case $(basename "$d") in androidx.test.monitor-*) continue ;; esac
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    # the androidx AARs that play-services brings repeat the support libraries' resources: R class only
    grep -q 'package="androidx\.' "$d/AndroidManifest.xml" && continue
    ARGS+=(-S "$d/res")
done
# other files name the same resources through these R classes
PKGS+=(com.facebook br.com.fenvilix com.cyvavik.umovandroid)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
aapt package -f -m -J "$GEN" -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${ARGS[@]}" \
    "${ASSETS[@]}" --auto-add-overlay --extra-packages "$EXTRA" -I "$FRAMEWORK" -F "$OUT/resources.ap_"
cat > "$OUT/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.cyvavik.twi
PROPS
