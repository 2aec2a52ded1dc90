/*
 * Login-related settings: login data from another app, Facebook authentication, two-step SMS
 * authentication with or without NFC, a forgot-password option, visitor login, reading login data
 * from NFC, hiding the login screen, and default password and environment values. The class only
 * stores these values; nothing here checks how they combine, so a caller can set conflicting
 * flags, such as hiding the login screen while also showing forgot password.
 */
package com.cyvavik.umovandroid.model;

public class LoginSettings {

	/**
	 * Every boolean starts false. Unlike in Login, both default strings start null rather than
	 * empty until set.
	 */
	private boolean thereAreLoginDataFromAnotherApp;
	private boolean authenticationByFacebook;
	private boolean twoStepsSMSAuthentication;
	private boolean showForgotPassword;
	private boolean canDoLoginAsVisitor;
	/**
	 * Null until set, so readers must handle a missing default password or environment.
	 */
	private String defaultPasswordValue;
	private String defaultEnvironmentValue;
	private boolean readLoginDataFromNFC;
	private boolean notShowLoginScreen;
	/**
	 * Kept apart from twoStepsSMSAuthentication, so the NFC path can turn SMS confirmation on or
	 * off on its own.
	 */
	private boolean twoStepsSMSAuthenticationWhenUsingNFC;

	public boolean getAuthenticationByFacebook() {
		return authenticationByFacebook;
	}

	public void setAuthenticationByFacebook(boolean authenticationByFacebook) {
		this.authenticationByFacebook = authenticationByFacebook;
	}

	public boolean getTwoStepsSMSAuthentication() {
		return twoStepsSMSAuthentication;
	}

	public void setTwoStepsSMSAuthentication(boolean twoStepsSMSAuthentication) {
		this.twoStepsSMSAuthentication = twoStepsSMSAuthentication;
	}

	/**
	 * This accessor uses a should prefix while the others use get or is, so search by field name
	 * when looking for accessors.
	 */
	public boolean shouldShowForgotPassword() {
		return showForgotPassword;
	}

	public void setShowForgotPassword(boolean showForgotPassword) {
		this.showForgotPassword = showForgotPassword;
	}

	public boolean getCanDoLoginAsVisitor() {
		return canDoLoginAsVisitor;
	}

	public void setCanDoLoginAsVisitor(boolean canDoLoginAsVisitor) {
		this.canDoLoginAsVisitor = canDoLoginAsVisitor;
	}

	public String getDefaultPasswordValue() {
		return defaultPasswordValue;
	}

	public void setDefaultPasswordValue(String defaultPasswordValue) {
		this.defaultPasswordValue = defaultPasswordValue;
	}

	public String getDefaultEnvironmentValue() {
		return defaultEnvironmentValue;
	}

	public void setDefaultEnvironmentValue(String defaultEnvironmentValue) {
		this.defaultEnvironmentValue = defaultEnvironmentValue;
	}

	public boolean getNotShowLoginScreen() {
		return notShowLoginScreen;
	}

	public void setNotShowLoginScreen(boolean notShowLoginScreen) {
		this.notShowLoginScreen = notShowLoginScreen;
	}

	public boolean getReadLoginDataFromNFC() {
		return readLoginDataFromNFC;
	}

	public void setReadLoginDataFromNFC(boolean readLoginDataFromNFC) {
		this.readLoginDataFromNFC = readLoginDataFromNFC;
	}

	public boolean getTwoStepsSMSAuthenticationWhenUsingNFC() {
		return twoStepsSMSAuthenticationWhenUsingNFC;
	}

	public void setTwoStepsSMSAuthenticationWhenUsingNFC(boolean twoStepsSMSAuthenticationWhenUsingNFC) {
		this.twoStepsSMSAuthenticationWhenUsingNFC = twoStepsSMSAuthenticationWhenUsingNFC;
	}

	public boolean isThereAreLoginDataFromAnotherApp() {
		return thereAreLoginDataFromAnotherApp;
	}

	public void setThereAreLoginDataFromAnotherApp(boolean thereAreLoginDataFromAnotherApp) {
		this.thereAreLoginDataFromAnotherApp = thereAreLoginDataFromAnotherApp;
	}

}
