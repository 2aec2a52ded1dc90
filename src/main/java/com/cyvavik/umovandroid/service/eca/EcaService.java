/*
 * Runs ECA connector actions against the current task execution and builds value maps for
 * hash-token parsing. callAction first builds an input context from the action's connector. It
 * then wraps the action in a one-element list and returns the Hashtable produced by
 * RemoteConnectorsActionManagerImpl.process. callAsynchronousConnector runs a bare connector
 * through a placeholder action and picks that action's entry out of the table.
 * createMapForHashTokenParsing fills the map first from stored field historicals, then from the
 * current components, so a current answer overwrites a stored value under the same key.
 */
package com.cyvavik.umovandroid.service.eca;

import android.content.Context;

import br.com.alrorel.umov.eca.connector.Action;
import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.connector.context.output.Result;

import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.eca.business.EcaManager;
import com.cyvavik.umovandroid.eca.business.RemoteConnectorsActionManagerImpl;
import com.cyvavik.umovandroid.eca.context.input.InputContextManager;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.eca.ActionImpl;
import com.cyvavik.umovandroid.model.eca.ConnectorImpl;
import com.cyvavik.umovandroid.model.eca.EcaContext;
import com.cyvavik.umovandroid.model.eca.EcaEvent;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.Service;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class EcaService extends Service {

	public EcaService(Context context) {
		super(context);
	}

	public Hashtable callAction(ActionImpl action, TaskExecutionManager taskExecutionManager, String serverURLEncoding) {
		InputContext context = createContext(action.getConnector(), taskExecutionManager);
		List<Action> actions = createActionsListWithAction(action);
		RemoteConnectorsActionManagerImpl actionManager = new RemoteConnectorsActionManagerImpl(context, actions, getContext(), serverURLEncoding);
		return actionManager.process();
	}
	
	public HashMap<String, Object> createMapForHashTokenParsing(TaskExecutionManager taskExecutionManager){
		HashMap<String, Object> map = new HashMap<String, Object>();
		loadFieldHistoricalsAndPutIntoHashMap(taskExecutionManager.getCurrentActivityHistorical(), taskExecutionManager.getCurrentItem(), map);
		putCurrentComponentsValuesIntoHashMap(taskExecutionManager, map);
		return map;
	}
	
	private void loadFieldHistoricalsAndPutIntoHashMap(ActivityHistorical activityHistorical, Item item, HashMap<String, Object> map){
		DataResult<FieldHistorical> resultFieldHistorical = getServiceProvider().getService(FieldHistoricalService.class).retrieveFieldHistoricalsForEcaHashParsing(activityHistorical, item);
		for (FieldHistorical fieldHistorical: resultFieldHistorical.getQueryResult())
			addFieldValueToHashMap(fieldHistorical.getValue(), fieldHistorical.getFieldType(), fieldHistorical.getFieldAlternativeId(), map);
	}
	
	private void putCurrentComponentsValuesIntoHashMap(TaskExecutionManager taskExecutionManager, HashMap<String, Object> map){
		// With no current components, only the stored historical values stay in the map.
		if (taskExecutionManager.getCurrentComponents() == null)
			return;
		for (TTComponent component: taskExecutionManager.getCurrentComponents()){
			// Each component contributes its current answer, keyed by its section field's type and
			// alternative id.
			addFieldValueToHashMap(component.getAnswer(), component.getSectionField().getFieldType(), component.getSectionField().getAlternativeId(), map);
		}
	}
	
	private void addFieldValueToHashMap(String value, String fieldType, String fieldAlternativeId, HashMap<String, Object> map){
		addValueToHashMap(value, fieldType, "sectionField", fieldAlternativeId, map);
	}
	
	/**
	 * Only fields of type "A" or "N" with a non-empty alternative id are stored, under the key
	 * hashToken.id. For example, type N, id price and value 10 give sectionField.price -> 10. An
	 * empty id or any other type adds nothing.
	 */
	private void addValueToHashMap(String value, String type, String hashToken, String id, HashMap<String, Object> map){
		if (id.length() > 0 && (type.equals("A") || type.equals("N")))
			map.put(hashToken + "." + id, value);
	}
	
	public Result callAsynchronousConnector(ConnectorImpl connector, TaskExecutionManager taskExecutionManager){
		ActionImpl asynchronousAction = createFakeAsynchronousAction(connector);
		// The connector's data-received encoding is passed on as the server URL encoding. The same
		// ActionImpl instance is then used as the lookup key, and the lookup yields null if the
		// manager stored no entry for it.
		Hashtable<ActionImpl, Result> returnHash = callAction(asynchronousAction, taskExecutionManager, connector.getDataReceivedEncoding());
		return returnHash.get(asynchronousAction);
	}
	
	/**
	 * The placeholder has zero ids and execution order and is marked not asynchronous. It links
	 * the connector both by id and by object, so the action manager can reach the connector
	 * directly.
	 */
	private ActionImpl createFakeAsynchronousAction(ConnectorImpl connector){
		ActionImpl asynchronousAction = new ActionImpl();
		asynchronousAction.setId(0L);
		asynchronousAction.setEventId(0L);
		asynchronousAction.setConnectorId(connector.getId());
		asynchronousAction.setAsynchronous(false);
		asynchronousAction.setExecutionOrder(0);
		asynchronousAction.setConnector(connector);
		return asynchronousAction;
	}
	
	/**
	 * Builds the ECA context from the agent, theme and system-parameter services plus the task
	 * execution. It then creates an input context from an empty EcaEvent with no entry parameters
	 * and adds the entries the connector depends on.
	 */
	private InputContext createContext(Connector connector, TaskExecutionManager taskExecutionManager) {
		AgentService agentService = getServiceProvider().getService(AgentService.class);
		CustomThemeService customThemeService = getServiceProvider().getService(CustomThemeService.class);
		SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
		EcaManager ecaManager = new EcaManager(getContext());
		InputContextManager inputContextManager = new InputContextManager(getContext());
		EcaContext contextEntity = ecaManager.createEcaContext(agentService, taskExecutionManager, customThemeService, systemParametersService);
		InputContext context = inputContextManager.createInputContextWithoutEntryParameters(new EcaEvent(), contextEntity);
		inputContextManager.populateInputContextEntriesByConnectorDependencies(connector, context, contextEntity, null);
		return context;
	}
	
	/**
	 * The action manager expects a list of actions, so a single action is wrapped in one.
	 */
	private List<Action> createActionsListWithAction(ActionImpl action){
		List<Action> actionImpls = new ArrayList<Action>();
		actionImpls.add(action);
		return actionImpls;
	}
	
}
