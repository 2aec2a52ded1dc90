package com.cyvavik.umovandroid.model.eca;

import com.cyvavik.umovandroid.eca.event.EcaPlatformEvent;
import com.cyvavik.umovandroid.model.Field;

/**
 * The event of a connector started from a field: it belongs to the given platform event and is
 * named after the field.
 */
public class EcaByFieldEvent extends EcaEvent {

	public EcaByFieldEvent(EcaPlatformEvent ecaPlatformEvent, Field field) {
		setId(field.getId());
		setEventPlatformId(ecaPlatformEvent.getId());
		setDescription(field.getDescription());
	}
}
