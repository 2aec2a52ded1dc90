/*
 * Adds the validation settings to ExpressionVO and turns the inherited object type and moment,
 * plus the whatDoIfReturnsFalse code, into yes/no checks for the validation code. The checks
 * overlap rather than exclude each other: a field expression with moment 6 and code 0 answers true
 * for mustBlockIfReturnsFalse, for the moment 6 check and for the real-time hide-and-clear check.
 * clone gives a field-by-field copy that includes the inherited ExpressionVO fields.
 */
package com.cyvavik.umovandroid.lib.vo;

/**
 * A validation expression. Moments: 1 before / 2 after (activity or field), 3 show items of a
 * section, 4 filter a list field's values, 5 after reading a bar code, 6 while a field is
 * visible. whatDoIfReturnsFalse: 0 block (clearing and hiding for moment 6), 1 warn, 2 hide,
 * 4 request historical approval, 5 only clear the field.
 */
public class ValidationExpressionVO extends ExpressionVO implements Cloneable {

	public static final int OBJECT_TYPE_FIELD = 3;
	public static final int MOMENT_SHOW_ITEMS = 3;
	public static final int MOMENT_LIST_VALUES_FILTER = 4;
	public static final int MOMENT_FIELD_IS_VISIBLE = 6;

	public static final int BLOCK = 0;
	public static final int WARN = 1;
	public static final int HIDE = 2;
	public static final int REQUEST_HISTORICAL_APPROVAL = 4;
	public static final int JUST_CLEAR_FIELD = 5;

	public static final String POSITIVE_SENTENCE = "P";

	/**
	 * An int field starts at 0, which is BLOCK, so an expression whose action was never set
	 * blocks.
	 */
	private int whatDoIfReturnsFalse;
	private String validationMessage;
	private boolean playAlertOnError;
	private boolean executeOnlyIfFieldIsVisible;
	private boolean clearFieldsOfLastShowedPageWhenValidationIsFalse;
	private boolean showMessageAsToast;
	private String negativeOrPositiveSentence;

	/**
	 * Looks only at the action code; object type and moment are not checked here.
	 */
	public boolean mustBlockIfReturnsFalse() {
		return whatDoIfReturnsFalse == BLOCK;
	}

	/**
	 * Object type is not checked, only moment 3 together with HIDE.
	 */
	public boolean mustHideItemIfReturnFalse() {
		return getMoment() == MOMENT_SHOW_ITEMS && whatDoIfReturnsFalse == HIDE;
	}

	/**
	 * The action code plays no part: every moment 4 field expression filters list entries,
	 * whatever whatDoIfReturnsFalse holds.
	 */
	public boolean mustHideListEntryIfReturnFalse() {
		return getObjectType() == OBJECT_TYPE_FIELD && getMoment() == MOMENT_LIST_VALUES_FILTER;
	}

	/**
	 * Moment is not checked, so a HIDE field expression answers true at any moment, moment 6
	 * included.
	 */
	public boolean mustHideFieldIfReturnFalse() {
		return getObjectType() == OBJECT_TYPE_FIELD && whatDoIfReturnsFalse == HIDE;
	}

	public boolean mustJustClearFieldIfReturnFalse() {
		return getObjectType() == OBJECT_TYPE_FIELD && whatDoIfReturnsFalse == JUST_CLEAR_FIELD;
	}

	public boolean mustHideFieldIfReturnFalseWhenMomentIsFieldIsVisibleOnValidationExpression() {
		return getObjectType() == OBJECT_TYPE_FIELD && getMoment() == MOMENT_FIELD_IS_VISIBLE;
	}

	/**
	 * A moment 6 expression that hides its field and clears the value as soon as it returns false.
	 */
	public boolean mustHideFieldAndClearValueOnValidationExpressionInRealTime() {
		// A moment 6 field expression with code 2 (HIDE) gives false here, though
		// mustHideFieldIfReturnFalse gives true for it.
		return mustHideFieldIfReturnFalseWhenMomentIsFieldIsVisibleOnValidationExpression() && whatDoIfReturnsFalse == BLOCK;
	}

	public boolean mustRequestHistoricalApproval() {
		return whatDoIfReturnsFalse == REQUEST_HISTORICAL_APPROVAL;
	}

	/**
	 * A positive sentence states what must not happen, so its result is inverted.
	 */
	public boolean isPositiveSentence() {
		// Case is ignored, so "p" also counts; null or any other text is read as a negative
		// sentence and does not throw.
		return POSITIVE_SENTENCE.equalsIgnoreCase(negativeOrPositiveSentence);
	}

	@Override
	public ValidationExpressionVO clone() {
		try {
			// The copy shares the same String instances; these cannot change, so the two objects
			// do not affect each other.
			return (ValidationExpressionVO) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getWhatDoIfReturnsFalse() {
		return whatDoIfReturnsFalse;
	}

	public void setWhatDoIfReturnsFalse(int whatDoIfReturnsFalse) {
		this.whatDoIfReturnsFalse = whatDoIfReturnsFalse;
	}

	public String getValidationMessage() {
		return validationMessage;
	}

	public void setValidationMessage(String validationMessage) {
		this.validationMessage = validationMessage;
	}

	public boolean isPlayAlertOnError() {
		return playAlertOnError;
	}

	public void setPlayAlertOnError(boolean playAlertOnError) {
		this.playAlertOnError = playAlertOnError;
	}

	public boolean isExecuteOnlyIfFieldIsVisible() {
		return executeOnlyIfFieldIsVisible;
	}

	public void setExecuteOnlyIfFieldIsVisible(boolean executeOnlyIfFieldIsVisible) {
		this.executeOnlyIfFieldIsVisible = executeOnlyIfFieldIsVisible;
	}

	public boolean isClearFieldsOfLastShowedPageWhenValidationIsFalse() {
		return clearFieldsOfLastShowedPageWhenValidationIsFalse;
	}

	public void setClearFieldsOfLastShowedPageWhenValidationIsFalse(boolean clearFieldsOfLastShowedPageWhenValidationIsFalse) {
		this.clearFieldsOfLastShowedPageWhenValidationIsFalse = clearFieldsOfLastShowedPageWhenValidationIsFalse;
	}

	public boolean isShowMessageAsToast() {
		return showMessageAsToast;
	}

	public void setShowMessageAsToast(boolean showMessageAsToast) {
		this.showMessageAsToast = showMessageAsToast;
	}

	public String getNegativeOrPositiveSentence() {
		return negativeOrPositiveSentence;
	}

	public void setNegativeOrPositiveSentence(String negativeOrPositiveSentence) {
		this.negativeOrPositiveSentence = negativeOrPositiveSentence;
	}
}
