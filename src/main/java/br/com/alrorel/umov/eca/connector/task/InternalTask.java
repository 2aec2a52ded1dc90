package br.com.alrorel.umov.eca.connector.task;

import br.com.alrorel.umov.eca.exception.InternalTaskExecutionException;
import br.com.alrorel.umov.eca.http.ConnectorResponse;

/**
 * A task that runs an internal connector inside the application itself.
 */
public abstract class InternalTask extends Task {

	public abstract ConnectorResponse execute() throws InternalTaskExecutionException;
}
