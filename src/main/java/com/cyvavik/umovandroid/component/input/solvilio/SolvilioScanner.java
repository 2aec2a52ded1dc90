package com.cyvavik.umovandroid.component.input.solvilio;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solvilio.reader.BaseReader;
import com.solvilio.reader.ReadResult;
import com.solvilio.reader.ReadResultList;
import com.solvilio.dataman.sdk.ConnectionState;
import com.manateeworks.BarcodeScanner;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;

/**
 * Has two roles. read() launches ActivitySolvilioScanner, and the instance built inside that
 * activity drives the reader through its callbacks.
 */
public class SolvilioScanner {

    private Activity activity;
    private BaseReader reader;
    private BaseReader.ConnectCallback connectionListener;
    private BaseReader.ConnectionListener readResultListener;
    private MarshmallowOrHigherVersionDangerousPermissionsService cameraPermissionsService;
    private Field solvilioField;
    private int readType;


    /**
     * Launcher-only form: listeners, field and read type are left empty. That is enough for
     * read(), because read() uses its own arguments.
     */
    public SolvilioScanner(Activity activity){
        this(activity, null, null, null, 0);
    }

    public SolvilioScanner(Activity activity, BaseReader.ConnectCallback connectionListener, BaseReader.ConnectionListener resultListener, Field solvilioField, int readType){

        this.activity = activity;
        cameraPermissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(activity);
        this.connectionListener = connectionListener;
        this.readResultListener = resultListener;
        this.solvilioField = solvilioField;
        this.readType = readType;
    }

    /**
     * Abre a activity de leitura do Solvilio, caso a permissão de uso de câmera tenha sido concedida.
     *
     * @param solvilioField Campo utilizado para obter a configuração de input method do usuário.
     * @param readType Tipo de leitura pretendida.
     */
    public void read(Field solvilioField, int readType){

        // The request code is the field's order index, or 0 without a field, for both the
        // permission request and the launched activity.
        if(cameraPermissionsService.verifyCameraPermissions(solvilioField != null ? solvilioField.getOrderIndex():0)){

            Intent intent = new Intent(activity, ActivitySolvilioScanner.class);
            intent.putExtra("solvilioReadType", readType);
            // ActivitySolvilioScanner reads this back with getSerializableExtra, so the field
            // travels as a Serializable.
            intent.putExtra("solvilioField", solvilioField);

            activity.startActivityForResult(intent, solvilioField != null ? solvilioField.getOrderIndex():0);
        }
    }

    /**
     * This must run before startScan or stopScan can do anything. Until then the reader is null
     * and both return early.
     */
    protected void initSolvilioReader(ViewGroup container){

        boolean isEnableSolvilioHighResolution = new FeatureToggleService(activity).getFeatureToggle().isEnableSolvilioHighResolution();
        // Cria o Leitor Solvilio
        reader = BaseReader.create(activity, 0, isEnableSolvilioHighResolution ? 64 : 0, container);
        // Ajusta o Listener responsável ao tratamento da leitura.
        reader.setListener(readResultListener);
        reader.setImageEnabled(true);
        reader.setImageGraphicsEnabled(true);
        // Define/Inclui o Listener responsável pelo início e término da conexão.
        reader.connect(connectionListener);
    }

    protected void startScan(){
        // Caso o leitor não exista, não é necessário prosseguir.
        if(reader == null) return;
        reader.setLightEnabled(true, null);
        // Inicia a leitura.
        reader.triggerOn();
    }

    protected void stopScan(){
        // Caso o leitor não exista, não é necessário prosseguir.
        if(reader == null) return;
        // Para a leitura.
        reader.triggerOff();
    }

    /**
     * Called from onConnectionStateChanged once the reader reports Connected, so the reader is
     * set. It runs again on every reconnection, reapplying these settings.
     */
    protected void settingsReaderDevice(){

        BarcodeScanner.MWBsetParam(32, 32, 0);

        configureReadType();

        reader.getDevice().sendCommand("DECODER.EFFORT 2");
        reader.getDevice().sendCommand("SET DECODER.MAX-SCAN-TIMEOUT 0");
    }

    private void configureReadType(){

        // && binds tighter than ||. Read type 2 alone selects QR only, even without a field, and a
        // field limited to QR wins over a barcode read type.
        if(solvilioField != null && solvilioField.inputMethodWithOnlyQRCode() || isSearchModeByReadType(2)){
            reader.setSymbologyEnabled(BaseReader.Symbology.QR, true, null);
        }
        else if(solvilioField != null && solvilioField.isInputMethodWithOnlyBarcode() || isSearchModeByReadType(1)){
            reader.setSymbologyEnabled(BaseReader.Symbology.C128, true, null);
            reader.setSymbologyEnabled(BaseReader.Symbology.I2O5, true, null);
        }
        else{
            reader.setSymbologyEnabled(BaseReader.Symbology.C128, true, null);
            reader.setSymbologyEnabled(BaseReader.Symbology.I2O5, true, null);
            reader.setSymbologyEnabled(BaseReader.Symbology.QR, true, null);
        }
    }

    /***
     * Recebe o resultado da leitura do Scanner.
     *
     * @param reader Objeto Leitor.
     * @param readResults Lista contendo o(s) resultado(s) da leitura.
     */
    public void onReadResultReceived(BaseReader reader, ReadResultList readResults) {

        // An empty result list, or an invalid first result, leaves the activity open.
        if (readResults.getCount() > 0) {
            // Apenas o primeiro resultado da lista é utilizado.
            ReadResult result = readResults.getResult(0);
            // Somente resultados válidos são devolvidos.
            if (result.getGoodRead()) {
                // Intent utilizado para enviar o resultado obtido através da leitura.
                Intent data = new Intent();
                // The calling activity finds this value under the key solvilioResult.
                data.putExtra("solvilioResult", result.getData());
                // Define o resultado para a activity que solicitou a leitura.
                activity.setResult(Activity.RESULT_OK, data);
                // Finaliza a activity atual.
                activity.finish();
            }
        }
    }

    public void onConnectionStateChanged(BaseReader reader) {
        // Quando o leitor estiver conectado, configura o dispositivo e inicia a leitura.
        if (reader.getConnectionState() == ConnectionState.Connected) {
            // Configura o reader device
            settingsReaderDevice();
            // Ativa a leitura do solvilio.
            startScan();
        }
    }

    /**
     * Compares against the read type given to the constructor: 2 selects QR only, and 1 selects
     * the barcode set in configureReadType.
     */
    private boolean isSearchModeByReadType(int readType) {
        return this.readType==readType;
    }
}
