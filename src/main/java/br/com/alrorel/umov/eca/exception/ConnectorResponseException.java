package br.com.alrorel.umov.eca.exception;

/**
 * The connector's answer does not match the connector's settings (code or message).
 */
public class ConnectorResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectorResponseException(String message) {
		super(message);
	}
}
