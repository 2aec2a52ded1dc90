package com.cyvavik.umovandroid.component.input.solvilio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.solvilio.reader.BaseReader;
import com.solvilio.reader.ReadResultList;
import com.solvilio.dataman.sdk.exceptions.ConnectorException;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;

/**
 * Hosts the Solvilio reader view and hands the reader callbacks to a SolvilioScanner.
 * SolvilioScanner.read starts it with the extras solvilioField and solvilioReadType.
 */
public class ActivitySolvilioScanner extends AppCompatActivity implements BaseReader.ConnectCallback, BaseReader.ConnectionListener {

    private MarshmallowOrHigherVersionDangerousPermissionsService solvilioPermissionsService;
    private SolvilioScanner solvilioScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solvilio_scanner);

        // The extra keys must match those written by SolvilioScanner.read. A missing read type
        // defaults to 0, which leaves the symbology choice to the field's input method or to the
        // combined set.
        LinearLayout container = (LinearLayout)findViewById(R.id.container);

        // Obtém a instância do PermissionService atual.
        solvilioPermissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(this);

        // Obtém a instância da classe de configuração do scanner solvilio.
        solvilioScanner = new SolvilioScanner(this, this, this, (Field) getIntent().getSerializableExtra("solvilioField"),getIntent().getIntExtra("solvilioReadType", 0));
        // Inicializa a View do leitor solvilio, e o vincula no container.
        solvilioScanner.initSolvilioReader(container);
    }

    /**
     * Any other connection error is ignored here. The permission request uses code 0, not the
     * field's order index.
     */
    @Override
    public void onConnectionCompleted(BaseReader reader, Throwable ex) {
        // Caso a conexão tenha falhado com esta exceção, verifica a permissão de uso da câmera.
        if (ex != null && ex instanceof ConnectorException)
            solvilioPermissionsService.verifyCameraPermissions(0);
    }

    @Override
    public void onConnectionStateChanged(BaseReader reader) {
        solvilioScanner.onConnectionStateChanged(reader);
    }

    @Override
    public void onReadResultReceived(BaseReader reader, ReadResultList readResults) {
        solvilioScanner.onReadResultReceived(reader, readResults);
    }

    /**
     * The scan is stopped after super.onDestroy(). stopScan returns early when the reader was
     * never created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Para o Scanner.
        solvilioScanner.stopScan();
    }
}
