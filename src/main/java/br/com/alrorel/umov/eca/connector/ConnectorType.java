/*
 * Maps an integer code to how a connector is executed: internal (0), remote (1) or local (2). Each
 * lookup rebuilds the three candidates and scans them in order.
 */
package br.com.alrorel.umov.eca.connector;

import java.util.ArrayList;
import java.util.List;

/**
 * Tipo da execucao do conector.
 */
public class ConnectorType {

	public static final int INTERNAL_CONNECTOR = 0;
	public static final int REMOTE_CONNECTOR = 1;
	public static final int LOCAL_CONNECTOR = 2;
	
	private int value;
	
	private ConnectorType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	public static ConnectorType getByValue(int value) {
		List<ConnectorType> values = new ArrayList<ConnectorType>();
		values.add(new ConnectorType(INTERNAL_CONNECTOR));
		values.add(new ConnectorType(REMOTE_CONNECTOR));
		values.add(new ConnectorType(LOCAL_CONNECTOR));
		
		for(int i = 0; i < values.size(); i++) {
			ConnectorType obtainedValue = values.get(i);
			if(obtainedValue.getValue() == value) {
				return obtainedValue;
			}
		}
		
		// Codes outside 0 to 2 return null, so callers must check the result before calling
		// getValue.
		return null;
	}
	
}
