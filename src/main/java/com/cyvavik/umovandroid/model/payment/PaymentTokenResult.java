package com.cyvavik.umovandroid.model.payment;

/**
 * Reply of the payment API to a payment request (2xx).
 */
public class PaymentTokenResult {

	private boolean success;
	private String message;
	private String paymentToken;
	private String paymentRequestId;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getPaymentToken() {
		return paymentToken;
	}

	public String getPaymentRequestId() {
		return paymentRequestId;
	}
}
