/*
 * Runs one connector call for an input context and turns the outcome into a Result. run sets the
 * connector parameter on the context's event and serializes the context to XML. It then calls the
 * subclass's process, retrying on timeout, and builds the Result from the last response. A failure
 * while preparing the context skips processing and builds an error Result instead.
 */
package br.com.alrorel.umov.eca.connector.adapter;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.HashTokenParser;
import br.com.alrorel.umov.eca.connector.ResponseError;
import br.com.alrorel.umov.eca.connector.ResultBuilder;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.connector.context.output.Result;
import br.com.alrorel.umov.eca.exception.EcaException;
import br.com.alrorel.umov.eca.http.ConnectorResponse;
import br.com.alrorel.umov.eca.serialization.ParserResult;
import br.com.alrorel.umov.eca.serializer.InputContextXmlSerializer;

public abstract class ConnectorAdapter {

	/**
	 * XML form of the context given to run, written by parseInputContextToXml and read by
	 * subclasses inside process.
	 */
	protected String serializedContext;

	protected InputContext inputContext;

	protected Result result;

	protected Connector connector;

	/**
	 * Starts empty and is replaced by each process call, so after run it holds the last attempt's
	 * response.
	 */
	protected ConnectorResponse connectorResponse;

	protected ResultBuilder resultBuilder;

	public ConnectorAdapter(Connector connector) {
		this.connector = connector;
		connectorResponse = new ConnectorResponse();
		resultBuilder = new ResultBuilder(new ParserResult());
	}

	protected void parseInputContextToXml(InputContext inputContext) {
		InputContextXmlSerializer wrapper = new InputContextXmlSerializer(
				connector, inputContext);
		serializedContext = wrapper.serialize();
	}

	/**
	 * The parameter is set before serializing, so the context handed to the serializer already
	 * carries it. After an EcaException, processing is skipped but logIn and logOut still run.
	 * When the exception has no message list, result keeps its earlier value, which is null on
	 * first use.
	 */
	public void run(InputContext inputContext) {
		boolean contextBuiltInError = false;
		try {

			addConnectorParameter(inputContext);
			this.inputContext = inputContext;
			parseInputContextToXml(inputContext);

		} catch (EcaException e) {

			buildResultError(e);

			contextBuiltInError = true;
		}

		logIn(inputContext);
		if (!contextBuiltInError) {
			executeProcess();
			buildResult();
		}

		logOut(result);

	}

	private void buildResultError(EcaException ee) {

		if (ee.getErrorMessages() != null) {

			// Each message is followed by a newline: ["a", "b"] gives "a\nb\n".
			StringBuffer errorMessages = new StringBuffer();
			for (int i = 0; i < ee.getErrorMessages().size(); i++) {
				errorMessages.append(ee.getErrorMessages().get(i));
				errorMessages.append("\n");
			}

			result = new Result(connector.getDefaultReturnError());
			result.setExceptionMessage(errorMessages.toString());
		}

	}

	private void buildResult() {

		if (connectorResponse.hasResponse()) {
			result = resultBuilder.build(connector, connectorResponse);
		} else {
			result = resultBuilder.buildError(connector, connectorResponse);
		}

	}

	/**
	 * Must return a non-null response, since executeProcess reads it right away.
	 */
	public abstract ConnectorResponse process();

	protected abstract void logIn(InputContext data);

	protected abstract void logOut(Result result);

	public String getUrl() {
		return connector.getUri();
	}

	public Integer getTimeout() {
		return connector.getTimeout();
	}

	public String getConnectorParameter() {
		return connector.getEntryParameterFree();
	}

	public ConnectorResponse getConnectorResponse() {
		return connectorResponse;
	}

	public Result getResult() {
		return result;
	}

	private void addConnectorParameter(InputContext context) {

		String connectorParam = getConnectorParameter();

		String updatedConnectorParameter = null;

		// A null flag counts as disabled, and the parameter is then copied unchanged. The context
		// must have an event.
		if (connector.isHashTokenParsingEnable() != null
				&& connector.isHashTokenParsingEnable()) {

			HashTokenParser parser = new HashTokenParser();
			updatedConnectorParameter = parser.replaceTokensByValues(
					getConnectorParameter(), context.getHashTokensValues());

		} else {
			updatedConnectorParameter = connectorParam;
		}

		context.getEvent().setConnectorParameter(updatedConnectorParameter);

	}

	private void executeProcess() {

		boolean retry = true;

		int maxRetry = 0;
		int retries = 0;

		// The retry count is capped at 3, and a null count means no retries. Each timeout without
		// a response decrements retries, and another attempt follows while it stays at or above
		// zero. With a count of 2, three timeouts give 1, 0 and -1, so three attempts run, 500 ms
		// apart.
		if (connector.getRetryNumber() != null) {
			maxRetry = connector.getRetryNumber().intValue() >= 3 ? 3
					: connector.getRetryNumber().intValue();
		}

		retries = maxRetry;

		int interval = 500; // retry interval (ms)

		while (retry) {

			connectorResponse = process();

			retry = false;
			if (!connectorResponse.hasResponse()
					&& ResponseError.TIMEOUT.getId() == connectorResponse
							.getError().getId()) {

				retries = retries - 1;

				// retry while there were retries left before this attempt
				if (retries >= 0) {
					retry = true;
				}
			}

			if (retry) {
				try {
					Thread.sleep(interval);
				} catch (InterruptedException ie) {
					// An interrupted wait ends the loop with the last response marked as unmapped,
					// and buildResult still runs on it.
					connectorResponse.setError(ResponseError.NOT_MAPPED);
					connectorResponse.setContent(ie.getMessage());
					return;
				}
			}

		}

	}

}
