/*
 * Answers login-flow questions and builds Login objects from the login settings, the current
 * agent, mobile parameters and the verbas counter. Decisions such as mustSkipLoginScreen and
 * mustLoginBeOnline combine these sources with plain boolean logic. The isLoggedIn checks rely on
 * isFirstLogin being false, which means a stored agent exists. Login objects come from the
 * settings defaults, from the stored agent, or from an NFC intent that isNFCLoginValid then
 * checks. After a successful login, onLoginSuccess marks the agent as logged in, records history
 * and starts background services, and getChangePasswordIntent decides whether a forced password
 * change comes next.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.text.TextUtils;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.component.input.NFCReader;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.LoginNFCData;
import com.cyvavik.umovandroid.model.LoginSettings;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.view.ActivityChangePasswordNew;

import org.apache.commons.lang3.StringUtils;

public class LoginService extends Service {

	public LoginService(Context context) {
		super(context);
	}
	
	public LoginSettings getLoginSettings() {
		return getServiceProvider().getService(SettingsPropertiesService.class).getSettingsProperties().getLoginSettings();
	}
	
	public boolean isLoginScreenAvailable() {
		return !getLoginSettings().getNotShowLoginScreen();
	}
	
	/**
	 * Two-phase SMS is needed when the settings turn it on, or when the stored agent already
	 * logged in with an SMS type, even if the setting is off.
	 */
	public boolean mustUseTwoPhasesSMSAuthentication() {
		boolean twoStepsSMSAuthentication = getLoginSettings().getTwoStepsSMSAuthentication();
		return twoStepsSMSAuthentication || isLoggedInWithSMS();
	}
	
	public boolean wasUserManuallyLoggedOut() {
		return getServiceProvider().getService(MobileParametersService.class).getMobileParameters().isUserLoggedOut();
	}
	
	/**
	 * A login counts as the first one when there is no stored agent, or when that agent has
	 * neither a login nor a token. Either value being non-empty means the agent has logged in
	 * before.
	 */
	public boolean isFirstLogin() {
		Agent currentAgent = getServiceProvider().getService(AgentService.class).getCurrentAgent();
		return currentAgent == null || (TextUtils.isEmpty(currentAgent.getLogin()) && TextUtils.isEmpty(currentAgent.getToken()));
	}
	
	/**
	 * Any one of four conditions forces an online login: the Login itself demands it, mobile
	 * parameters flag the next login as online, no earlier login exists, or the verbas counter is
	 * below 1.
	 */
	public boolean mustLoginBeOnline(Login login) {
		boolean loginNeedsToBeOnline = getServiceProvider().getService(MobileParametersService.class).getMobileParameters().isNextLoginNeedsToBeOnline();		
		boolean firstLogin = isFirstLogin();		
		boolean noVerbas = SyncCounterAndVerbasService.getInstance(getContext()).getVerbas() < 1;
		
		return login.mustForceOnlineLogin() || loginNeedsToBeOnline || firstLogin || noVerbas;
	}
	
	public Login createLoginForVisitor(String workspace) {		
		Login login = new Login();
		login.setWorkspace(workspace);
		login.setLoginType(LoginType.VISITOR);
		return login;
	}
	
	public Login createLoginForVisitor() {		
		String workspace = getLoginSettings().getDefaultEnvironmentValue();
		return createLoginForVisitor(workspace);
	}
	
	/**
	 * Starts from the visitor login, so the workspace is the default environment value, and then
	 * only replaces the type with AUTOMATIC.
	 */
	public Login createLoginForAutomaticAuthentication() {
		Login login = createLoginForVisitor();
		login.setLoginType(LoginType.AUTOMATIC);		
		return login;
	}
	
	/**
	 * isFirstLogin is true whenever the agent is null, so getCurrentAgent below is only reached
	 * when an agent exists. The SMS and Facebook checks share this guard and return false on a
	 * first login.
	 */
	public boolean isLoggedInAsVisitor() {
		boolean loggedInAsVisitor = false;
		if (!isFirstLogin()) {
			loggedInAsVisitor = getServiceProvider().getService(AgentService.class).getCurrentAgent().getLoginType() == LoginType.VISITOR;
		}
		return loggedInAsVisitor;
	}
	
	/**
	 * Uses the login type's own isAuthenticatedWithSMS flag, so every SMS-authenticated type
	 * counts, not one enum value.
	 */
	public boolean isLoggedInWithSMS() {
		boolean loggedInWithSMS = false;
		if (!isFirstLogin()) {
			loggedInWithSMS = getServiceProvider().getService(AgentService.class).getCurrentAgent().getLoginType().isAuthenticatedWithSMS();
		}
		return loggedInWithSMS;
	}
	
	public boolean isLoggedInWithFacebook() {
		boolean loggedInWithFacebook = false;
		if (!isFirstLogin()) {
			loggedInWithFacebook = getServiceProvider().getService(AgentService.class).getCurrentAgent().getLoginType() == LoginType.FACEBOOK;
		}
		return loggedInWithFacebook;
	}
	
	/**
	 * Example: an agent with a memorized password, not a first login, not logged out and with 3
	 * verbas makes enoughVerbas true, so the screen is skipped even when the settings would show
	 * it.
	 */
	public boolean mustSkipLoginScreen() {
		Agent currentAgent = getServiceProvider().getService(AgentService.class).getCurrentAgent();
		LoginSettings loginSettings = getLoginSettings();
				
		boolean notShowLoginScreen = loginSettings.getNotShowLoginScreen();
		boolean loggedInWithSMS = isLoggedInWithSMS();
		boolean rememberPassword = currentAgent.isMemorizePassword();
		boolean manuallyLoggedOut = wasUserManuallyLoggedOut();
		// Skip only when the credentials are kept (SMS or memorized password), it is not the first login,
		// the user did not log out manually and there are verbas left
		boolean enoughVerbas = !((!loggedInWithSMS && !rememberPassword) || isFirstLogin() || manuallyLoggedOut || SyncCounterAndVerbasService.getInstance(getContext()).getVerbas() < 1);
		
		return notShowLoginScreen || enoughVerbas || mustHideLoginScreenWhenThereAreLoginDataFromAnotherAppAndUsesSMSAuthentication();
	}
	
	/**
	 * Reads the flag that createLogin stores on the settings during a first login.
	 */
	private boolean mustHideLoginScreenWhenThereAreLoginDataFromAnotherAppAndUsesSMSAuthentication() {
		LoginSettings loginSettings = getLoginSettings();
		
		boolean thereAreLoginDataFromAnotherApp = loginSettings.isThereAreLoginDataFromAnotherApp();
		return thereAreLoginDataFromAnotherApp && loginSettings.getTwoStepsSMSAuthentication();
	}
	
	/**
	 * Both values must be non-empty. One of them alone does not count.
	 */
	private boolean thereAreLoginDataFromAnotherApp(String workspace, String user) {
		return !TextUtils.isEmpty(workspace) && !TextUtils.isEmpty(user);
	}
	
	/**
	 * On a first login, the caller's workspace is used only when it is non-empty, the user is
	 * taken as given and the password always comes from the settings. On later logins every value
	 * is copied from the stored agent and both arguments are ignored.
	 */
	public Login createLogin(String workspace, String user) {
		Login login = new Login();
		
		if (isFirstLogin()) {
			boolean thereAreLoginDataFromAnotherApp = thereAreLoginDataFromAnotherApp(workspace, user);
			LoginSettings loginSettings = getLoginSettings();
			// Recorded before the workspace is swapped for the default, so a default workspace
			// never counts as data from another app.
			loginSettings.setThereAreLoginDataFromAnotherApp(thereAreLoginDataFromAnotherApp);
			
			String defaultWorkspace = loginSettings.getDefaultEnvironmentValue();
			String defaultPassword = loginSettings.getDefaultPasswordValue();
			
			if (TextUtils.isEmpty(workspace)) { 
				workspace = defaultWorkspace;
			}
			
			login.setWorkspace(workspace);
			
			login.setUser(user);
			
			login.setPassword(defaultPassword);
			login.setFirstLogin(true);			
		} else {
			Agent currentAgent = getServiceProvider().getService(AgentService.class).getCurrentAgent();
			// getLoginAndWorkspace holds the user at index 0 and the workspace at index 1.
			login.setWorkspace(currentAgent.getLoginAndWorkspace()[1]);
			login.setUser(currentAgent.getLoginAndWorkspace()[0]);
			login.setPassword(currentAgent.getPassword());
			login.setLoginType(currentAgent.getLoginType());
			login.setName(currentAgent.getName());			
			login.setFirstLogin(false);
		}
		
		return login;
	}
	
	public boolean shouldEnableNFCOnLogin() {
		LoginSettings loginSettings = getLoginSettings();
		return loginSettings.getReadLoginDataFromNFC();
	}
	
	/**
	 * Returns null when the intent is null, when its action is not NDEF discovered, or when the
	 * tag's JSON gives no LoginNFCData.
	 */
	public Login createLoginFromNFCIntent(Intent intent) {
		Login login = null;
		
		if (intent != null && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			NFCReader nfcReader = new NFCReader();
			
			String json = nfcReader.readJson(tag, intent.getType());
			LoginNFCData loginNFCData = LoginNFCData.fromJson(json);
			if (loginNFCData != null) {
				login = new Login(loginNFCData);
			}
		}
		
		return login;
	}
	
	/**
	 * User and workspace are required. An empty password passes only when the settings enable
	 * two-step SMS for NFC. For example, user "a", workspace "w" and password "" is valid only
	 * with that setting on.
	 */
	public boolean isNFCLoginValid(Login login) {
		LoginSettings loginSettings = getLoginSettings();
		boolean isTwoStepsSMSAuthenticationWhenUsingNFC = loginSettings.getTwoStepsSMSAuthenticationWhenUsingNFC();
		
		return login != null && 
				!StringUtils.isEmpty(login.getUser()) && 
				!StringUtils.isEmpty(login.getWorkspace()) &&
				(!StringUtils.isEmpty(login.getPassword()) || isTwoStepsSMSAuthenticationWhenUsingNFC);
	}
	
	/**
	 * A null loginType leaves the agent's stored type alone and skips the update. Every other step
	 * runs in all cases.
	 */
	public void onLoginSuccess(Agent agent, LoginType loginType, boolean showMessageOnCreateServiceUMovMe) {
		AgentService.setAgentLogged(true);
		
		if (loginType != null) {
			agent.setLoginType(loginType);
			new AgentService(getContext()).update(agent);
		}
		
		TaskExecutionManager.getInstance().setCurrentAgent(agent);
		
		// Clearing this flag stops wasUserManuallyLoggedOut from blocking mustSkipLoginScreen on
		// the next start.
		new MobileParametersService(getContext()).updateUserLoggedOut(false);
				
		new InfoHistoricalService(getContext()).createInfoHistoricalWhenDoLogin();
		
		FenviLixService fenviLixService = FenviLixService.getInstance(getContext());
		fenviLixService.enableFenviLix();
		
		UMovApplication uMovApplication = UMovApplication.getInstance();
		uMovApplication.manageUMovMeServices(showMessageOnCreateServiceUMovMe);
	}
	
	/**
	 * Returns null unless the system parameters require a password change. Otherwise it returns an
	 * intent that keeps the change screen out of the back stack and sets
	 * isForcedToLogoffIfCanceled to true.
	 */
	public Intent getChangePasswordIntent() {
		boolean needsToChangePassword = new SystemParametersService(getContext()).getSystemParameters().isChangePassword();
		if (needsToChangePassword) {
			Intent intentChangePassword = new Intent(getContext(), ActivityChangePasswordNew.class);
			intentChangePassword.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intentChangePassword.putExtra("isForcedToLogoffIfCanceled", true);
			return intentChangePassword;
		}
		
		return null;
	}

}
