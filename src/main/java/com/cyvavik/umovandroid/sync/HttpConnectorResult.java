/*
 * Holds the outcome of one HttpConnector request: a success flag, a localized message with
 * optional details, the HTTP response code and the body as text or bytes.
 */
package com.cyvavik.umovandroid.sync;

public class HttpConnectorResult {

	private boolean success;
	private String message;
	private String detailsMessage;
	private boolean canceled;
	/**
	 * Either the real HTTP code or 999, which HttpConnector sets when a socket timeout is not
	 * retried; it stays 0 if the failure came before any response code was read.
	 */
	private int responseCode;
	private byte[] receivedDataBytes;
	private String receivedDataString;
	
	public HttpConnectorResult() {
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean sucess) {
		this.success = sucess;
	}

	public int getResponseCode() {
		return this.responseCode;
	}
	
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setReceivedDataStringFormat(String receivedDataString) {
		this.receivedDataString = receivedDataString;
	}

	public String getReceivedDataAsString() {
		// Never returns null, so a failed request with no body reads as "" rather than null.
		return (receivedDataString == null) ? "" : receivedDataString;
	}

	public void setReceivedDataByteArrayFormat(byte[] receivedDataBytes) {
		this.receivedDataBytes = receivedDataBytes;
	}

	public byte[] getReceivedDataByteArrayFormat() {
		// A new empty array stands in for a missing byte body, so callers can check length without
		// a null test.
		return (receivedDataBytes == null ? new byte[0] : receivedDataBytes);
	}

	public boolean isFailedByTimeout(){
		return (this.responseCode == 999);
	}
	
	public boolean wasCanceled(){
        return this.canceled;
	}
	
	public void setCanceled(boolean canceled) {
        this.canceled = canceled;
	}
	
	public void setDetailsMessage(String details){
        this.detailsMessage = details;
    }

	public boolean isClientErrorCategory(){
		// True for 400 through 499; 500 and the timeout code 999 are not client errors.
		return (this.responseCode >= 400) && (this.responseCode <500);
	}

}
