/*
 * Exchanges a Facebook access token for a login with the authentication service and chooses what
 * follows. On success it marks the current agent as linked to Facebook, records the login with the
 * tracker and moves on to the token-based Facebook login. A 404 leads to Facebook sign-up when the
 * current agent has no login yet. Other failures and any exception show a message whose dismissal
 * returns to the login or tour screen. Nothing happens when the Facebook service holds no access
 * token.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;
import android.text.TextUtils;

import com.tracking.login.LoginTracker;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionGoToLoginOrTour;
import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.ActionSignUpWithFacebook;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.sync.SyncOptions;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.FacebookService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.SyncOptionsService;

import me.zenromex.auth.client.model.LoginResponse;

public class ActionDoLoginFacebookSignUpOrLogIn extends LinkedAction implements ActionMessage.ActionMessageCallback {

	private LoginService loginService;
	private String workspace;
	private FacebookService facebookService;
	private AuthService authService;
	/**
	 * When true, the later login receives sync options for the default route; when false, it
	 * receives null options.
	 */
	private boolean signup;
	private SyncOptionsService syncOptionsService;

	public ActionDoLoginFacebookSignUpOrLogIn(Activity instance, String workspace, boolean signup) {
		super(instance);
		this.workspace = workspace;
		this.signup = signup;
		authService = new AuthService(instance);
		syncOptionsService = new SyncOptionsService(getActivity());
		loginService = new LoginService(getActivity());
		facebookService = FacebookService.getInstance();
	}

	@Override
	public void doAction() {
		try {
			AgentService agentService = new AgentService(getActivity());

			if (facebookService.getAccessToken() != null) {
				LoginResponse response = authenticatedInUMovAuth(workspace, facebookService.getAccessToken().getToken());

				if (authService.isSuccessfulResponse(response)) {
					Agent agent = agentService.getCurrentAgent();
					agent.setLinkedWithFacebook(true);

					// This flag is negated and passed as onlineLoginOnly, so an agent without a
					// stored login must log in online. For example, an empty login gives hasALogin
					// false and onlineLoginOnly true.
					boolean hasALogin = !TextUtils.isEmpty(agent.getLogin());
					LoginTracker.trackLogin(agent.getLogin());

					getResult().setNextAction(new ActionDoLoginWithFacebookUsingUMovAuthToken(getActivity(), getSyncOptions(), !hasALogin, workspace, getCurrentLogin(response), response.getConversationToken()));
				} else {
					// A 404 leads to sign-up only when the device's current agent has no login.
					// Otherwise creation is refused with a plain message, which carries no
					// dismissal callback, so it does not route back to the login screen.
					if (response.getStatus() == 404) {
						Agent currentAgent = agentService.getCurrentAgent();
						if (TextUtils.isEmpty(currentAgent.getLogin())) {
							signUp();
						} else {
							getResult().setMessage(getActivity().getString(R.string.userCreationDenied));
						}
					} else {
						showMessageAndGoBackToLogin(getActivity().getString(R.string.userCreationDenied));
						// The message and the undo are set together; onMessageDismissed later adds
						// the login or tour screen as the next action.
						getResult().setUndo(true);
					}
				}
			}
		} catch (Exception e) {
			// Any exception is printed, then handled like other failures: a message returns to
			// the login screen and the action is undone.
			e.printStackTrace();
			showMessageAndGoBackToLogin(getActivity().getString(R.string.userCreationDenied));
			getResult().setUndo(true);
		}
	}

	private SyncOptions getSyncOptions() {
		if (signup) {
			return syncOptionsService.createSyncOptionForReceiveDefaultRoute();
		} else {
			return null;
		}
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void saveStateForRestore() {

	}

	@Override
	public void onMessageDismissed(boolean confirmEvent) {
		backToLoginActivity();
	}

	private LoginResponse authenticatedInUMovAuth(String workspace, String fbToken) {
		return authService.loginFacebook(workspace, fbToken);
	}

	private void signUp() {
		getResult().setNextAction(new ActionSignUpWithFacebook(getActivity(), workspace));
	}

	private void showMessageAndGoBackToLogin(String message) {
		getResult().setMessage(new ActionMessage(null, message, this));
	}

	/**
	 * Builds a login with null for both createLogin arguments before going to the login or tour
	 * screen.
	 */
	private void backToLoginActivity() {
		Login login = loginService.createLogin(null, null);
		getResult().setNextAction(new ActionGoToLoginOrTour(getActivity(), login));
	}

	/**
	 * Appends a dot and the workspace to the login from the response; for example, login "user" in
	 * workspace "ws" gives "user.ws".
	 */
	private String getCurrentLogin(LoginResponse response) {
		StringBuilder formattedLogin = new StringBuilder(response.getLogin());
		formattedLogin.append('.').append(this.workspace);
		return formattedLogin.toString();
	}
}
