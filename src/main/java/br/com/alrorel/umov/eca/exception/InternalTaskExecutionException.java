/*
 * Checked exception holding only a message; InternalTask.execute declares it.
 */
package br.com.alrorel.umov.eca.exception;

/**
 * An internal connector task failed.
 */
public class InternalTaskExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public InternalTaskExecutionException(String message) {
		super(message);
	}
}
