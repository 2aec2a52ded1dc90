package br.com.alrorel.umov.eca.connector.task;

import br.com.alrorel.umov.eca.exception.ApplicationNotFoundException;
import br.com.alrorel.umov.eca.exception.InvalidURIException;
import br.com.alrorel.umov.eca.exception.TimeoutException;
import br.com.alrorel.umov.eca.http.ConnectorResponse;

/**
 * A task that runs a local connector, i.e. another application on the device.
 */
public abstract class LocalTask extends Task {

	public abstract ConnectorResponse execute() throws ApplicationNotFoundException, InvalidURIException,
			TimeoutException, InterruptedException;
}
