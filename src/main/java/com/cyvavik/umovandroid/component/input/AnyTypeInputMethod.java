/*
 * Input method button for fields that accept any code format, shown with the QR icon. Clicking it
 * picks a scanner from the feature toggles: Scandit when enabled, otherwise Solvilio, otherwise
 * the ZXing-based BarcodeScanner in any-type mode.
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

public class AnyTypeInputMethod implements View.OnClickListener, InputMethodInterface {

    private Field field;
    private Activity activity;
    private FeatureToggle featureToggle;

    public AnyTypeInputMethod(Activity activity, Field field) {
        this.field = field;
        this.activity = activity;

        // The toggles are read once here, so later toggle changes only affect instances created
        // afterwards.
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

        // Scandit wins when both Scandit and Solvilio are enabled, since it is checked first.
        if (featureToggle.isEnableScanditAsBarcodeReader()) {
            new ScanditScanner().readAnyType(activity, field);
        } else if (featureToggle.isEnableSolvilioAsBarcodeReader()) {
            new SolvilioScanner(activity).read(field, 0);
        } else {
            new BarcodeScanner(activity, field).readAnyType();
        }

    }

    @Override
    public void setImageResource(ImageButton imageButton) {

        imageButton.setImageResource(R.drawable.icon_qr_code);
    }

}
