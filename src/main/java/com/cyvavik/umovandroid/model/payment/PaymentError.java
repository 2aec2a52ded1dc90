package com.cyvavik.umovandroid.model.payment;

/**
 * Reply of the payment API to a rejected payment request (4xx).
 */
public class PaymentError {

	private String error;
	private String message;

	public String getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}
}
