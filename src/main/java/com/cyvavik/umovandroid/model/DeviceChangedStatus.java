/*
 * Pairs a status with a message. It starts as OK with an empty message, and the enum lists the
 * three possible statuses.
 */
package com.cyvavik.umovandroid.model;

public class DeviceChangedStatus {
	private Status status = Status.OK;

	private String message = "";

	public enum Status {
		OK,
		DEVICE_CHANGED_DETECTED,
		DEPRECATED_DEVICE
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
