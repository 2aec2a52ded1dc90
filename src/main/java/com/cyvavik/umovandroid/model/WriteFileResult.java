/*
 * Carries the result of a file write: a success flag, the file name with its path, and a message,
 * each set independently.
 */
package com.cyvavik.umovandroid.model;

public class WriteFileResult {
	/**
	 * Defaults to false, so a result never marked successful reports failure.
	 */
	private boolean success;
	private String fileNameWithPath;
	private String message;

	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getFileNameWithPath() {
		return fileNameWithPath;
	}
	public void setFileNameWithPath(String fileNameWithPath) {
		this.fileNameWithPath = fileNameWithPath;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

}
