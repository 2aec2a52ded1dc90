/*
 * Runs the EcaManager flow for one field without stored lookups: the event list is always a single
 * EcaByFieldEvent and the action list a single ActionByField, both built from the constructor's
 * field, and the activity-task check never blocks execution. Each connector found for an action
 * gets the constructor's entry parameter as its free entry parameter.
 */
package com.cyvavik.umovandroid.eca.business;

import android.app.Activity;
import android.content.Context;

import br.com.alrorel.umov.eca.connector.Action;

import com.cyvavik.umovandroid.eca.event.EcaByFieldPlatformEvent;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEvent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.eca.ActionByField;
import com.cyvavik.umovandroid.model.eca.ActionImpl;
import com.cyvavik.umovandroid.model.eca.ConnectorImpl;
import com.cyvavik.umovandroid.model.eca.EcaByFieldEvent;
import com.cyvavik.umovandroid.model.eca.EcaContext;
import com.cyvavik.umovandroid.model.eca.EcaEvent;
import com.cyvavik.umovandroid.service.eca.ConnectorService;

import java.util.ArrayList;
import java.util.List;

public class EcaByFieldManager extends EcaManager {
	
	private Field field;
	private String entryParameter;

	public EcaByFieldManager(Context appContext, Field field, String entryParameter) {
		super(appContext);
		this.field = field;
		this.entryParameter = entryParameter;
	}
	
	public void run(Activity activity) {
		super.run(new EcaByFieldPlatformEvent(), activity);
	}
	
	@Override
	public void run(EcaPlatformEvent ecaPlatformEvent, Activity activity) {
		// Any given platform event is ignored; every run uses a new EcaByFieldPlatformEvent.
		run(activity);
	}
	
	@Override
	protected DataResult<EcaEvent> getEventsByEcaPlatformEvent(EcaPlatformEvent ecaPlatformEvent) {
		List<EcaEvent> events = new ArrayList<EcaEvent>();
		events.add(new EcaByFieldEvent(ecaPlatformEvent, field));
		// Marked ok with exactly one event, built from the given platform event and the field.
		return new DataResult<EcaEvent>(true, null, events);
	}
	
	@Override
	protected DataResult<ActionImpl> getActionsByEvent(EcaEvent event) {
		List<ActionImpl> actions = new ArrayList<ActionImpl>();
		actions.add(new ActionByField(field));
		return new DataResult<ActionImpl>(true, null, actions);
	}
	
	@Override
	protected boolean canExecuteEvents(EcaPlatformEvent ecaPlatformEvent, EcaContext ecaContext) {
		return true;
	}
	
	@Override
	protected ConnectorImpl getConnectorByAction(Action action, ConnectorService connectorService) {
		ConnectorImpl connector = getSuperConnectorByAction(action, connectorService);
		if (connector != null){
			// Null is returned untouched, so the base class still reports the missing connector.
			connector.setEntryParameterFree(entryParameter);
		}		
		return connector;
	}
	
	/**
	 * Keeps the plain base lookup reachable on its own, separate from the entry-parameter step
	 * above.
	 */
	protected ConnectorImpl getSuperConnectorByAction(Action action, ConnectorService connectorService) {
		return super.getConnectorByAction(action, connectorService);
	}
	
}
