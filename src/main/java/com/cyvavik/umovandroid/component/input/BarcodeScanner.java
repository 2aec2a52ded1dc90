/*
 * Starts the ZXing scanner app through its SCAN intent in a chosen mode; the scan comes back as an
 * activity result. The intent carries a viewfinder size taken from the display and turns off scan
 * history. It uses the field's order index as the request code, or 0 when no field is given. When
 * the app is not installed, the download action for a scanner app runs instead.
 */
package com.cyvavik.umovandroid.component.input;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.cyvavik.umovandroid.action.ActionDownloadBarcodeScannerOrQRDroidZapper;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.List;

public class BarcodeScanner {

    private Activity activity;
    private Field field;

    public BarcodeScanner(Activity activity) {
        this(activity, null);
    }

    public BarcodeScanner(Activity activity, Field field) {
        this.activity = activity;
        this.field = field;
    }

    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();

        Display display = this.activity.getWindowManager().getDefaultDisplay();

        display.getMetrics(metrics);

        return metrics;
    }

    /**
     * Uses the longer screen side scaled by density. On a 720x1280 display at density 2.0 this
     * gives 1280 × 2 = 2560.
     */
    private int getViewFinderWidth() {

        DisplayMetrics metrics = getDisplayMetrics();

        int width = metrics.widthPixels;

        if (metrics.heightPixels > metrics.widthPixels) {
            width = metrics.heightPixels;
        }

        return (int) (width * metrics.density);
    }

    /**
     * Uses the shorter screen side scaled by density. The same 720x1280 display at density 2.0
     * gives 720 × 2 = 1440, so the height never exceeds the width.
     */
    private int getViewFinderHeigth() {

        DisplayMetrics metrics = getDisplayMetrics();

        int height = metrics.heightPixels;

        if (metrics.heightPixels > metrics.widthPixels) {
            height = metrics.widthPixels;
        }

        return (int) (height * metrics.density);
    }

    public void read(int inputMethod) {

        // 1 selects one-dimensional codes, 2 QR codes and 3 Data Matrix. Any other value,
        // including 0, scans any type.
        switch (inputMethod) {
            case 1:
                readBarcode();
                break;
            case 2:
                readQRCode();
                break;
            case 3:
                readDataMatrix();
                break;
            default:
                readAnyType();
        }

    }

    public void readQRCode() {
        read("QR_CODE_MODE");
    }

    public void readBarcode() {
        read("ONE_D_MODE");
    }

    public void readDataMatrix() {
        read("DATA_MATRIX_MODE");
    }

    public void readAnyType() {
        // An empty mode leaves SCAN_MODE unset below, so the scanner does not restrict the format.
        read("");
    }

    private void read(String mode) {

        try {

            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.setPackage("com.google.zxing.client.android");

            if (intent != null && new UMovUtils(activity).isLibraryExists(activity, intent)) {

                // The scanner app's service is started first when its process is not found among
                // the running processes.
                if (!isLibraryServiceRunning()) {
                    activity.startService(intent);
                }

                if (!TextUtils.isEmpty(mode)) {
                    intent.putExtra("SCAN_MODE", mode);
                }

                intent.putExtra("SCAN_WIDTH", getViewFinderWidth());
                intent.putExtra("SCAN_HEIGHT", getViewFinderHeigth());
                intent.putExtra("SAVE_HISTORY", false);

                int orderIndexToStartForResult = 0;

                if (field != null) {
                    orderIndexToStartForResult = field.getOrderIndex();
                }

                activity.startActivityForResult(intent, orderIndexToStartForResult);

            } else {
                new ActionDownloadBarcodeScannerOrQRDroidZapper(activity).execute();
            }

        } catch (Throwable e) {
            // Any Throwable is printed and swallowed, so a failed launch shows nothing to the user
            // and returns no result.
            e.printStackTrace();
        }

    }

    /**
     * Matches by exact process name. A match on any entry sets the flag, and the loop still visits
     * the remaining entries.
     */
    private boolean isLibraryServiceRunning() {
        boolean isActiveLibraryService = false;

        ActivityManager manager = (ActivityManager) activity.getSystemService(activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();

        for (int i = 0; i < processes.size(); i++) {
            if (processes.get(i).processName.equals("com.google.zxing.client.android")) {
                isActiveLibraryService = true;
            }
        }
        return isActiveLibraryService;
    }

}
