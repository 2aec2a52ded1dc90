/*
 * Launches the QR Droid app's scan activity for a result, using the field's order index as the
 * request code, or 0 without a field. When the app is not installed, it runs the scanner download
 * action restricted to the QR code option.
 */
package com.cyvavik.umovandroid.component.input;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.ActionDownloadBarcodeScannerOrQRDroidZapper;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.util.UMovUtils;

public class QRDroidZapper {

    private Activity activity;
    private Field field;
    private UMovUtils utils;

    public QRDroidZapper(Activity activity, Field field) {
        this.activity = activity;
        this.field = field;
        this.utils = new UMovUtils(this.activity);
    }

    public void readQRCode() {
        Intent it = new Intent("la.droid.qr.scan");

        it.setPackage("la.droid.qr");

        if (utils.isLibraryExists(activity, it)) {

            int orderIndexToStartForResult = 0;

            if(field != null){
                orderIndexToStartForResult = field.getOrderIndex();
            }

            activity.startActivityForResult(it, orderIndexToStartForResult);
        } else {
            ActionDownloadBarcodeScannerOrQRDroidZapper actionDownloadBarcodeScannerOrQRDroidZapper = new ActionDownloadBarcodeScannerOrQRDroidZapper(activity);
            // Set before execute so the action runs in its QR-only mode.
            actionDownloadBarcodeScannerOrQRDroidZapper.setOnlyQRCode(true);
            actionDownloadBarcodeScannerOrQRDroidZapper.execute();
        }
    }

}
