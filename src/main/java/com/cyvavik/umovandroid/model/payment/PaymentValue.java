/*
 * Plain holder for one payment amount; value is a String, so the cents figure is written as given,
 * with no number formatting here.
 */
package com.cyvavik.umovandroid.model.payment;

/**
 * Date, value in cents and description of a payment.
 */
public class PaymentValue {

	private String date;
	private String value;
	private String description;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
