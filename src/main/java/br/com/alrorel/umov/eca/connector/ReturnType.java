/*
 * Maps a one-letter code to the API's expected return format, ranging from no return ('Z') and
 * scalar types to list, image, HTML, URL, multiple and XML. ResultBuilder handles 'Z' and 'H'
 * specially and parses the body for every other code.
 */
package br.com.alrorel.umov.eca.connector;

import java.util.ArrayList;
import java.util.List;

/**
 * Indica qual o formato de retorno esperado a API.
 */
public class ReturnType {

	public static final char NO_RETURN = 'Z';
	public static final char NUMERIC = 'N';
	public static final char ALPHANUMERIC = 'A';
	public static final char LOGIC = 'B';
	public static final char DATE = 'D';
	public static final char HOUR = 'T';
	public static final char LIST = 'L';
	public static final char IMAGE = 'I';
	public static final char HTML = 'H';
	public static final char URL = 'U';
	public static final char MULTIPLE = 'M';
	public static final char XML = 'X';

	private char value;

	private ReturnType(char value) {
		this.value = value;
	}

	public char getValue() {
		return value;
	}
	
	/**
	 * Builds the twelve candidates on each call and compares chars exactly, so case matters: 'h'
	 * is not HTML and yields null.
	 */
	public static ReturnType getByValue(char value) {
		List<ReturnType> values = new ArrayList<ReturnType>();
		values.add(new ReturnType(NO_RETURN));
		values.add(new ReturnType(NUMERIC));
		values.add(new ReturnType(ALPHANUMERIC));
		values.add(new ReturnType(LOGIC));
		values.add(new ReturnType(DATE));
		values.add(new ReturnType(HOUR));
		values.add(new ReturnType(LIST));
		values.add(new ReturnType(IMAGE));
		values.add(new ReturnType(HTML));
		values.add(new ReturnType(URL));
		values.add(new ReturnType(MULTIPLE));
		values.add(new ReturnType(XML));
		
		for(int i = 0; i < values.size(); i++) {
			ReturnType obtainedValue = values.get(i);
			if(obtainedValue.getValue() == value) {
				return obtainedValue;
			}
		}
		
		return null;
	}
	
}
