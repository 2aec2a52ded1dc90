/*
 * Fills a list field from the result of a server connector, whose id is the first argument.
 * getData looks up the connector and accepts it only when its type is '1' and its return type is
 * 'L'. It then calls the connector through EcaService, sharing the task execution manager, and
 * turns each result entry into one list item. When the connector is missing or not accepted, the
 * content wraps a null list.
 */
package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;

import br.com.alrorel.umov.eca.connector.context.output.Entry;
import br.com.alrorel.umov.eca.connector.context.output.Result;

import com.cyvavik.umovandroid.lib.vo.ListableObject;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityListContent;
import com.cyvavik.umovandroid.model.eca.ConnectorImpl;
import com.cyvavik.umovandroid.service.eca.ConnectorService;
import com.cyvavik.umovandroid.service.eca.EcaService;

public class ConnectorListDataSource extends ListDataSource {

	private ConnectorService connectorService;
	private TaskExecutionManager taskExecutionManager;
	private EcaService ecaService;

	public ConnectorListDataSource(Context context,TaskExecutionManager taskExecutionManager) {
		connectorService = new ConnectorService(context);
		this.taskExecutionManager = taskExecutionManager;
		this.ecaService = new EcaService(context);
	}

	@Override
	public long getCustomEntityId() {
		// No custom entity backs a connector list, so 0 is returned.
		return 0; 
	}

	@Override
	public ActivityListContent getData() {
		return new ActivityListContent(callConnector(getConnectorId()));
	}

	public long getConnectorId(){
		// The first argument must be a String holding a decimal number, otherwise the parse or the
		// cast throws.
		return Long.parseLong((String)getArgs().elementAt(0)); 
	}
	
	private ListableObject callConnector(long connectorId) {
		ConnectorImpl connector = connectorService.retrieveById(connectorId);
		
		if (validateConnector(connector))
			return callConnector(connector);
		
		// A null here reaches getData, which wraps it unchanged in ActivityListContent.
		return null; 
	}
	
	private ListableObject callConnector(ConnectorImpl connector){
		Result result = ecaService.callAsynchronousConnector(connector,taskExecutionManager);
		
		return convertEcaResponseToListableObject(result, connector);
	}
	
	private boolean validateConnector(ConnectorImpl connector) {
		boolean isValid = false;
		if (connector != null) {
			Character returnType = connector.getReturnType();
			
			// Both conditions must hold; any other type or return type leaves the connector
			// rejected.
			isValid = connector.getType() == '1' && returnType == 'L'; 
		}
		return isValid;
	}

	private ListableObject convertEcaResponseToListableObject(Result result, ConnectorImpl connector) {
		ListableObject listableObject = new ListableObject();
		
		for(int i = 0; i < result.getEntries().size(); i++){
			Entry entry = result.getEntries().get(i);
			
			// Items keep the result's order, and each one takes the entry's internal value and its
			// display value, with an empty third argument.
			listableObject.add(new SimpleModel(entry.getInternalValue(), entry.getValue(), ""));
		}
		
		return listableObject;
	}
}
