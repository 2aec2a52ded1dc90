/*
 * Maps an integer code to how a failed execution's message is built: no message (0), the
 * connector's default (1), the message from the response (2), or both joined by a newline (3).
 */
package br.com.alrorel.umov.eca.connector;

import java.util.ArrayList;
import java.util.List;

/**
 * Indica como deve ser tratado o erro de uma execucao.
 */
public class TreatmentError {

	public static final int WITHOUT_MESSAGE = 0;
	public static final int WITH_DEFAULT_MESSAGE = 1;
	public static final int WITH_URI_MESSAGE = 2;
	public static final int WITH_DEFAULT_URI_MESSAGE = 3;
	
	private int value;
	
	private TreatmentError(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	public static TreatmentError getByValue(int value) {
		List<TreatmentError> values = new ArrayList<TreatmentError>();
		values.add(new TreatmentError(WITHOUT_MESSAGE));
		values.add(new TreatmentError(WITH_DEFAULT_MESSAGE));
		values.add(new TreatmentError(WITH_URI_MESSAGE));
		values.add(new TreatmentError(WITH_DEFAULT_URI_MESSAGE));
		
		for(int i = 0; i < values.size(); i++) {
			TreatmentError obtainedValue = values.get(i);
			if(obtainedValue.getValue() == value) {
				return obtainedValue;
			}
		}
		
		// Codes outside 0 to 3 return null; ResultBuilder switches on the raw integer and does not
		// call this lookup.
		return null;
	}
	
}
