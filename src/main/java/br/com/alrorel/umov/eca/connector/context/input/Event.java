/*
 * Describes an event handed to a connector: identifiers, name, workspace, action and connector
 * parameters, and a list of key/value event parameters. The parameter list is created on demand by
 * addEventParameter and looked up by key with findEventParameterValue. clone rebuilds it entry by
 * entry, so a copy can change without touching the original's list.
 */
package br.com.alrorel.umov.eca.connector.context.input;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Altere esta classe apenas se tiver certeza da alteração.
 * 
 * 
 */

public class Event {

	private Long eventPlatformId;

	private Long eventId;

	private Long actionId;

	private Long connectorId;

	private Long clientId;

	private String name;

	private String workspace;

	private String actionParameter;

	/**
	 * Filled by ConnectorAdapter with the connector's parameter, after hash tokens are replaced
	 * when that is enabled.
	 */
	private String connectorParameter;

	/**
	 * Null until set or until the first addEventParameter call.
	 */
	private List<EventParameterEntry> eventParameters;

	public void setEventPlatformId(Long eventPlatformId) {
		this.eventPlatformId = eventPlatformId;
	}

	public Long getEventPlatformId() {
		return eventPlatformId;
	}

	public Long getEventId() {
		return eventId;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	public Long getActionId() {
		return actionId;
	}

	public void setActionId(Long actionId) {
		this.actionId = actionId;
	}

	public Long getConnectorId() {
		return connectorId;
	}

	public void setConnectorId(Long connectorId) {
		this.connectorId = connectorId;
	}

	public Long getClientId() {
		return clientId;
	}

	public void setClientId(Long clientId) {
		this.clientId = clientId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWorkspace() {
		return workspace;
	}

	public void setWorkspace(String workspace) {
		this.workspace = workspace;
	}

	public String getActionParameter() {
		return actionParameter;
	}

	public void setActionParameter(String actionParameter) {
		this.actionParameter = actionParameter;
	}

	public List<EventParameterEntry> getEventParameters() {
		return eventParameters;
	}

	public void setEventParameters(List<EventParameterEntry> eventParameters) {
		this.eventParameters = eventParameters;
	}

	public String getConnectorParameter() {
		return connectorParameter;
	}

	public void setConnectorParameter(String connectorParameter) {
		this.connectorParameter = connectorParameter;
	}

	public void addEventParameter(EventParameterEntry entry) {

		if (eventParameters == null) {
			eventParameters = new ArrayList<EventParameterEntry>();
		}

		eventParameters.add(entry);
	}

	/**
	 * Compares keys ignoring case and returns the value of the first match. With keys "Mode" and
	 * "mode", a lookup for "MODE" yields the first one's value. Null means either no match or a
	 * matched null value. The list must be non-null, since its size is read directly.
	 */
	public String findEventParameterValue(String parameterName) {

		for (int i = 0; i < getEventParameters().size(); i++) {
			EventParameterEntry entry = getEventParameters().get(i);

			if (entry.getKey().equalsIgnoreCase(parameterName)) {
				return entry.getValue();
			}

		}

		return null;
	}

	@Override
	public Event clone() {

		Event event = new Event();
		event.setEventPlatformId(eventPlatformId);
		event.setEventId(eventId);
		event.setActionId(actionId);
		event.setConnectorId(connectorId);
		event.setClientId(clientId);
		event.setName(name);
		event.setWorkspace(workspace);
		event.setActionParameter(actionParameter);
		event.setConnectorParameter(connectorParameter);

		// Each entry is rebuilt from its key and value, so the copy's list and entries are new
		// objects while the String key and value are shared. A null list stays null in the copy.
		if (eventParameters != null) {

			List<EventParameterEntry> eventParameterList = new ArrayList<EventParameterEntry>();

			for (int i = 0; i < eventParameters.size(); i++) {
				EventParameterEntry entryParameter = eventParameters.get(i);

				eventParameterList.add(new EventParameterEntry(entryParameter
						.getKey(), entryParameter.getValue()));
			}

			event.setEventParameters(eventParameterList);

		}

		return event;
	}

}
