package br.com.alrorel.umov.eca.connector;

/**
 * One action of an event: the connector it runs, its parameter, its order among the event's
 * actions and whether it runs on its own thread.
 */
public interface Action {

	Long getId();

	Connector getConnector();

	void setConnector(Connector connector);

	Integer getExecutionOrder();

	String getActionParameter();

	Boolean getAsynchronous();
}
