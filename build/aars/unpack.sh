#!/bin/bash
# Unzips each AAR gathered in target/aar: its res/ and manifest stay in target/unpacked/<name>/ for aapt,
# its classes.jar (and libs/*.jar) go into target/classes, androidx.test:monitor's into target/monitor-classes.
set -e
cd "$(dirname "$0")/target"
rm -rf unpacked classes monitor-classes
mkdir -p unpacked classes monitor-classes
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar)
    dest=unpacked/$name
    mkdir -p "$dest"
    unzip -q -o "$aar" -d "$dest"
    out=classes
    case $name in androidx.test.monitor-*) out=monitor-classes ;; esac
    for jar in "$dest"/classes.jar "$dest"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
done
