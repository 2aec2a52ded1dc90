package com.cyvavik.umovandroid.eca.event;

/**
 * Platform event of a connector started from a field. Its event and action are built from the
 * field (EcaByFieldManager), and no flow continues after it.
 */
public class EcaByFieldPlatformEvent extends EcaPlatformEvent {

	public static final int ID = 200;

	public EcaByFieldPlatformEvent() {
		super(ID, null);
	}
}
