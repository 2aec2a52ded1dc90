/*
 * Holds the identity of a platform event in the ECA flow. It stores an integer id, the flow
 * behavior it belongs to, and a flag that starts false and that only subclasses can set, telling
 * whether the event runs through an activity task. isPlatformeventAfterFinalizeTask compares the
 * id with EcaPlatformEventAfterFinalizeTask.ID.
 */
package com.cyvavik.umovandroid.eca.event;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;

public abstract class EcaPlatformEvent {

	private int eventId;
	private boolean useActivityTaskToExecute;
	private EcaFlowBehavior ecaFlowBehavior;

	protected EcaPlatformEvent(int eventId, EcaFlowBehavior ecaFlowBehavior) {
		this.eventId = eventId;
		this.ecaFlowBehavior = ecaFlowBehavior;
		this.useActivityTaskToExecute = false;
	}

	public int getId() {
		return eventId;
	}

	public EcaFlowBehavior getEcaFlowBehavior() {
		return ecaFlowBehavior;
	}

	public boolean isUseActivityTaskToExecute() {
		return useActivityTaskToExecute;
	}

	protected void setUseActivityTaskToExecute(
			boolean useActivityTaskToExecute) {
		this.useActivityTaskToExecute = useActivityTaskToExecute;
	}

	public boolean isPlatformeventAfterFinalizeTask() {
		return this.getId() == EcaPlatformEventAfterFinalizeTask.ID;
	}

}
