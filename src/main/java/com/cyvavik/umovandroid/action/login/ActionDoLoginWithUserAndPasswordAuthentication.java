/*
 * Authenticates with workspace, user and password, choosing between an online call to the auth
 * service and an offline check against the stored agent's password. Each online branch hands the
 * auth response to ActionDoLoginWithAuthResponse as the next action. The offline path either goes
 * straight to the post-login action or first offers to sync when the data service suggests it. The
 * class also acts as the sync listener: when notified, it saves the current agent as a real user
 * with the entered credentials.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.DataService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.type.LoginType;

import me.zenromex.auth.client.model.LoginResponse;

public class ActionDoLoginWithUserAndPasswordAuthentication extends LinkedAction implements ActionDoLoginWithSync.LoginWithSyncListener {
	
	private Login login;
	/**
	 * These services are created once in the constructor and shared by the online and offline
	 * paths.
	 */
	private SystemParametersService systemParametersService;
	private AuthService authService;
	private AgentService agentService;
	
	public ActionDoLoginWithUserAndPasswordAuthentication(Activity activity, Login login) {
		super(activity);
		this.login = login;
		this.systemParametersService = new SystemParametersService(getActivity());
		this.authService = new AuthService(getActivity());
		this.agentService = new AgentService(getActivity());
	}
	
	@Override
	public void doAction() {
		if (allFieldsAreFilled()) {
			LoginService loginService = new LoginService(getActivity());
			
			if (login.getLoginType() == null)  {
				login.setLoginType(LoginType.USER_WORKSPACE_PASSWORD);
			}
			
			// Online authentication comes first whenever the login service requires it.
			if (loginService.mustLoginBeOnline(login) || !isPasswordSaved()) {
				doOnlineAuthentication();
			} else {
				// Even when offline login is allowed, a first-day-of-operation sync requirement
				// forces the online path.
				if (systemParametersService.mustSyncOnFirstDayOperation(login)) {
					doOnlineAuthentication();
				} else {
					executeAuthenticationTypeByConfig();
				}
			}
		} else {
			getResult().setMessage(LanguageService.getValue(getActivity(), "message.allFieldsMustBeFilled"));
			getResult().setUndo(true);
		}
	}
	
	@Override
	public void undoAction() {
		
	}
	
	@Override
	public void saveStateForRestore() {
		
	}
	
	@Override
	public void onSuccessfulLoginWithSync() {
		AgentService agentService = new AgentService(getActivity());
		Agent agent = agentService.getCurrentAgent();
		
		// The agent is saved under the name user.workspace; user "u1" and workspace "ws" give
		// "u1.ws".
		agentService.setAgentAsRealUser(agent, login.getUser() + "." + login.getWorkspace(), login.getPassword());
	}
	
	private boolean allFieldsAreFilled() {
		return !TextUtils.isEmpty(login.getWorkspace())
			&& !TextUtils.isEmpty(login.getUser())
			&& !TextUtils.isEmpty(login.getPassword());
	}
	
	private void doOnlineAuthentication() {
		LoginResponse response;
		
		// The login is marked as forced online before it is handed on, and this class is
		// registered as the sync listener.
		login.setForceOnlineLogin(true);
		response = authService.loginUmovme(login.getWorkspace(), login.getUser(), login.getPassword());
		getResult().setNextAction(new ActionDoLoginWithAuthResponse(getActivity(), login, response, this));
	}
	
	public void doOfflineAuthentication() {
		Agent agent;
		
		agent = agentService.getCurrentAgent();
		
		// A wrong offline password does not fail the login; it falls back to online
		// authentication.
		if (isCorrectPassword(agent)) {
			// In that environment the sync suggestion is skipped and login continues at once.
			if (agentService.isPlimorLogisticaEnvironment()) {
				continueFlow(agent);
			} else {
				DataService dataService;
				DataResult<Void> suggestion;
				
				dataService = new DataService(getActivity());
				suggestion = dataService.mustShowSuggestionToSyncOnLogin();
				
				// An OK result means a suggestion should be shown; confirming switches to online
				// authentication, and declining continues offline with the same agent.
				if (suggestion.isOk()) {
					getResult().setMessage(new ActionMessage(null, suggestion.getMessage(), ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
						
						@Override
						public void onMessageDismissed(boolean confirmed) {
							if (confirmed) {
								doOnlineAuthentication();
							} else {
								continueFlow(agent);
							}
						}
					}));
				} else {
					continueFlow(agent);
				}
			}
		} else {
			doOnlineAuthentication();
		}
	}
	
	public void executeAuthenticationTypeByConfig() {
		SystemParameters systemParameters = systemParametersService.getSystemParameters();

		// The configured authentication type picks the path; a value matching none of the three
		// constants sets no next action and no undo.
		if (systemParameters.getAuthenticationTypes() == SystemParameters.sentinelValue) {
			doOfflineAuthentication();
		} else if(systemParameters.getAuthenticationTypes() == SystemParameters.firstModeCode){
			LoginResponse response;
			
			response = authService.loginUmovme(login.getWorkspace(), login.getUser(), login.getPassword());
			// This branch authenticates online without setting force-online and without passing
			// this class as the sync listener.
			getResult().setNextAction(new ActionDoLoginWithAuthResponse(getActivity(), login, response));
		} else if(systemParameters.getAuthenticationTypes() == SystemParameters.secondModeCode){
			doOnlineAuthentication();
		} 
	}
	
	private boolean isPasswordSaved() {
		return !TextUtils.isEmpty(login.getPassword());
	}
	
	private boolean isCorrectPassword(Agent agent) {
		// Plain equality with the password stored on the current agent decides the offline login.
		if (agent.getPassword().equals(login.getPassword())) {
			return true;
		}
		
		return false;
	}
	
	private void continueFlow(Agent agent) {
		// False marks a login completed without sync.
		getResult().setNextAction(new ActionAfterLoginSuccessful(getActivity(), agent, false, login.getLoginType()));
	}
}
