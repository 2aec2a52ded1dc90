/*
 * One entry of Payment's split list. Both amounts are strings and neither is checked against the
 * other, so which one applies is left to whoever fills them; mainRecipient defaults to false.
 */
package com.cyvavik.umovandroid.model.payment;

/**
 * One recipient of a payment, with a fixed value in cents or a percentage.
 */
public class Split {

	private String recipient;
	private String fixedValue;
	private String percentualValue;
	private boolean mainRecipient;

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getFixedValue() {
		return fixedValue;
	}

	public void setFixedValue(String fixedValue) {
		this.fixedValue = fixedValue;
	}

	public String getPercentualValue() {
		return percentualValue;
	}

	public void setPercentualValue(String percentualValue) {
		this.percentualValue = percentualValue;
	}

	public boolean isMainRecipient() {
		return mainRecipient;
	}

	public void setMainRecipient(boolean mainRecipient) {
		this.mainRecipient = mainRecipient;
	}
}
