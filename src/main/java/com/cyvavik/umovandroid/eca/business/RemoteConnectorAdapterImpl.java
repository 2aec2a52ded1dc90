/*
 * Handles one connector call per process(). The client is given this connector and its timeout,
 * the form is posted, and the outcome comes back as a ConnectorResponse. That response is either
 * flagged as having a response or carries a ResponseError. logIn and logOut print the URL, the
 * serialized context and the result's code, message and exception message to the log only when
 * debug mode was requested.
 */
package com.cyvavik.umovandroid.eca.business;

import android.content.Context;
import android.util.Log;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.ResponseError;
import br.com.alrorel.umov.eca.connector.adapter.ConnectorAdapter;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.connector.context.output.Result;
import br.com.alrorel.umov.eca.exception.InvalidURIException;
import br.com.alrorel.umov.eca.exception.NotFoundURIException;
import br.com.alrorel.umov.eca.exception.TimeoutException;
import br.com.alrorel.umov.eca.http.ConnectorResponse;
import br.com.alrorel.umov.eca.http.Form;

/**
 * Remote connector adapter: posts the serialized input context to the connector's URI through
 * HttpClientImpl. Call failures become the library's response errors, so the result builder
 * applies the connector's error treatment.
 */
public class RemoteConnectorAdapterImpl extends ConnectorAdapter {

	private HttpClientImpl httpClient;
	private boolean debugMode;

	public RemoteConnectorAdapterImpl(Connector connector, HttpClientImpl httpClient, Context context, boolean debugMode) {
		super(connector);
		this.httpClient = httpClient;
		this.debugMode = debugMode;
	}

	@Override
	public ConnectorResponse process() {

		// If the post throws, this empty response is the one returned, with only the error set on
		// it.
		ConnectorResponse response = new ConnectorResponse();

		try {
			// The connector and timeout are set on the client before each request, so the post
			// uses this connector's settings.
			httpClient.setConnector(connector);
			httpClient.setTimeout(getTimeout());

			response = httpClient.go(getUrl()).accepting("text/plain").doPost(new Form(serializedContext));
			// Reached only when doPost returns without throwing, so the flag marks a completed
			// call.
			response.hasResponse(true);

		} catch (InvalidURIException e) {
			response.setError(ResponseError.MALFORMED_URI);
		} catch (NotFoundURIException e) {
			response.setError(ResponseError.URI_NOT_FOUND);
		} catch (TimeoutException e) {
			// The only error the library's retry loop retries.
			response.setError(ResponseError.TIMEOUT);
		} catch (Exception e) {
			response.setError(ResponseError.NOT_MAPPED);
			// An unmapped failure keeps the exception message as the response content, so the
			// error treatment has some text to show.
			response.setContent(e.getMessage());
		}

		return response;
	}

	@Override
	protected void logIn(InputContext data) {
		if (debugMode) {
			Log.i("uMov", "ECA remote connector " + getUrl() + ", context: " + serializedContext);
		}
	}

	@Override
	protected void logOut(Result result) {
		if (debugMode) {
			Log.i("uMov", "ECA remote connector " + getUrl() + " result: "
					+ (result == null ? null : result.getCode() + " " + result.getMessage() + " " + result.getExceptionMessage()));
		}
	}
}
