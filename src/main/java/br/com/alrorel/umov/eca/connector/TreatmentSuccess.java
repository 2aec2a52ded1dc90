/*
 * Maps a code to how a successful execution's message is chosen: no message (0), the connector's
 * default (1) or the message from the response (2).
 */
package br.com.alrorel.umov.eca.connector;

import java.util.ArrayList;
import java.util.List;

/**
 * Indica como deve ser tratado o sucesso de uma execucao.
 */
public class TreatmentSuccess {

	public static final int WITHOUT_MESSAGE = 0;
	public static final int WITH_DEFAULT_MESSAGE = 1;
	public static final int WITH_URI_MESSAGE = 2;
	
	private int value;
	
	private TreatmentSuccess(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * The Character is read as a decimal digit, so '2' becomes 2, which is WITH_URI_MESSAGE. A
	 * non-numeric character throws NumberFormatException, and null throws NullPointerException.
	 */
	public static TreatmentSuccess getByValue(Character value) {
		return getByValue(Integer.parseInt(value.toString()));
	}
	
	public static TreatmentSuccess getByValue(int value) {
		List<TreatmentSuccess> values = new ArrayList<TreatmentSuccess>();
		values.add(new TreatmentSuccess(WITHOUT_MESSAGE));
		values.add(new TreatmentSuccess(WITH_DEFAULT_MESSAGE));
		values.add(new TreatmentSuccess(WITH_URI_MESSAGE));
		
		for(int i = 0; i < values.size(); i++) {
			TreatmentSuccess obtainedValue = values.get(i);
			if(obtainedValue.getValue() == value) {
				return obtainedValue;
			}
		}
		
		return null;
	}
	
}
