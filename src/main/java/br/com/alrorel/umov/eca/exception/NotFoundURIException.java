package br.com.alrorel.umov.eca.exception;

/**
 * The connector's URI could not be reached.
 */
public class NotFoundURIException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotFoundURIException() {
		super();
	}
}
