/*
 * Holds three flags telling the caller what to do when leaving the fields screen.
 * checkBehaviorOnBackFromFieldsScreen fills a fresh instance, and any flag it does not set stays
 * false.
 */
package com.cyvavik.umovandroid.view.lib;

public class BackFromFieldsScreenBehavior {

	private boolean mustAskConfirmation;
	private boolean mustDeleteData;
	/**
	 * Set true only when a manual page feed occurred.
	 */
	private boolean deleteMessageType;

	public boolean isMustAskConfirmation() {
		return mustAskConfirmation;
	}

	public void setMustAskConfirmation(boolean mustAskConfirmation) {
		this.mustAskConfirmation = mustAskConfirmation;
	}

	public boolean isMustDeleteData() {
		return mustDeleteData;
	}

	public void setMustDeleteData(boolean mustDeleteData) {
		this.mustDeleteData = mustDeleteData;
	}

	public boolean isDeleteMessageType() {
		return deleteMessageType;
	}

	public void setDeleteMessageType(boolean deleteMessageType) {
		this.deleteMessageType = deleteMessageType;
	}

}
