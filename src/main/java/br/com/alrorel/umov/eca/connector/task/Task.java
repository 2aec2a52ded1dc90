/*
 * Holds the connector, a plain string context and a parsed input context for a task, each set and
 * read through independent accessors with no checks.
 */
package br.com.alrorel.umov.eca.connector.task;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;

public abstract class Task {
	private Connector connector;

	/**
	 * Kept apart from inputContext: setting one never updates the other.
	 */
	private String context;

	private InputContext inputContext;

	public void setConnector(Connector connector) {
		this.connector = connector;
	}

	public Connector getConnector() {
		return connector;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getContext() {
		return context;
	}

	public InputContext getInputContext() {
		return inputContext;
	}

	public void setInputContext(InputContext inputContext) {
		this.inputContext = inputContext;
	}
}
