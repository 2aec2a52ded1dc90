/*
 * Starts a camera scanning activity (this same class) for a result once the camera permission
 * check passes, adding an integer readerType extra that picks the kind of code to scan. The
 * request code is the order index of the field being filled, or 0 when there is no field, so the
 * caller can match the result to that field. The same number is handed to the permission check.
 * The activity's own lifecycle methods only delegate to the superclass.
 */
package com.cyvavik.umovandroid.component.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;

public class ScanditScanner extends AppCompatActivity {

    /**
     * Verifica as permissões necessárias para que a activity usando o Scandit funcione corretamente.
     * Neste caso só é necessário a permissão para câmera do dispositivo
     *
     * @param activity activity que solicita a permissão
     * @param field campo cujo índice de ordem é usado como request code; pode ser nulo
     * @return true caso a activity tenha todas permissões necessárias e false caso não.
     */
    private boolean verifyCameraPermissions(Activity activity, Field field) {
        MarshmallowOrHigherVersionDangerousPermissionsService permissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(activity);
        // A null field occurs on the system-parameters path, and 0 is then used both here and as
        // the startActivityForResult request code.
        int activityRequestCode = field == null ? 0 : field.getOrderIndex();
        return permissionsService.verifyCameraPermissions(activityRequestCode);
    }

    private Intent getIntent(Activity activity) {

        return new Intent(activity, ScanditScanner.class);
    }

    /**
     * Maps the caller's read type to a launcher: 1 barcode, 2 QR code, 3 Data Matrix, 5 any type.
     * Any other value, including 4, falls to the default and scans barcodes, so read(a, f, 4)
     * sends readerType 1.
     */
    public void read(Activity activity, Field field, int readType) {

        switch (readType) {
            case 1:
                readBarcode(activity,field);
                break;
            case 2:
                readQRCode(activity,field);
                break;
            case 3:
                readDataMatrix(activity,field);
                break;

            case 5:
                // readAnyType puts readerType 4 in the intent, so the caller's value 5 and the
                // extra value differ for this case.
                readAnyType(activity, field);
                break;
            default:
                readBarcode(activity, field);
                break;

        }
    }

    /**
     * Passes the recognition value unchanged as readerType and uses request code 0, since there is
     * no field to take an order index from.
     */
    public void readBySystemParametersBarcodeMode(Activity activity, int barcodeRecognition) {

        if (verifyCameraPermissions(activity, null)) {
            Intent intent = getIntent(activity);
            intent.putExtra("readerType", barcodeRecognition);
            activity.startActivityForResult(intent, 0);
        }
    }

    public void readBarcode(Activity activity, Field field) {
        if (verifyCameraPermissions(activity,field)) {
            Intent intent = getIntent(activity);
            intent.putExtra("readerType", 1);
            activity.startActivityForResult(intent,field == null ? 0 : field.getOrderIndex());
        }
    }

    public void readQRCode(Activity activity, Field field) {
        if (verifyCameraPermissions(activity,field)) {
            Intent intent = getIntent(activity);
            intent.putExtra("readerType", 2);
            activity.startActivityForResult(intent, field == null ? 0 : field.getOrderIndex());
        }
    }

    public void readDataMatrix(Activity activity, Field field) {
        if (verifyCameraPermissions(activity,field)) {
            Intent intent = getIntent(activity);
            intent.putExtra("readerType", 3);
            activity.startActivityForResult(intent, field == null ? 0 : field.getOrderIndex());
        }
    }

    public void readAnyType(Activity activity, Field field) {
        if (verifyCameraPermissions(activity,field)) {
            Intent intent = getIntent(activity);
            intent.putExtra("readerType", 4);
            activity.startActivityForResult(intent, field == null ? 0 : field.getOrderIndex());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
