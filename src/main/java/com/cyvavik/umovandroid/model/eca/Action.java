/*
 * Mutable bean implementing the imported Action interface, tying an event id to a connector
 * together with an order, an asynchronous flag and a parameter string. Each getter returns exactly
 * what its setter stored.
 */
package com.cyvavik.umovandroid.model.eca;

import br.com.alrorel.umov.eca.connector.Connector;

public class Action implements br.com.alrorel.umov.eca.connector.Action {
	private Long id;
	/**
	 * The connector reference and connectorId are separate fields. Setting one never updates the
	 * other.
	 */
	private Connector connector;
	/**
	 * Primitive, so an unset event id reads as 0.
	 */
	private long eventId;
	/**
	 * Boxed, unlike in ActionImpl, so it is null until set. Callers unboxing this value,
	 * getAsynchronous() or getExecutionOrder() must check for null first.
	 */
	private Long connectorId;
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

	public void setConnectorId(Long connectorId) {
		this.connectorId = connectorId;
	}
	public Long getConnectorId() {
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
