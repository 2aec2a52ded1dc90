/*
 * Chooses the input method for a field from its type and input method code. Only fields of type N,
 * A, RN or RA, compared ignoring case, can get a reader. Every other field, and any reader field
 * whose code matches no check, gets DefaultInputMethod.
 */
package com.cyvavik.umovandroid.component.input;

import android.app.Activity;
import android.content.Context;

import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.PhoneParametersService;

public class InputMethodFactory {

    private PhoneParametersService phoneParametersService;

    public InputMethodInterface get(Activity activity, Field field) {

        // The checks run in this order and the first match wins. A tip of "BARCODE" picks the
        // barcode method even when the code is 2. Code 4 on a device without NFC enabled falls
        // through to the default.
        if (isFieldTypeTextOrReader(field)) {

            if (isBarcodeInputMethod(field)) {

                return new BarCodeInputMethod(activity, field);

            } else if (isQRCodeInputMethod(field)) {

                return new QRCodeInputMethod(activity, field);

            } else if (isReadinDeviceInputMethod(field)) {

                return new ReadingDeviceInputMethod(activity, field);

            } else if (isNFCInputMethod(activity, field)) {

                return new NFCInputMethod(activity, field);

            } else if (isQRCodeBarcodeDataMatrixInputMethod(field)) {

                return new AnyTypeInputMethod(activity, field);

            }

        }

        return new DefaultInputMethod(activity, field);
    }

    private boolean isNFCInputMethod(Context context, Field field) {
        // NFC also needs API level 10 or higher and NFC switched on. The phone service is created
        // on first use.
        return (field.getInputMethod() == 4 && (getPhoneParametersService(context).getAPILevel() >= 10 && getPhoneParametersService(context).isNFCEnabled()));
    }

    private boolean isBarcodeInputMethod(Field field) {
        return (field.getTip().trim().equals("BARCODE") || field.getInputMethod() == 1 || field.getInputMethod() == 7);
    }

    private boolean isQRCodeInputMethod(Field field) {
        return (field.getInputMethod() == 2 || field.getInputMethod() == 8);
    }

    private boolean isReadinDeviceInputMethod(Field field) {
        return (field.getInputMethod() == 5);
    }

    private boolean isQRCodeBarcodeDataMatrixInputMethod(Field field) {
        return (field.getInputMethod() == 6 || field.getInputMethod() == 9);
    }

    private boolean isFieldTypeTextOrReader(Field field) {
        return (field.getFieldType().equalsIgnoreCase("N") || field.getFieldType().equalsIgnoreCase("A") || field.getFieldType().equalsIgnoreCase("RN") || field.getFieldType().equalsIgnoreCase("RA"));
    }

    public PhoneParametersService getPhoneParametersService(Context context) {
        // Created lazily once and reused for every later call on this factory, whatever context is
        // passed then.
        if (phoneParametersService == null) {
            phoneParametersService = new PhoneParametersService(context);
        }

        return phoneParametersService;
    }
}
