/*
 * Captures the token, package name, app version name, OS release and device model when built, and
 * carries them across local broadcasts as a Parcelable.
 */
package br.com.fenvilix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The registered device: its messaging token, the app and the system it runs on.
 */
public class FenvilixDeviceInfo implements Parcelable {

    public final String deviceId;
    public final String packageName;
    public final String appVersion;
    public final String osVersion;
    public final String model;

    /**
     * Package-private, so only SDK code builds it from a live context; apps receive it in the
     * registration and device-info results.
     */
    FenvilixDeviceInfo(Context context, String deviceId) {
        this.deviceId = deviceId;
        this.packageName = context.getPackageName();
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Left null: the running package is always found
        }
        this.appVersion = version;
        this.osVersion = Build.VERSION.RELEASE;
        // The manufacturer and model strings are joined with a single space.
        this.model = Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every value into the wrong field.
     */
    private FenvilixDeviceInfo(Parcel in) {
        deviceId = in.readString();
        packageName = in.readString();
        appVersion = in.readString();
        osVersion = in.readString();
        model = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(packageName);
        dest.writeString(appVersion);
        dest.writeString(osVersion);
        dest.writeString(model);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are declared.
        return 0;
    }

    /**
     * Android looks up this creator by the field name CREATOR when unparcelling, so it must stay
     * public static and keep that name.
     */
    public static final Creator<FenvilixDeviceInfo> CREATOR = new Creator<FenvilixDeviceInfo>() {
        @Override
        public FenvilixDeviceInfo createFromParcel(Parcel in) {
            return new FenvilixDeviceInfo(in);
        }

        @Override
        public FenvilixDeviceInfo[] newArray(int size) {
            return new FenvilixDeviceInfo[size];
        }
    };
}
