package br.com.alrorel.umov.eca.connector;

/**
 * A unit of work that runs a connector.
 */
public interface Command {

	void execute();
}
