/*
 * Pairs a shown value with an internal value, both plain Strings.
 */
package br.com.alrorel.umov.eca.connector.context.output;

public class Entry {
	
	public Entry(String value, String internalValue){
		this.value = value;
		this.internalValue = internalValue;
	}
	
	/**
	 * Leaves both fields null until their setters are called.
	 */
	public Entry(){
		
	}

	private String value;
	private String internalValue;

	public String getInternalValue() {
		return internalValue;
	}

	public void setInternalValue(String internalValue) {
		this.internalValue = internalValue;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
	

}
