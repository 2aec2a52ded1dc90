/*
 * Runs a connector through a LocalTask, using the base class's flow. process binds the connector,
 * the serialized XML context and the input context to the task, executes it, and maps each failure
 * type to an error code. Logging is a no-op.
 */
package br.com.alrorel.umov.eca.connector.adapter;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.ResponseError;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.connector.context.output.Result;
import br.com.alrorel.umov.eca.connector.task.LocalTask;
import br.com.alrorel.umov.eca.exception.ApplicationNotFoundException;
import br.com.alrorel.umov.eca.exception.InvalidURIException;
import br.com.alrorel.umov.eca.exception.TimeoutException;
import br.com.alrorel.umov.eca.http.ConnectorResponse;

public abstract class LocalConnectorAdapter extends ConnectorAdapter {

	/**
	 * Final, so the same task object is rebound and reused on every retry.
	 */
	protected final LocalTask localTask;

	public LocalConnectorAdapter(Connector connector, LocalTask localTask) {
		super(connector);
		this.localTask = localTask;
	}

	@Override
	public ConnectorResponse process() {

		ConnectorResponse response = new ConnectorResponse();

		try {
			this.bindLocalTask();

			response = localTask.execute();
			response.hasResponse(true);

		} catch (InvalidURIException ie) {
			response.setError(ResponseError.MALFORMED_URI);

		} catch (ApplicationNotFoundException ae) {
			response.setError(ResponseError.URI_NOT_FOUND);

		} catch (TimeoutException te) {
			response.setError(ResponseError.TIMEOUT);

		} catch (Exception catchException) {

			response.setError(ResponseError.NOT_MAPPED);
			response.setContent(catchException.getMessage());
		}
		return response;
	}

	private void bindLocalTask() {
		localTask.setConnector(connector);
		localTask.setContext(serializedContext);
		localTask.setInputContext(inputContext);
	}

	@Override
	protected void logIn(InputContext data) {
		// Nothing to do here.
	}

	@Override
	protected void logOut(Result result) {
		// Nothing to do here.
	}

}
