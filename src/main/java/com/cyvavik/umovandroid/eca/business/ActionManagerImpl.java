/*
 * Specializes RemoteConnectorsActionManagerImpl so that local connectors are served by a
 * LocalConnectorAdapterImpl bound to the given activity, with debug output set by Version.DEBUG.
 */
package com.cyvavik.umovandroid.eca.business;

import android.app.Activity;

import br.com.alrorel.umov.eca.connector.Action;
import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.adapter.ConnectorAdapter;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;

import com.cyvavik.umovandroid.Version;

import java.util.List;

public class ActionManagerImpl extends RemoteConnectorsActionManagerImpl {

	private static final boolean debugEnabled = Version.DEBUG;
	private Activity activity;
	
	public ActionManagerImpl(InputContext inputContext, List<Action> actions, Activity activity) {
		super(inputContext, actions, activity,"");
		this.activity = activity;
	}
	
	@Override
	public ConnectorAdapter getLocalConnector(Connector connector){
		// A new LocalTaskImpl is made on each call, so adapters never share local task state.
		LocalTaskImpl localTask = new LocalTaskImpl(activity);
		return new LocalConnectorAdapterImpl(connector, localTask, activity, debugEnabled);
	}
	
}
