package br.com.alrorel.umov.eca.exception;

/**
 * The connector's URI is empty or malformed.
 */
public class InvalidURIException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidURIException() {
		super();
	}
}
