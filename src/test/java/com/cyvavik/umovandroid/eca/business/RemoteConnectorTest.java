/*
 * Builds one remote connector and one synchronous action that points at the local server, then
 * runs them through RemoteConnectorsActionManagerImpl with an input context and checks the Result
 * stored for that action. Each test starts LocalServer on port 0 over a fresh copy of the test
 * data and stops it afterwards. call depends on base, which startServer sets. The first test
 * checks the parsed answer and also the request body the server logged. The second test checks
 * that an unknown path and a stopped server both end as errors.
 */
package com.cyvavik.umovandroid.eca.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.AppTestSupport;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.model.eca.ActionImpl;
import com.cyvavik.umovandroid.model.eca.ConnectorImpl;

import br.com.alrorel.umov.eca.connector.Action;
import br.com.alrorel.umov.eca.connector.context.input.Event;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.connector.context.input.ServiceLocal;
import br.com.alrorel.umov.eca.connector.context.output.Result;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A remote ECA connector run the way the app runs it (RemoteConnectorsActionManagerImpl, the
 * app's connector and action entities, HttpClientImpl) against the local server's /eca/ answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public class RemoteConnectorTest {

    /**
     * Scheme, loopback host and the port returned by LocalServer.start; call appends "/eca/" and
     * the connector name to it.
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, and the value start returns is joined into base
        // as that port.
        base = "http://127.0.0.1:" + LocalServer.start(0, AppTestSupport.copyData().toFile());
    }

    @After
    public void stopServer() {
        // Also runs after a test that has already stopped the server itself, as
        // unknownConnectorAndUnreachableServerEndAsErrors does.
        LocalServer.stop();
    }

    /**
     * Builds a new connector, action and context on every call, so the two calls in one test share
     * nothing but base. The Result is read from the map that process() returns, keyed by the
     * action object.
     */
    private Result call(String name) {
        ConnectorImpl connector = new ConnectorImpl();
        connector.setId(12L);
        connector.setType('1');
        // The URI is fixed when call runs, so a call made after LocalServer.stop still targets the
        // old port, where nothing listens.
        connector.setUri(base + "/eca/" + name);
        connector.setEntryParameterWhere(true);
        connector.setReturnType('X');
        connector.setSuccessfulReturnCode(200L);
        connector.setTreatmentSuccess('2');
        connector.setTreatmentError('3');
        connector.setErrorMessage("Consulta falhou");
        connector.setCallErrorHandling('1');
        // Both failure cases in this file expect this call error message as getMessage, not the
        // errorMessage set above.
        connector.setCallErrorMessage("Servidor do conector fora do ar");
        connector.setTimeout(5000);
        connector.setRetryNumber(0);
        ActionImpl action = new ActionImpl();
        action.setId(3L);
        action.setExecutionOrder(1);
        action.setAsynchronous(false);
        // This action is the only element of the action list and is also the key used to read the
        // result back.
        action.setConnector(connector);

        Event event = new Event();
        event.setName("After start activity");
        event.setWorkspace("demo");
        ServiceLocal local = new ServiceLocal();
        local.setId(8L);
        // C-77 must come back as the first entry's internal value and must appear in the XML the
        // server recorded.
        local.setAlternativeIdentifier("C-77");
        local.setDescription("Mercado Central");
        InputContext context = new InputContext();
        context.setEvent(event);
        context.setServiceLocal(local);

        // Only this action is in the list, so the returned map is read with it directly.
        return (Result) new RemoteConnectorsActionManagerImpl(context, Collections.<Action>singletonList(action),
                RuntimeEnvironment.getApplication(), "").process().get(action);
    }

    @Test
    public void remoteConnectorPostsTheContextAndReadsTheAnswer() throws Exception {
        Result result = call("consulta-cliente");

        assertEquals(Integer.valueOf(200), result.getCode());
        assertEquals("Cliente C-77 consultado", result.getMessage());
        assertEquals("Mercado Central", result.getEntries().get(0).getValue());
        assertEquals("C-77", result.getEntries().get(0).getInternalValue());
        // The server records the body it received under state/received/eca/<name>.log in its data
        // directory, so reading that file shows what was posted.
        String sent = new String(Files.readAllBytes(new File(LocalServer.getDataDir(), "state/received/eca/consulta-cliente.log").toPath()),
                StandardCharsets.UTF_8);
        // The whole body is passed as the failure message, so a mismatch shows exactly what was
        // sent.
        assertTrue(sent, sent.contains("<alternativeIdentifier>C-77</alternativeIdentifier>"));
    }

    @Test
    public void unknownConnectorAndUnreachableServerEndAsErrors() {
        // An unknown path ends with the same message and exception message as an unreachable
        // server, so the Result alone cannot tell the two apart.
        Result unknown = call("nao-existe");
        assertEquals("Servidor do conector fora do ar", unknown.getMessage());
        assertEquals("URI not found", unknown.getExceptionMessage());

        // After this stop, base still holds the closed port, which gives the unreachable case.
        LocalServer.stop();
        Result down = call("consulta-cliente");
        assertEquals("Servidor do conector fora do ar", down.getMessage());
        assertEquals("URI not found", down.getExceptionMessage());
    }
}
