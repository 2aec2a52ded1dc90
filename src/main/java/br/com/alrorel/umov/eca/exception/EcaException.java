package br.com.alrorel.umov.eca.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the validation errors found while building a connector's input context. One instance
 * is shared by all serializers of a context; it is thrown once they are done, when it holds any
 * message.
 */
public class EcaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final List<String> errorMessages = new ArrayList<String>();

	public EcaException() {
		super();
	}

	public void addErroMessage(String message) {
		errorMessages.add(message);
	}

	public void addErroMessage(String[] messages) {
		for (int i = 0; i < messages.length; i++) {
			errorMessages.add(messages[i]);
		}
	}

	public List<String> getErrorMessages() {
		return errorMessages;
	}

}
