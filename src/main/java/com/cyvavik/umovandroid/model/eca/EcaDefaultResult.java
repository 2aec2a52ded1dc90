package com.cyvavik.umovandroid.model.eca;

/**
 * Code and message of a connector's <result> document, read with XStream.
 */
public class EcaDefaultResult {

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
