package br.com.alrorel.umov.eca.connector.context.input;

/**
 * One allowed value of a custom field: internal value and the text shown for it.
 */
public class CustomFieldValue {

	private String internalValue;
	private String externalValue;

	public String getInternalValue() {
		return internalValue;
	}

	public String getExternalValue() {
		return externalValue;
	}

}
