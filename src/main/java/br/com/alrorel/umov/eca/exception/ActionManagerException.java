package br.com.alrorel.umov.eca.exception;

/**
 * An action could not be turned into a connector adapter.
 */
public class ActionManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ActionManagerException(String message) {
		super(message);
	}
}
