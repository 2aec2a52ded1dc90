/*
 * Maps an integer code to how a timeout is reported: 0 sends no message and 1 sends the
 * connector's timeout message, as applied in ResultBuilder.buildError.
 */
package br.com.alrorel.umov.eca.connector;

import java.util.ArrayList;
import java.util.List;

/**
 * Indica como deve ser tratado o erro por timeout em um conector.
 */
public class TimeoutHandlingError {

	public static final int NO_MESSAGE = 0;
	public static final int DEFAULT_MESSAGE = 1;
	
	private int value;
	
	private TimeoutHandlingError(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	public static TimeoutHandlingError getByValue(int value) {
		List<TimeoutHandlingError> values = new ArrayList<TimeoutHandlingError>();
		values.add(new TimeoutHandlingError(NO_MESSAGE));
		values.add(new TimeoutHandlingError(DEFAULT_MESSAGE));
		
		for(int i = 0; i < values.size(); i++) {
			TimeoutHandlingError obtainedValue = values.get(i);
			if(obtainedValue.getValue() == value) {
				return obtainedValue;
			}
		}
		
		// Any other code returns null, so callers must check for it before calling getValue.
		return null;
	}
	
}
