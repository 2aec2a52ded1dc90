/*
 * Mutable bean implementing the same imported Action interface as Action, with the same fields and
 * accessors. The one difference is that connectorId here is a primitive long.
 */
package com.cyvavik.umovandroid.model.eca;

import br.com.alrorel.umov.eca.connector.Connector;

public class ActionImpl implements br.com.alrorel.umov.eca.connector.Action {
	private Long id;
	/**
	 * Kept apart from connectorId. Neither setter touches the other field.
	 */
	private Connector connector;
	private long eventId;
	/**
	 * Primitive, so an unset connector id reads as 0 rather than null, and an id of 0 cannot be
	 * told apart from no id.
	 */
	private long connectorId;
	/**
	 * Still boxed, so getAsynchronous() and getExecutionOrder() can return null when never set.
	 */
	private Boolean asynchronous;
	private String actionParameter;
	private Integer executionOrder;


	public void setId(Long id) {
		this.id = id;
	}
	public Long getId() {
		return this.id;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}
	public long getEventId() {
		return this.eventId;
	}

	public void setConnectorId(long connectorId) {
		this.connectorId = connectorId;
	}
	public long getConnectorId() {
		return this.connectorId;
	}

	public void setAsynchronous(Boolean asynchronous) {
		this.asynchronous = asynchronous;
	}
	public Boolean getAsynchronous() {
		return this.asynchronous;
	}

	public void setActionParameter(String actionParameter) {
		this.actionParameter = actionParameter;
	}
	public String getActionParameter() {
		return this.actionParameter;
	}

	public void setExecutionOrder(Integer executionOrder) {
		this.executionOrder = executionOrder;
	}

	public Integer getExecutionOrder() {
		return this.executionOrder;
	}
	public void setConnector(Connector connector) {
		this.connector = connector;
	}
	public Connector getConnector() {
		return this.connector;
	}

}
