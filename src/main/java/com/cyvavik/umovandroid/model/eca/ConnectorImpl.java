/*
 * Mutable configuration bean implementing the imported Connector interface. It describes how a
 * connector is reached, which entry parameters go with a call, which return code counts as
 * success, how success, errors, call failures and timeouts are treated, and how received data is
 * encoded. Callers fill it field by field after the empty constructor, and no method validates or
 * relates one field to another. Most fields are boxed and start as null. Four entry-parameter
 * getters and isHashTokenParsingEnable turn null into false, while actionEntryParameter starts at
 * '0' and useAuthorizationCode at false.
 */
package com.cyvavik.umovandroid.model.eca;

import br.com.alrorel.umov.eca.connector.Connector;

public class ConnectorImpl implements Connector {
	private Long id;
	private String description;
	private Character type;
	private String installationUrl;
	private Integer apkAccessMode;
	private String uri;
	private String authenticationData;
	
	/**
	 * Boxed flags that may hold null. Their getters below hide that by returning false.
	 */
	private Boolean entryParameterWho;
	private Boolean entryParameterWhere;
	private Boolean entryParameterWhen;
	private Boolean entryParameterWhat;
	/**
	 * Unlike the four flags above, its getter returns the stored value unchanged, so it can return
	 * null.
	 */
	private Boolean entryParameterMobileAppearance;
	private String entryParameterFree;
	/**
	 * Starts at the character '0' rather than null, so its getter returns a value even if never
	 * set. setActionEntryParameter(null) still makes it null.
	 */
	private Character actionEntryParameter = '0';
	/**
	 * Primitive, so it defaults to false and can never be null, unlike the boxed flags.
	 */
	private boolean useAuthorizationCode;
	/**
	 * The Character fields from here on are bare codes. Nothing in this class maps them to
	 * behaviour, so their meaning depends on the code that reads them.
	 */
	private Character returnType;
	private Long successfulReturnCode;
	private Character treatmentSuccess;
	private String successfulMessage;
	private Character treatmentError;
	private String errorMessage;
	private String defaultReturnError;
	private Character callErrorHandling;
	private String callErrorMessage;
	/**
	 * Boxed with no default. Unboxing getTimeout() or getRetryNumber() on a connector that never
	 * had them set throws NullPointerException.
	 */
	private Integer timeout;
	private Integer retryNumber;
	private Character timeoutHandlingError;
	private String timeoutErrorMessage;
	private Boolean hashTokenParsingEnable;
	private String dataReceivedEncoding;

	/**
	 * Does nothing, so every field keeps its declared initial value.
	 */
	public ConnectorImpl() {
		
	}
	public void setId(Long id){
		this.id = id;
	}
	public Long getId()	{
		return this.id;
	}
	public void setDescription(String description){
		this.description = description;
	}
	public String getDescription()	{
		return this.description;
	}
	public void setType(Character type){
		this.type = type;
	}
	public Character getType() {
		return this.type;
	}
	public void setInstallationUrl(String installationUrl){
		this.installationUrl = installationUrl;
	}
	public String getInstallationUrl() {
		return this.installationUrl;
	}
	public void setUri(String uri){
		this.uri = uri;
	}
	public String getUri() {
		return this.uri;
	}
	public void setEntryParameterWho(Boolean entryParameterWho){
		this.entryParameterWho = entryParameterWho;
	}
	public Boolean getEntryParameterWho() {
		// Maps an unset flag to false. getEntryParameterWhere, getEntryParameterWhen,
		// getEntryParameterWhat and isHashTokenParsingEnable follow the same pattern, so their
		// results are never null.
		if (this.entryParameterWho == null)
			return false;
		return this.entryParameterWho;
	}
	public void setEntryParameterWhere(Boolean entryParameterWhere){
		this.entryParameterWhere = entryParameterWhere;
	}
	public Boolean getEntryParameterWhere() {
		if (this.entryParameterWhere == null)
			return false;
		return this.entryParameterWhere;
	}
	public void setEntryParameterWhen(Boolean entryParameterWhen){
		this.entryParameterWhen = entryParameterWhen;
	}
	public Boolean getEntryParameterWhen() {
		if (this.entryParameterWhen == null)
			return false;
		return this.entryParameterWhen;
	}
	public void setEntryParameterWhat(Boolean entryParameterWhat){
		this.entryParameterWhat = entryParameterWhat;
	}
	public Boolean getEntryParameterWhat() {
		if (this.entryParameterWhat == null)
			return false;
		return this.entryParameterWhat;
	}
	public void setEntryParameterFree(String entryParameterFree){
		this.entryParameterFree = entryParameterFree;
	}
	public String getEntryParameterFree() {
		return this.entryParameterFree;
	}
	public void setReturnType(Character returnType){
		this.returnType = returnType;
	}
	public Character getReturnType() {
		return this.returnType;
	}
	/**
	 * Stored as a boxed Long. A connector that never had it set returns null rather than 0.
	 */
	public void setSuccessfulReturnCode(Long successfulReturnCode){
		this.successfulReturnCode = successfulReturnCode;
	}
	public Long getSuccessfulReturnCode() {
		return this.successfulReturnCode;
	}
	public void setTreatmentSuccess(Character treatmentSuccess){
		this.treatmentSuccess = treatmentSuccess;
	}
	public Character getTreatmentSuccess() {
		return this.treatmentSuccess;
	}
	public void setSuccessfulMessage(String successfulMessage){
		this.successfulMessage = successfulMessage;
	}
	public String getSuccessfulMessage() {
		return this.successfulMessage;
	}
	public void setTreatmentError(Character treatmentError){
		this.treatmentError = treatmentError;
	}
	public Character getTreatmentError() {
		return this.treatmentError;
	}
	public void setErrorMessage(String errorMessage){
		this.errorMessage = errorMessage;
	}
	public String getErrorMessage() {
		return this.errorMessage;
	}
	public void setCallErrorHandling(Character callErrorHandling){
		this.callErrorHandling = callErrorHandling;
	}
	public Character getCallErrorHandling() {
		return this.callErrorHandling;
	}
	public void setCallErrorMessage(String callErrorMessage){
		this.callErrorMessage = callErrorMessage;	
	}
	public String getCallErrorMessage() {
		return this.callErrorMessage;
	}
	public void setTimeout(Integer timeout){
		this.timeout = timeout;
	}
	public Integer getTimeout() {
		return this.timeout;
	}
	public void setRetryNumber(Integer retryNumber){
		this.retryNumber = retryNumber;
	}
	
	public Integer getRetryNumber() {
		return this.retryNumber;
	}
	public void setTimeoutHandlingError(Character timeoutHandlingError){
		this.timeoutHandlingError = timeoutHandlingError;
	}
	
	public Character getTimeoutHandlingError() {
		return this.timeoutHandlingError;
	}
	
	public void setTimeoutErrorMessage(String timeoutErrorMessage){
		this.timeoutErrorMessage = timeoutErrorMessage;
	}
	public String getTimeoutErrorMessage() {
		return this.timeoutErrorMessage;
	}
	
	public String getDefaultReturnError() {
		return this.defaultReturnError;
	}
	public void setDefaultReturnError(String defaultReturnError){
		this.defaultReturnError = defaultReturnError;
	}
	
	public Character getActionEntryParameter() {
		return this.actionEntryParameter;
	}
	public void setActionEntryParameter(Character actionEntryParameter) {
		this.actionEntryParameter = actionEntryParameter;
	}
	/**
	 * Returns the raw field, so unboxing the result throws NullPointerException when the flag was
	 * never set.
	 */
	public Boolean getEntryParameterMobileAppearance() {
		return entryParameterMobileAppearance;
	}
	

	/**
	 * Returns null when never set, since the boxed field has no initial value.
	 */
	public Integer getAPKAccessMode() {
		return this.apkAccessMode;
	}

	public void setAPKAccessMode(Integer apkAccessMode) {
		this.apkAccessMode = apkAccessMode;
	}
	
	public void setEntryParameterMobileAppearance(Boolean entryParameterMobileAppearance) {
		this.entryParameterMobileAppearance = entryParameterMobileAppearance;
	}
	
	/**
	 * Uses the is prefix but returns a boxed Boolean. Null is turned into false, so callers can
	 * unbox it directly.
	 */
	public Boolean isHashTokenParsingEnable() {
		if (this.hashTokenParsingEnable == null)
			return false;
		return this.hashTokenParsingEnable;
	}
	public void setHashTokenParsingEnable(Boolean hashTokenParsingEnable) {
		this.hashTokenParsingEnable = hashTokenParsingEnable;
	}
	
	public String getAuthenticationData() {
		return this.authenticationData;
	}
	
	public void setAuthenticationData(String authenticationData) {
		this.authenticationData = authenticationData;
	}
	
	@Override
	public boolean isUseAuthorizationCode() {
		return this.useAuthorizationCode;
	}
	
	@Override
	public void setUseAuthorizationCode(boolean useAuthorizationCode) {
		this.useAuthorizationCode = useAuthorizationCode;
	}
	public String getDataReceivedEncoding() {
		return this.dataReceivedEncoding;
	}
	/**
	 * Stored unchanged and null until set. Nothing here checks that the string names a usable
	 * encoding.
	 */
	public void setDataReceivedEncoding(String dataReceivedEncoding) {
		this.dataReceivedEncoding = dataReceivedEncoding;
	}
	
}
