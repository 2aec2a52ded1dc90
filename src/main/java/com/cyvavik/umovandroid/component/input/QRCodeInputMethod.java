/*
 * Input method button for QR code fields, shown with the QR icon. Clicking it runs read, which
 * tries the scanning backends in the order set by the toggles below.
 */
package com.cyvavik.umovandroid.component.input;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.input.solvilio.SolvilioScanner;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.FeatureToggleService;

/**
 * Input method for QR codes. Backend priority is Scandit, then the QR Droid app, then Solvilio, then
 * ZXing.
 */
public class QRCodeInputMethod implements View.OnClickListener, InputMethodInterface {


    private Field field;
    private Activity activity;
    private FeatureToggle featureToggle;

    public QRCodeInputMethod(Activity activity, Field field) {
        this.field = field;
        this.activity = activity;

        // Toggles are read once per instance, so a change only reaches input methods created
        // later.
        featureToggle = new FeatureToggleService(this.activity).getFeatureToggle();
    }

    @Override
    public void setOnClickListener(ImageButton imageButton) {
        imageButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        read();
    }

    @Override
    public void read() {

        if (featureToggle.isEnableScanditAsBarcodeReader()) {
            new ScanditScanner().readQRCode(activity, field);
        } else if (featureToggle.isUseQRDroidAppToReadQRCode()) {
            new QRDroidZapper(activity, field).readQRCode();
        } else if (featureToggle.isEnableSolvilioAsBarcodeReader()) {
            new SolvilioScanner(activity).read(field, 0);
        } else {
            // ZXing is restricted to QR mode here, unlike Solvilio, which receives the same call
            // as for other formats.
            new BarcodeScanner(activity, field).readQRCode();
        }

    }

    @Override
    public void setImageResource(ImageButton imageButton) {
        imageButton.setImageResource(R.drawable.icon_qr_code);
    }

}
