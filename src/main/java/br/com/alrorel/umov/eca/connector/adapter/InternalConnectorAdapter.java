/*
 * Runs a connector through an InternalTask. process hands the task the connector, the serialized
 * XML context and the input context, executes it, and turns failures into error responses. logIn
 * and logOut stay abstract for subclasses.
 */
package br.com.alrorel.umov.eca.connector.adapter;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.ResponseError;
import br.com.alrorel.umov.eca.connector.task.InternalTask;
import br.com.alrorel.umov.eca.exception.InternalTaskExecutionException;
import br.com.alrorel.umov.eca.http.ConnectorResponse;

public abstract class InternalConnectorAdapter extends ConnectorAdapter {

	protected InternalTask internalTask;

	public InternalConnectorAdapter(Connector connector, InternalTask internalTask) {
		super(connector);
		this.internalTask = internalTask;
	}

	@Override
	public ConnectorResponse process() {

		ConnectorResponse response = new ConnectorResponse();

		try {

			// If binding or execute throws, response is still the fresh object created above, so
			// it carries only the error code and message. Only a successful run is flagged as
			// having a response.
			this.bindInternalTask();

			response = internalTask.execute();
			response.hasResponse(true);

		} catch (InternalTaskExecutionException ite) {

			response.setError(ResponseError.INTERNAL_TASK_ERROR);
			response.setContent(ite.getMessage());

		} catch (Exception catchException) {

			response.setError(ResponseError.NOT_MAPPED);
			response.setContent(catchException.getMessage());

		}

		return response;
	}

	private void bindInternalTask() {
		internalTask.setConnector(connector);
		internalTask.setContext(serializedContext);
		internalTask.setInputContext(inputContext);
	}

}
