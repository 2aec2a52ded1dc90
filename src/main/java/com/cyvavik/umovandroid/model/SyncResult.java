/*
 * Carries the outcome of a sync as mutable flags, a message, a device-change status and a package
 * count that callers fill in and read back. Nothing in the class ties the flags to each other, so
 * each one keeps its own value.
 */
package com.cyvavik.umovandroid.model;

public class SyncResult {

	private boolean statusOk;
	private String message;
	private DeviceChangedStatus deviceChangedStatus;
	private boolean mustShowUnknowServerErrorMessage;
	private boolean invalidLoginFromInsideApplication;
	private boolean extractionError;
	private int packagesCount;

	/**
	 * The message starts as an empty string, not null, and a new DeviceChangedStatus is always
	 * created, so the getters give non-null values until a setter replaces them. The
	 * unknown-server-error flag starts true and must be cleared explicitly; every other flag
	 * starts false and packagesCount starts at 0.
	 */
	public SyncResult() {
		message = "";
		deviceChangedStatus = new DeviceChangedStatus();
		mustShowUnknowServerErrorMessage = true;
	}

	public SyncResult(boolean statusOk) {
		// Chains to the no-argument constructor first so its defaults are in place before statusOk
		// is set.
		this();
		this.statusOk = statusOk;
	}

	public boolean isStatusOk() {
		return statusOk;
	}

	public void setStatusOk(boolean statusOk) {
		this.statusOk = statusOk;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public DeviceChangedStatus getDeviceChangedStatus() {
		return deviceChangedStatus;
	}

	public void setMustShowUnknowServerErrorMessage(boolean mustShowUnknowServerErrorMessage) {
		this.mustShowUnknowServerErrorMessage = mustShowUnknowServerErrorMessage;
	}

	public boolean isInvalidLoginFromInsideApplication() {
		return invalidLoginFromInsideApplication;
	}

	public void setInvalidLoginFromInsideApplication(boolean invalidLoginFromInsideApplication) {
		this.invalidLoginFromInsideApplication = invalidLoginFromInsideApplication;
	}

	public boolean isExtractionError() {
		return extractionError;
	}

	public void setExtractionError(boolean extractionError) {
		this.extractionError = extractionError;
	}

	public int getPackagesCount() {
		return packagesCount;
	}

	public void setPackagesCount(int packagesCount) {
		this.packagesCount = packagesCount;
	}

}
