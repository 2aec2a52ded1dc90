package br.com.alrorel.umov.eca.exception;

/**
 * The application a local connector calls is not installed on the device.
 */
public class ApplicationNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationNotFoundException(String message) {
		super(message);
	}
}
