/*
 * Outcome of one media sync: a status, bytes received, a message and whether to exclude the image.
 * Only status and message have setters here.
 */
package com.cyvavik.umovandroid.model;

/**
 * Classe para representar o resultado de uma sincronização de mídia
 * 
 * 
 */
public class MediaSyncResult {

	private boolean status;
	private int bytesReceived;
	private String message = "";
	private boolean excludeImage;

	/**
	 * Builds a multi-line text with one labeled line per field, each ending in a newline, for
	 * logging or inspection.
	 */
	public String toString() {
		String mediaSyncResultToString = "";
		mediaSyncResultToString = "Media Sync result:\n" + "- status: " + status + "\n" + "- bytesReceived: " + bytesReceived + "\n" + "- excludeImage: "
				+ excludeImage + "\n" + "- message: " + message + "\n";

		return mediaSyncResultToString;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getBytesReceived() {
		return bytesReceived;
	}

	public boolean getExcludeImage() {
		return excludeImage;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
