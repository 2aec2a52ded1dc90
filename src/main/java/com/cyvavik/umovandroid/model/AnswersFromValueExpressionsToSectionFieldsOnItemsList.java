/*
 * Stores nine independent values, three for each of three component kinds: read-only, edit-text
 * and logic. For each kind it keeps the last value set by a value expression, the answer already
 * taken from an expression, and whether a validation expression hid the component. The strings
 * start empty and the flags false, so a new instance describes components no expression has
 * touched. Nothing here links the three groups or checks one value against another; callers decide
 * when each is updated.
 */
package com.cyvavik.umovandroid.model;

public class AnswersFromValueExpressionsToSectionFieldsOnItemsList {

	//coleta de informação sobre valores a serem configurados nos componentes
    private String readOnlyComponentLastValueSettedByValueExpressions = "";
    /**
     * Like the read-only counterpart above it, this starts as "" rather than null. Calling equals
     * on the getter result therefore cannot meet null unless a caller stored null.
     */
    private String editTextComponentLastValueSettedByValueExpressions = "";
    private String logicComponentLastValueSettedByValueExpressions = "";
    
    //coleta de informação sobre o valores já configurados por expressões nos componentes
    private String readOnlyComponentAnswerFromValueExpression = "";
    /**
     * The three answer fields also default to "", which keeps "no answer yet" distinguishable from
     * null only if callers never set null.
     */
    private String editTextComponentAnswerFromValueExpression = "";
    private String logicComponentAnswerFromValueExpression = "";
    
    //coleta de informação sobre os componentes que foram ocultados após a validação com expressões
    private boolean readOnlyComponentHiddenAfterValidationExpression;
    /**
     * These hidden flags are false on a new instance, meaning not hidden, and only a setter call
     * turns one on.
     */
    private boolean editTextComponentHiddenAfterValidationExpression;
    private boolean logicComponentHiddenAfterValidationExpression;
    
	/**
	 * Each setter stores the given reference as is, null included, replacing the "" default.
	 */
	public void setReadOnlyComponentLastValueSettedByValueExpressions(String readOnlyComponentLastValueSettedByValueExpressions) {
		this.readOnlyComponentLastValueSettedByValueExpressions = readOnlyComponentLastValueSettedByValueExpressions;
	}
	public String getEditTextComponentLastValueSettedByValueExpressions() {
		return editTextComponentLastValueSettedByValueExpressions;
	}
	public void setEditTextComponentLastValueSettedByValueExpressions(
			String editTextComponentLastValueSettedByValueExpressions) {
		this.editTextComponentLastValueSettedByValueExpressions = editTextComponentLastValueSettedByValueExpressions;
	}
	public String getLogicComponentLastValueSettedByValueExpressions() {
		return logicComponentLastValueSettedByValueExpressions;
	}
	public void setLogicComponentLastValueSettedByValueExpressions(
			String logicComponentLastValueSettedByValueExpressions) {
		this.logicComponentLastValueSettedByValueExpressions = logicComponentLastValueSettedByValueExpressions;
	}
	public String getReadOnlyComponentAnswerFromValueExpression() {
		return readOnlyComponentAnswerFromValueExpression;
	}
	public void setReadOnlyComponentAnswerFromValueExpression(
			String readOnlyComponentAnswerFromValueExpression) {
		this.readOnlyComponentAnswerFromValueExpression = readOnlyComponentAnswerFromValueExpression;
	}
	public String getEditTextComponentAnswerFromValueExpression() {
		return editTextComponentAnswerFromValueExpression;
	}
	public void setEditTextComponentAnswerFromValueExpression(
			String editTextComponentAnswerFromValueExpression) {
		this.editTextComponentAnswerFromValueExpression = editTextComponentAnswerFromValueExpression;
	}
	public String getLogicComponentAnswerFromValueExpression() {
		return logicComponentAnswerFromValueExpression;
	}
	public void setLogicComponentAnswerFromValueExpression(
			String logicComponentAnswerFromValueExpression) {
		this.logicComponentAnswerFromValueExpression = logicComponentAnswerFromValueExpression;
	}
	/**
	 * Reports the stored flag and does not itself evaluate any validation expression.
	 */
	public boolean isReadOnlyComponentHiddenAfterValidationExpression() {
		return readOnlyComponentHiddenAfterValidationExpression;
	}
	public void setReadOnlyComponentHiddenAfterValidationExpression(
			boolean readOnlyComponentHiddenAfterValidationExpression) {
		this.readOnlyComponentHiddenAfterValidationExpression = readOnlyComponentHiddenAfterValidationExpression;
	}
	public boolean isEditTextComponentHiddenAfterValidationExpression() {
		return editTextComponentHiddenAfterValidationExpression;
	}
	public void setEditTextComponentHiddenAfterValidationExpression(
			boolean editTextComponentHiddenAfterValidationExpression) {
		this.editTextComponentHiddenAfterValidationExpression = editTextComponentHiddenAfterValidationExpression;
	}
	/**
	 * Like the other two flags, it changes only through its setter; reading it has no side effect.
	 */
	public boolean isLogicComponentHiddenAfterValidationExpression() {
		return logicComponentHiddenAfterValidationExpression;
	}
	public void setLogicComponentHiddenAfterValidationExpression(
			boolean logicComponentHiddenAfterValidationExpression) {
		this.logicComponentHiddenAfterValidationExpression = logicComponentHiddenAfterValidationExpression;
	}

    
    
}
