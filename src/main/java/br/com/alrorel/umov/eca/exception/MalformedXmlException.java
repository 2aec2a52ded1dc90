package br.com.alrorel.umov.eca.exception;

/**
 * A connector result is not the expected <result> document.
 */
public class MalformedXmlException extends Exception {

	private static final long serialVersionUID = 1L;

	public MalformedXmlException(String message) {
		super(message);
	}
}
