/*
 * Wraps the authentication client so the app can log in, sign up, recover or change passwords,
 * bind a Facebook account, run two-step SMS login and get module authorization codes. Each request
 * builds a new client through createClient, which reads the auth server URL from the stored
 * settings and targets the mobile module. Most requests also pass the current language from
 * getLocale. Request objects are filled here from plain arguments and the client's response is
 * returned as is, so callers judge success themselves, for example with isSuccessfulResponse. No
 * client, request or response is kept between calls.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.model.SettingsProperties;

import me.zenromex.auth.client.AuthenticationClient;
import me.zenromex.auth.client.AuthenticationClientImpl;
import me.zenromex.auth.client.XmlEntityBuilderXStream;
import me.zenromex.auth.client.model.Agent;
import me.zenromex.auth.client.model.AuthResponse;
import me.zenromex.auth.client.model.ChangePasswordRequest;
import me.zenromex.auth.client.model.ChangePasswordResponse;
import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.model.PasswordRecoverRequest;
import me.zenromex.auth.client.model.PasswordRecoverResponse;
import me.zenromex.auth.client.model.SignUpResponse;
import me.zenromex.auth.client.model.SocialLoginResponse;
import me.zenromex.auth.client.model.TwoFactorRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserResponse;
import me.zenromex.auth.client.model.VerificationCodeRecoverRequest;
import me.zenromex.auth.client.model.VerificationCodeRecoverResponse;
import me.zenromex.auth.client.types.AuthenticationType;
import me.zenromex.auth.client.types.ModuleType;

public class AuthService extends Service {

	public AuthService(Context context) {
		super(context);
	}
	
	/**
	 * Success is decided by the client, not here, so callers keep one rule for every response
	 * type.
	 */
	public boolean isSuccessfulResponse(AuthResponse response) {
		AuthenticationClient client = createClient();
		return client.successfulResponse(response);
	}
	
	/**
	 * The social type is always FACEBOOK; binding and unbinding another network would need another
	 * type here.
	 */
	public SocialLoginResponse bindUserFacebookAccount(String facebookEmail, String facebookId) {
		AuthenticationClient client = createClient();
		return client.bindUserSocialAccount(facebookEmail, facebookId, AuthenticationType.FACEBOOK, getLocale());
	}
	
	public SocialLoginResponse unbindUserFacebookAccount(String facebookEmail) {
		AuthenticationClient client = createClient();
		return client.unbindUserSocialAccount(facebookEmail, AuthenticationType.FACEBOOK, getLocale());
	}
	
	public LoginResponse loginUmovme(String umovmeUrl, String login, String password) {
		AuthenticationClient client = createClient();
		return client.loginUmovme(umovmeUrl, login, password, getLocale());
	}
	
	public LoginResponse loginFacebook(String umovmeUrl, String facebookId) {
		AuthenticationClient client = createClient();
		return client.loginFacebook(umovmeUrl, facebookId, getLocale());
	}

	/**
	 * Only domain and login are set; the server is expected to send the recovery code that
	 * resetPassword later consumes.
	 */
	public PasswordRecoverResponse forgotPassword(String domain, String login){
		PasswordRecoverRequest passwordRecoveryRequest = new PasswordRecoverRequest();
		passwordRecoveryRequest.setDomain(domain);
		passwordRecoveryRequest.setLogin(login);
		AuthenticationClient client = createClient();
		return client.forgotPassword(passwordRecoveryRequest, getLocale());
	}

	/**
	 * The email is sent as the login, and the code from forgotPassword authorizes the change. Both
	 * password values are passed untouched, so any matching or ciphering happens before this call.
	 */
	public VerificationCodeRecoverResponse resetPassword(String domain, String email, String code, String password_cyphered, String password_confirmation) {
		VerificationCodeRecoverRequest verificationCodeRecoverRequest = new VerificationCodeRecoverRequest();
		verificationCodeRecoverRequest.setLogin(email);
		verificationCodeRecoverRequest.setDomain(domain);
		verificationCodeRecoverRequest.setCode(code);
		verificationCodeRecoverRequest.setNewPassword(password_cyphered);
		verificationCodeRecoverRequest.setConfirmPassword(password_confirmation);
		AuthenticationClient client = createClient();
		return client.changePasswordByVerificationCode(verificationCodeRecoverRequest, getLocale());
	}

	public SignUpResponse signUpWithFacebook(String domain, String login,
	        String password, String name, String email, String city, String state,
	        String facebookId, boolean activeSendNewsletter) {

		// The Agent carries the account data, while the Facebook id travels beside it as a
		// separate argument.
		Agent agent = createAgentOfUmovAuth(login, password, name, email,
		        city, state, activeSendNewsletter);
		
		AuthenticationClient client = createClient();
	    return client.signUpWithFacebook(domain, agent, facebookId, getLocale());
    }

	private Agent createAgentOfUmovAuth(String login, String password,
            String name, String email, String city, String state, boolean activeSendNewsletter) {
	    
	    Agent agent = new Agent();
	    agent.setEmail(email);
	    agent.setName(name);
	    agent.setLogin(login);
	    agent.setPassword(password);
	    agent.setCity(city);
	    agent.setState(state);
	    agent.setRememberPassword(activeSendNewsletter);
	    // The login doubles as the alternative identifier, so both fields always hold the same
	    // value.
	    agent.setAlternativeIdentifier(login);
	    return agent;
    }

	/**
	 * Settings are read again on every call, so a changed auth URL takes effect on the next
	 * request without restarting the service.
	 */
	private AuthenticationClient createClient() {
		Context context = getContext();
		SettingsPropertiesService settingsPropertiesService = new SettingsPropertiesService(context);
		SettingsProperties settingsProperties = settingsPropertiesService.getSettingsProperties();
		return new AuthenticationClientImpl(new XmlEntityBuilderXStream(), 
				settingsProperties.getUrlUMovAuth(), ModuleType.MOBILE);
	}

	/**
	 * The locale comes from the shared LanguageService, so responses follow the language the user
	 * currently has selected.
	 */
	private String getLocale() {
		LanguageService languageService = getServiceProvider().getService(LanguageService.class);
		return languageService.getCurrentLocale();
	}

	public SignUpResponse signUpGuestUser(String umovmeUrl) {
		AuthenticationClient client = createClient();
		return client.signUpGuestUser(umovmeUrl, getLocale());
	}

	/**
	 * Only name, login and password are set on the Agent; the URL and the Agent are wrapped
	 * together into the guest upgrade request.
	 */
	public UpgradeGuestUserResponse updateAgentProfile(String umovmeUrl, String name, String login, String password) {
		Agent agent = new Agent();
		agent.setName(name);
		agent.setLogin(login);
		agent.setPassword(password);
		UpgradeGuestUserRequest upgradeGuestUserRequest = new UpgradeGuestUserRequest(umovmeUrl, agent);
		AuthenticationClient client = createClient();
		return client.upgradeGuestUser(upgradeGuestUserRequest, getLocale());
	}

	public ChangePasswordResponse updateAgentPassword(ChangePasswordRequest changePasswordRequest) {
		AuthenticationClient client = createClient();
		return client.changePassword(changePasswordRequest, getLocale());
	}
	
	
	/**
	 * Method to get the authorization for a specific module type.
	 *
	 * @param customerDomain the customer domain
	 * @param moduleType the module type
	 * @return login response
	 */
	public LoginResponse getAuthorizationCodeByModuleType(
			String customerDomain, 
			ModuleType moduleType) {
		// Equality checks run on moduleType, so a null argument throws a NullPointerException
		// instead of returning null.
		if(moduleType.equals(ModuleType.PAYMENT))
			return getAuthorizationCodeForPaymentModule(customerDomain);
		else if(moduleType.equals(ModuleType.WEB_ROUTER))
			return getAuthorizationCodeForWebRouterModule(customerDomain);
		else if(moduleType.equals(ModuleType.MANAGEMENT_PANEL))
			return getAuthorizationCodeForManagementPanelModule(customerDomain);
		else if(moduleType.equals(ModuleType.PROXY_CONNECTOR))
			return getAuthorizationCodeForProxyConnector(customerDomain);
		
		// Any other module type, such as MOBILE or SERVICES, gets null here, so callers must
		// handle a null response.
		return null;
	}


	/**
	 * Method to get the authorization for payment module
	 */
	public LoginResponse getAuthorizationCodeForPaymentModule(String customerDomain) {
		AuthenticationClient client = createClient();
		return client.getAuthorizationCode(ModuleType.PAYMENT, customerDomain, getLocale());
	}


	/**
	 * Method to get the authorization for WebRouter module
	 */
	public LoginResponse getAuthorizationCodeForWebRouterModule(String customerDomain) {
		AuthenticationClient client = createClient();
		return client.getAuthorizationCode(ModuleType.WEB_ROUTER, customerDomain, getLocale());
	}

	/**
	 * Method to get the authorization for Management Panel module
	 */
	public LoginResponse getAuthorizationCodeForManagementPanelModule(String customerDomain) {
		AuthenticationClient client = createClient();
		return client.getAuthorizationCode(ModuleType.MANAGEMENT_PANEL, customerDomain, getLocale());
	}

	/**
	 * Method to get the authorization for ProxyConnector module
	 */
	public LoginResponse getAuthorizationCodeForProxyConnector(String customerDomain) {
		AuthenticationClient client = createClient();
		return client.getAuthorizationCode(ModuleType.PROXY_CONNECTOR, customerDomain, getLocale());
	}	
	
	
	/**
	 * Get the authorization for business.
	 * 
	 * @param customerUrl
	 *            The customer URL.
	 * 
	 * @return The Login response.
	 */
	public LoginResponse getAuthorizationCodeForBusiness(String customerUrl) {
		// Business authorization uses the SERVICES module with a customer URL rather than a
		// domain.
		AuthenticationClient client = createClient();
		return client.getAuthorizationCode(ModuleType.SERVICES, customerUrl,
				getLocale());
	}	
	
	/**
	 * Authorize the code for business.
	 * 
	 * @param customerUrl
	 *            The customer URL.
	 * 
	 * @return The Login response.
	 */
	public LoginResponse authorizeCodeForBusiness(String customerUrl) {
		// Same module and URL as getAuthorizationCodeForBusiness, but it calls the client's
		// authorizeCode instead of asking for a new code.
		AuthenticationClient client = createClient();
		return client.authorizeCode(ModuleType.SERVICES, customerUrl,
				getLocale());
	}

	public LoginResponse executeSMSAuthenticationFirstStep(String customerDomain, String login){
		// The first step sends a null verification code; the server only starts the SMS challenge.
		return createClient().loginFirstStep(createTwoFactorRequest(customerDomain, login, null), getLocale());
	}

	public LoginResponse executeSMSAuthenticationSecondStep(String customerDomain, String login, String verificationCode){
		// The second step repeats domain and login and adds the code the user received by SMS.
		return createClient().loginSecondStep(createTwoFactorRequest(customerDomain, login, verificationCode), getLocale());
	}

	private TwoFactorRequest createTwoFactorRequest(String customerDomain, String login, String verificationCode){
		TwoFactorRequest request = new TwoFactorRequest();
		request.setDomain(customerDomain);
		request.setLogin(login);
		request.setVerificationCode(verificationCode);
		// The module is sent as the MOBILE value string, matching the module the client itself was
		// built for.
		request.setModule(ModuleType.MOBILE.getValue());
		return request;
	}
}
