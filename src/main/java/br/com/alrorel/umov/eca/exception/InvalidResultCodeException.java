package br.com.alrorel.umov.eca.exception;

/**
 * The <code> of a connector result is not an integer.
 */
public class InvalidResultCodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidResultCodeException(String message) {
		super(message);
	}
}
