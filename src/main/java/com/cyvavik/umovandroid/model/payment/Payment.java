/*
 * The request body of a payment: an id, a callback address, one PaymentValue and a list of Split
 * recipients. Gson writes fields under their Java names, so renaming a field changes the JSON key.
 */
package com.cyvavik.umovandroid.model.payment;

import java.util.List;

/**
 * Payment request sent to the payment API as JSON (Gson).
 */
public class Payment {

	private String paymentRequestId;
	private String callbackUrl;
	private PaymentValue payment;
	/**
	 * Stays null until set; Gson leaves null fields out by default.
	 */
	private List<Split> split;

	public String getPaymentRequestId() {
		return paymentRequestId;
	}

	public void setPaymentRequestId(String paymentRequestId) {
		this.paymentRequestId = paymentRequestId;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public PaymentValue getPayment() {
		return payment;
	}

	public void setPayment(PaymentValue payment) {
		this.payment = payment;
	}

	public List<Split> getSplit() {
		return split;
	}

	public void setSplit(List<Split> split) {
		this.split = split;
	}
}
