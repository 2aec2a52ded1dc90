/*
 * Supplies connector adapters to the ActionManager base class and supports only remote connectors.
 * Each remote connector gets a new RemoteConnectorAdapterImpl wrapping a new HttpClientImpl, which
 * shares this manager's Android context and encoding. Local connectors raise
 * UnsupportedOperationException, and internal connectors get null.
 */
package com.cyvavik.umovandroid.eca.business;

import android.content.Context;

import br.com.alrorel.umov.eca.action.ActionManager;
import br.com.alrorel.umov.eca.connector.Action;
import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.adapter.ConnectorAdapter;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;

import com.cyvavik.umovandroid.Version;

import java.util.List;

public class RemoteConnectorsActionManagerImpl extends ActionManager {

    /**
     * Read from Version.DEBUG once when the class loads and passed to every remote adapter.
     */
    private static final boolean debugMode = Version.DEBUG;

    private Context context;
    private String encoding;

    public RemoteConnectorsActionManagerImpl(InputContext inputContext, List<Action> actions, Context context,
                                             String encoding) {
        super(inputContext, actions);
        this.context = context;
        this.encoding = encoding;
    }

    @Override
    public ConnectorAdapter getLocalConnector(Connector connector) {
        throw new UnsupportedOperationException("Local connectors not supported by this class, please use ActionManagerImpl.");
    }

    @Override
    public ConnectorAdapter getRemoteConnector(Connector connector) {
        return new RemoteConnectorAdapterImpl(connector, new HttpClientImpl(context, encoding), context, debugMode);
    }

    @Override
    public ConnectorAdapter getInternalConnector(Connector connector) {
        return null;
    }
}
