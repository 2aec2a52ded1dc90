/*
 * Declares a fluent HTTP client for remote connectors: go selects the URI, accepting names the
 * expected content type, and doPost sends the form and returns the raw ConnectorResponse.
 */
package br.com.alrorel.umov.eca.http;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.exception.InvalidURIException;
import br.com.alrorel.umov.eca.exception.NotFoundURIException;
import br.com.alrorel.umov.eca.exception.TimeoutException;

/**
 * HTTP access for remote connectors: go(uri).accepting(type).doPost(form).
 */
public interface HttpClient {

	void setConnector(Connector connector);

	Connector getConnector();

	void setTimeout(Integer timeout);

	HttpClient go(String uri) throws InvalidURIException;

	HttpClient accepting(String contentType);

	/**
	 * An unreachable URI raises NotFoundURIException; no answer within the timeout given to
	 * setTimeout raises TimeoutException.
	 */
	ConnectorResponse doPost(Form form) throws NotFoundURIException, TimeoutException;
}
