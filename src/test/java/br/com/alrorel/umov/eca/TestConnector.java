/*
 * Test double whose getters return either a public field or a fixed value. Tests change one field
 * before a run to steer ActionManager down a single path, and then assert the fixed messages
 * below.
 */
package br.com.alrorel.umov.eca;

import br.com.alrorel.umov.eca.connector.Connector;

/**
 * Connector settings for the tests: a local connector whose XML answer must carry code 200, with
 * the answer's own message on success and "connector error" plus the answer's message on error.
 */
public class TestConnector implements Connector {

	/**
	 * Public so a test can set one value, such as retryNumber = 2 or type = null, on its own
	 * instance.
	 */
	public Long id = 9L;
	public Character type = '2';
	public String uri = "test.connector.ACTION";
	/**
	 * When true, ActionManagerTest expects a 404 "Missing agent data" result for a context that
	 * has no agent.
	 */
	public Boolean who = false;
	public Character returnType = 'X';
	public Long successfulReturnCode = 200L;
	/**
	 * ActionManagerTest shows '1' giving getSuccessfulMessage, '0' giving null, and this default
	 * giving the answer's own message.
	 */
	public Character treatmentSuccess = '2';
	public Character treatmentError = '3';
	public Character callErrorHandling = '1';
	public Character timeoutHandlingError = '1';
	/**
	 * 0 means no retries; the timeout test sets 2.
	 */
	public Integer retryNumber = 0;
	/**
	 * Null unless a test sets it; with hash-token parsing on, its #key# tokens are replaced from
	 * the context's values.
	 */
	public String entryParameterFree;
	public Boolean hashTokenParsingEnable = false;
	public Character actionEntryParameter = '0';

	public Long getId() { return id; }
	public Character getType() { return type; }
	public String getUri() { return uri; }
	public Integer getAPKAccessMode() { return 0; }
	public String getAuthenticationData() { return null; }
	public Boolean getEntryParameterWho() { return who; }
	public Boolean getEntryParameterWhere() { return false; }
	public Boolean getEntryParameterWhen() { return false; }
	public Boolean getEntryParameterWhat() { return false; }
	public Boolean getEntryParameterMobileAppearance() { return false; }
	public String getEntryParameterFree() { return entryParameterFree; }
	public Character getActionEntryParameter() { return actionEntryParameter; }
	public void setActionEntryParameter(Character value) { actionEntryParameter = value; }
	public Character getReturnType() { return returnType; }
	public Long getSuccessfulReturnCode() { return successfulReturnCode; }
	public Character getTreatmentSuccess() { return treatmentSuccess; }
	/**
	 * Each fixed message here is what a test asserts for its path, for example "too slow" after a
	 * timeout.
	 */
	public String getSuccessfulMessage() { return "connector ok"; }
	public Character getTreatmentError() { return treatmentError; }
	public String getErrorMessage() { return "connector error"; }
	public String getDefaultReturnError() { return "default error"; }
	public Character getCallErrorHandling() { return callErrorHandling; }
	public String getCallErrorMessage() { return "app not installed"; }
	public Integer getTimeout() { return 1000; }
	public Integer getRetryNumber() { return retryNumber; }
	public Character getTimeoutHandlingError() { return timeoutHandlingError; }
	public String getTimeoutErrorMessage() { return "too slow"; }
	public Boolean isHashTokenParsingEnable() { return hashTokenParsingEnable; }
	public boolean isUseAuthorizationCode() { return false; }
	/**
	 * Ignores the value, so isUseAuthorizationCode stays false.
	 */
	public void setUseAuthorizationCode(boolean value) { }
}
