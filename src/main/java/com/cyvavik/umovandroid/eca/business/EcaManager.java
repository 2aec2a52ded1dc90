/*
 * Drives one ECA run for a platform event on a TTActivityBase screen. run builds an EcaContext
 * from the current agent, task, location, activity task, theme and system parameters, then either
 * hands off to the demo flow when its check matches or executes the first qualifying stored event.
 * executeEvent attaches a connector to each of the event's actions, fills one shared InputContext
 * with their dependencies, runs them through ActionManagerImpl and passes the results to
 * EcaProcessResultManager. When nothing can run, goAheadWithoutExecuteEvent lets the flow
 * continue. The ecaContext field is written by run and read while building the action list, so run
 * must come first.
 */
package com.cyvavik.umovandroid.eca.business;

import android.app.Activity;
import android.content.Context;

import br.com.alrorel.umov.eca.connector.Action;
import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.connector.context.output.Result;

import com.cyvavik.umovandroid.eca.context.input.InputContextManager;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEvent;
import com.cyvavik.umovandroid.eca.event.EcaSevenBoysDistribuidoraMaisNfeDemo;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.eca.ActionImpl;
import com.cyvavik.umovandroid.model.eca.ConnectorImpl;
import com.cyvavik.umovandroid.model.eca.EcaContext;
import com.cyvavik.umovandroid.model.eca.EcaEvent;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.eca.ActionService;
import com.cyvavik.umovandroid.service.eca.ConnectorService;
import com.cyvavik.umovandroid.service.eca.EcaEventService;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EcaManager {

	private Context appContext;
	private ServiceProvider serviceProvider;
	/**
	 * Written by run and read by getActionsListToEcaLibrary, which uses this field rather than its
	 * inputs, so actions can only be built after run has created a context.
	 */
	private EcaContext ecaContext;
	
	public EcaManager(Context appContext) {
		this.appContext = appContext;
	}
	
	protected ServiceProvider getServiceProvider() {
		if (this.serviceProvider == null) {
			this.serviceProvider = new ServiceProvider(this.appContext);
		}
		return serviceProvider;
	}
	
	public void run(EcaPlatformEvent ecaPlatformEvent, Activity activity){
		
		// Checked first because every fallback and result path casts the activity to
		// TTActivityBase.
		if (!(activity instanceof TTActivityBase)) {
			throw new IllegalArgumentException("activity must be an instance of TTActivityBase");
		}
		
		if (ecaPlatformEvent == null) {
			throw new IllegalArgumentException("ecaPlatformEvent cannot be null");
		}
		
		//cria o contexto do eca
		ecaContext = createEcaContext(getServiceProvider().getService(AgentService.class),
				TaskExecutionManager.getInstance(),
				getServiceProvider().getService(CustomThemeService.class),
				getServiceProvider().getService(SystemParametersService.class));
		
		// When the demo's check matches the event id and the current activity task, the demo flow
		// replaces event lookup, and this method then calls neither the fallback nor the result
		// manager.
		EcaSevenBoysDistribuidoraMaisNfeDemo demo = new EcaSevenBoysDistribuidoraMaisNfeDemo(activity);
		if (demo.isAtividadeImpressaoNF(ecaPlatformEvent.getId(), ecaContext.getActivityTask())) {
			demo.fluxoObtencaoUrlNotaFiscalEImpressao(ecaPlatformEvent.getEcaFlowBehavior(), activity,
					ecaContext.getTask(), ecaContext.getActivityTask());
		} else {
		
			//captura a lista de eventos através do ecaPlatformEvent informado
			DataResult<EcaEvent> dataResultEvents = getEventsByEcaPlatformEvent(ecaPlatformEvent);
			// A failed or empty lookup still lets the platform event's flow continue instead of
			// stopping.
			if (!dataResultEvents.isOkAndNotEmpty()) {
				goAheadWithoutExecuteEvent(ecaPlatformEvent, (TTActivityBase)activity);
				return;
			}
			if (!canExecuteEvents(ecaPlatformEvent, ecaContext)) {
				goAheadWithoutExecuteEvent(ecaPlatformEvent, (TTActivityBase)activity);
				return;
			}
			executeEvents(dataResultEvents.getQueryResult(), ecaPlatformEvent, ecaContext, activity);
		}
	}

	public EcaContext createEcaContext(AgentService agentService, TaskExecutionManager taskExecutionManager, CustomThemeService customThemeService, SystemParametersService systemParametersService) {
		EcaContext ecaContext = new EcaContext();
		ecaContext.setAgent(agentService.getCurrentAgent());
		
		ecaContext.setTask(taskExecutionManager.getCurrentTask());
		
		// No current task gives a null location rather than an exception.
		ecaContext.setLocation(taskExecutionManager.getCurrentTask() != null
				? taskExecutionManager.getCurrentTask().getLocation() : null);

		ecaContext.setActivityTask(taskExecutionManager.getCurrentActivityTask());
		ecaContext.setCustomTheme(customThemeService.getCustomTheme());
		ecaContext.setSystemParameters(systemParametersService.getSystemParameters());
		
		return ecaContext;
	}
	
	protected DataResult<EcaEvent> getEventsByEcaPlatformEvent(EcaPlatformEvent ecaPlatformEvent) {
		EcaEventService service = new EcaEventService(appContext);
		return service.retrieveByEcaPlatformEvent(ecaPlatformEvent);
	}
	
	protected boolean canExecuteEvents(EcaPlatformEvent ecaPlatformEvent, EcaContext ecaContext) {
		// Events matched to an activity task need one to be current; other platform events can
		// always run.
		if (ecaPlatformEvent.isUseActivityTaskToExecute()) {
			return ecaContext.getActivityTask() != null;
		} else {
			return true;
		}
	}
	
	protected void executeEvents(
			List<EcaEvent> events, 
			EcaPlatformEvent ecaPlatformEvent, 
			EcaContext ecaContext, 
			Activity activity) {
		
		boolean goAheadWithoutExecuteEvent = true;
	
		// Only the first qualifying event runs: with activity-task matching, the first whose
		// numeric complement equals the current activity task id, otherwise the first in the list.
		// For example, complements 5, 7, 7 with activity task id 7 run only the second event.
		for(EcaEvent event : events) {
			if (ecaPlatformEvent.isUseActivityTaskToExecute()) {
				if (canExecuteEventByActivityTask(event, ecaContext.getActivityTask())) {
					//executa encontrou o acitivtyTask para execucao
					executeEvent(event, ecaPlatformEvent, ecaContext, activity);
					goAheadWithoutExecuteEvent = false;
					break;
				}	
			} else {
				executeEvent(event, ecaPlatformEvent, ecaContext, activity);
				goAheadWithoutExecuteEvent = false;
				break;
			}
		}
		// Reached when no event matched. The flow continues through the result manager, as when
		// no event could be executed.
		if (goAheadWithoutExecuteEvent) {
			goAheadWithoutExecuteEvent(ecaPlatformEvent, (TTActivityBase)activity);
		}
	}
	
	protected boolean canExecuteEventByActivityTask(EcaEvent ecaEvent, ActivityTask activityTask) {
		// On this class's run path the activity task is non-null here, because canExecuteEvents
		// required it whenever matching is on; an override of that check drops this guarantee.
		return ecaEvent.getNumericComplement1() == activityTask.getId();
	}
	
	protected void executeEvent(EcaEvent event, EcaPlatformEvent ecaPlatformEvent, EcaContext ecaContext, Activity activity) {		
		DataResult<ActionImpl> dataResultActions = getActionsByEvent(event);
		// An event without actions continues the flow the same way as an event that was never
		// found.
		if (!dataResultActions.isOkAndNotEmpty()) {
			goAheadWithoutExecuteEvent(ecaPlatformEvent, (TTActivityBase)activity);
			return;
		}
		
		List<ActionImpl> actions = dataResultActions.getQueryResult();
		
		InputContextManager inputContextManager = new InputContextManager(activity);
		// Starts without entry parameters; each action's connector adds its own dependencies to
		// this same context in getActionsListToEcaLibrary.
		InputContext inputContext = inputContextManager.createInputContextWithoutEntryParameters(event, ecaContext);		
				
		List<Action> eccActions = getActionsListToEcaLibrary(actions, inputContext, ecaPlatformEvent.getEcaFlowBehavior(), activity, ecaPlatformEvent);
		
		ActionManagerImpl actionManagerImpl = new ActionManagerImpl(inputContext, eccActions, activity);
		// Results are keyed by the action objects, and processResult reads them in the order of
		// the actions list.
		Hashtable<ActionImpl, Result> resultsTable = actionManagerImpl.process();	
		processResult(actions, resultsTable, ecaPlatformEvent, (TTActivityBase)activity);
	}
	
	protected DataResult<ActionImpl> getActionsByEvent(EcaEvent event) {
		ActionService actionService = new ActionService(appContext);
		return actionService.retrieveByEventId(event);
	}
	
	protected List<Action> getActionsListToEcaLibrary(List<ActionImpl> actions, InputContext inputContext, 
			EcaFlowBehavior ecaFlowBehavior, Activity activity, EcaPlatformEvent ecaPlatformEvent) {
		
		List<Action> _actions = new ArrayList<Action>();
		ConnectorService connectorService = new ConnectorService(appContext);
		InputContextManager _inputContextManager = new InputContextManager(appContext);
		// Each action is changed in place: its connector is set, that connector's dependencies are
		// added to the shared input context, and the activity may be set up to resume afterwards.
		for(Action action : actions) {
			ConnectorImpl connector = getConnectorByAction(action, connectorService);
			// A missing connector aborts the whole run with an exception instead of taking the
			// fallback path, so no action of the event runs.
			if (connector == null) {
				throw new RuntimeException("Conector (" + ((ActionImpl)action).getConnectorId() + ") não encontrado.");
			}
			action.setConnector(connector);
			// Uses the ecaContext field set by run, not a parameter.
			_inputContextManager.populateInputContextEntriesByConnectorDependencies(connector, inputContext, ecaContext, ecaPlatformEvent);
			configureActivityToExecuteActionFlowAfterBackFromConnectorApplication(ecaFlowBehavior, connector, activity);
			_actions.add(action);			
		}
		
		return _actions;
	}
	
	protected ConnectorImpl getConnectorByAction(Action action, ConnectorService connectorService) {
		ConnectorImpl connectorKey = new ConnectorImpl();
		connectorKey.setId(((ActionImpl)action).getConnectorId()); 
		DataResult<ConnectorImpl> dataResultConnectors = connectorService.retrieve(connectorKey);
		// Looks up by a key carrying only the connector id and takes the first match; null when
		// the lookup fails or finds nothing.
		return dataResultConnectors.isOkAndNotEmpty() ? dataResultConnectors.getQueryResult().get(0) : null;
	}
	
	private void configureActivityToExecuteActionFlowAfterBackFromConnectorApplication(EcaFlowBehavior ecaFlowBehavior, Connector connector, Activity activity) {
		// getType is turned into text and parsed, so a char '2' and an int 2 both give 2; text
		// that is not an integer throws NumberFormatException.
		int type = Integer.valueOf(String.valueOf(connector.getType()));
		// For type 2 with APK access mode 0, the activity is told to run the action flow with this
		// behavior once it comes back from the connector's application.
		if (type == 2 && connector.getAPKAccessMode() == 0) {
			TTActivityBase activityBase = (TTActivityBase) activity;
			activityBase.executeActionFlowAfterBackFromConnectorApplication(true);
			activityBase.setEcaFlowBehavior(ecaFlowBehavior);
		}
	}
	
	protected void goAheadWithoutExecuteEvent(EcaPlatformEvent ecaPlatformEvent, TTActivityBase activityBase) {
		// A fresh result manager is used on each call, so no state carries over between runs.
		EcaProcessResultManager ecaProcessResultManager = new EcaProcessResultManager();
		ecaProcessResultManager.goAheadWithoutExecuteEvent(ecaPlatformEvent, activityBase);
	}
	
	protected void processResult(List<ActionImpl> actions, Hashtable<ActionImpl, Result> resultsTable, EcaPlatformEvent ecaPlatformEvent, TTActivityBase activityBase) {
		EcaProcessResultManager ecaProcessResultManager = new EcaProcessResultManager();
		ecaProcessResultManager.processResult(actions, resultsTable, ecaPlatformEvent, activityBase);
	}
}
