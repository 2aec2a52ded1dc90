package br.com.alrorel.umov.eca.http;

/**
 * The body posted to a remote connector: the serialized input context.
 */
public class Form {

	private final String value;

	public Form(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
