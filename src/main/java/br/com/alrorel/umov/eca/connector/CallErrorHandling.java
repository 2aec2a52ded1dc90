/*
 * Maps an integer code to the call-error handling mode that ResultBuilder applies when a URI is
 * malformed or not found. Each getByValue call builds new instances, so compare the results by
 * getValue and not by reference.
 */
package br.com.alrorel.umov.eca.connector;

import java.util.ArrayList;
import java.util.List;

/**
 * Tratamento do erro de uma execucao.
 */
public class CallErrorHandling {

	public static final int NO_MESSAGE = 0;
	public static final int CALL_ERROR_MESSAGE = 1;
	
	private int value;
	
	private CallErrorHandling(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	public static CallErrorHandling getByValue(int value) {
		List<CallErrorHandling> values = new ArrayList<CallErrorHandling>();
		values.add(new CallErrorHandling(NO_MESSAGE));
		values.add(new CallErrorHandling(CALL_ERROR_MESSAGE));
		
		for(int i = 0; i < values.size(); i++) {
			CallErrorHandling obtainedValue = values.get(i);
			if(obtainedValue.getValue() == value) {
				return obtainedValue;
			}
		}
		
		// Any code other than 0 or 1 yields null.
		return null;
	}
	
}
