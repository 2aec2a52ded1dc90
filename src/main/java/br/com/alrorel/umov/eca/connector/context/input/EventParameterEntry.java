package br.com.alrorel.umov.eca.connector.context.input;

/**
 * Key and value of one event parameter. Keys are matched case-insensitively by Event.
 */
public class EventParameterEntry {

	private String key;
	private String value;

	public EventParameterEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

}
