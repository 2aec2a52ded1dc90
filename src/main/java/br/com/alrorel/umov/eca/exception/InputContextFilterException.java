package br.com.alrorel.umov.eca.exception;

/**
 * A section the connector requires is absent from the input context.
 */
public class InputContextFilterException extends Exception {

	private static final long serialVersionUID = 1L;

	public InputContextFilterException(String message) {
		super(message);
	}
}
