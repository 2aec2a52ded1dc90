package br.com.alrorel.umov.eca.connector;

/**
 * Settings of a connector: how it is called (type, URI, access mode, timeout, retries), which
 * sections of the input context it receives, and how its answer is treated.
 */
public interface Connector {

	Long getId();

	/** '0' internal, '1' remote, '2' local (see ConnectorType). */
	Character getType();

	String getUri();

	Integer getAPKAccessMode();

	String getAuthenticationData();

	Boolean getEntryParameterWho();

	Boolean getEntryParameterWhere();

	Boolean getEntryParameterWhen();

	Boolean getEntryParameterWhat();

	Boolean getEntryParameterMobileAppearance();

	String getEntryParameterFree();

	Character getActionEntryParameter();

	void setActionEntryParameter(Character actionEntryParameter);

	/** See ReturnType. */
	Character getReturnType();

	Long getSuccessfulReturnCode();

	/** See TreatmentSuccess. */
	Character getTreatmentSuccess();

	String getSuccessfulMessage();

	/** See TreatmentError. */
	Character getTreatmentError();

	String getErrorMessage();

	String getDefaultReturnError();

	/** See CallErrorHandling. */
	Character getCallErrorHandling();

	String getCallErrorMessage();

	Integer getTimeout();

	Integer getRetryNumber();

	/** See TimeoutHandlingError. */
	Character getTimeoutHandlingError();

	String getTimeoutErrorMessage();

	Boolean isHashTokenParsingEnable();

	boolean isUseAuthorizationCode();

	void setUseAuthorizationCode(boolean useAuthorizationCode);
}
