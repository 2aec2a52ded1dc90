package com.cyvavik.umovandroid.model.eca;

import com.cyvavik.umovandroid.model.Field;

/**
 * The single action of a connector started from a field: it runs the field's connector,
 * synchronously and first.
 */
public class ActionByField extends ActionImpl {

	public ActionByField(Field field) {
		setId(field.getId());
		setConnectorId(field.getConnectorId());
		setAsynchronous(false);
		setExecutionOrder(0);
	}
}
