package com.cyvavik.umovandroid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvavik.twi.R;

import localserver.LocalServer;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 24: ECA connectors that the sync delivered (entities 40-42 of the seed) run through
 * EcaManager against the local server's /eca/ answers, from the fields screen of the seed task
 * "Visita Conector".
 */
public class EcaJobsTest extends AppJobsTestBase {

    private static <T extends View> List<T> views(View view, Class<T> type, int id, List<T> out) {
        if (type.isInstance(view) && view.getId() == id) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, id, out);
            }
        }
        return out;
    }

    private static String sentToConnector(String name) throws Exception {
        Path log = LocalServer.getDataDir().toPath().resolve("state/received/eca/" + name + ".log");
        return new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
    }

    // The XML field's button runs its connector (EcaByFieldManager): the server answers from the
    // service local it received, and EcaProcessResultManager puts the answer into field F-9401.
    @Test
    public void fieldConnectorFillsTheFieldItsAnswerNames() throws Exception {
        Activity fields = AppTestSupport.executeTask("Visita Conector");
        View root = fields.findViewById(R.id.activity_fields_components);
        EditText corporateName = views(root, EditText.class, R.id.ttTextBoxEditTextNew, new ArrayList<EditText>()).get(0);
        assertEquals("", corporateName.getText().toString());

        views(root, View.class, R.id.ttMultimediaButton, new ArrayList<View>()).get(0).performClick();
        AppTestSupport.waitForActionsToEnd();

        assertEquals("Mercado Central Ltda", corporateName.getText().toString());
        assertTrue(sentToConnector("preenche-cliente").contains("<alternativeIdentifier>L-3001</alternativeIdentifier>"));
    }

    // The service local handed to a connector carries the location's custom fields 6 and 7 in
    // record complements 6 and 7.
    @Test
    public void fieldConnectorSendsTheLocationCustomFieldsInTheirOwnComplements() throws Exception {
        AppTestSupport.setServerField("demo", "08-location.txt", "customField6", "Zona Norte");
        AppTestSupport.setServerField("demo", "08-location.txt", "customField7", "Rota 5");
        Activity fields = AppTestSupport.executeTask("Visita Conector");
        View root = fields.findViewById(R.id.activity_fields_components);
        views(root, View.class, R.id.ttMultimediaButton, new ArrayList<View>()).get(0).performClick();
        AppTestSupport.waitForActionsToEnd();

        String sent = sentToConnector("preenche-cliente");
        assertTrue(sent, sent.contains("<recordComplement6>Zona Norte</recordComplement6>"));
        assertTrue(sent, sent.contains("<recordComplement7>Rota 5</recordComplement7>"));
    }

    // The activity's before-finalize event (entity 40 bound to activity 7401) runs connector 4201,
    // whose server answers code 409: its message is shown and the activity is not finalized.
    @Test
    public void connectorAnsweringAnErrorCodeStopsTheFinalization() throws Exception {
        Activity fields = AppTestSupport.executeTask("Visita Conector");
        View root = fields.findViewById(R.id.activity_fields_components);
        views(root, EditText.class, R.id.ttTextBoxEditTextNew, new ArrayList<EditText>()).get(0).setText("Mercado Central Ltda");
        fields.findViewById(R.id.component_button_ok_container).performClick();

        assertEquals("Cliente L-3001 com pendencia: visita nao finalizada", AppTestSupport.dialogMessage());
        AppTestSupport.waitForActionsToEnd();
        assertNull(AppTestSupport.nextStartedActivity(fields));
        assertTrue(sentToConnector("valida-cliente").contains("<eventPlatformId>101</eventPlatformId>"));
    }
}
