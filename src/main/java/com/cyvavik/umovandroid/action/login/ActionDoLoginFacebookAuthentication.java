/*
 * Starts a Facebook SDK login for a workspace. On success it stores the access token in the shared
 * Facebook service and runs the sign-up-or-login action with signup false. An empty workspace
 * stops here with a message and an undo instead.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.service.FacebookService;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.Arrays;

public class ActionDoLoginFacebookAuthentication extends LinkedAction {
	private CallbackManager callbackManager;
	private FacebookService facebookService;
	private String workspace;

	public ActionDoLoginFacebookAuthentication(Activity instance, String workspace) {
		super(instance, true);
		this.workspace = workspace;
		this.facebookService = FacebookService.getInstance();
	}

	@Override
	public void doAction() {
		if (TextUtils.isEmpty(workspace)) {
			showMessageAndGoBackToLogin(LanguageService.getValue(getActivity(), "message.workspaceMustBeFill"));
			getResult().setUndo(true);
		} else {
			doLoginFacebook();
		}
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void saveStateForRestore() {

	}

	/**
	 * A new callback manager is created for each login and handed to the shared Facebook service.
	 * Registration happens before logInWithReadPermissions so that the login result reaches
	 * onFacebookCallback. Only the email and public profile read permissions are requested.
	 */
	private void doLoginFacebook() {
		callbackManager = CallbackManager.Factory.create();

		LoginManager manager = LoginManager.getInstance();
		manager.registerCallback(callbackManager, onFacebookCallback());
		facebookService.setCallbackManager(callbackManager);
		manager.logInWithReadPermissions(getActivity(), Arrays.asList("email", "public_profile"));
	}

	private FacebookCallback<LoginResult> onFacebookCallback() {
		return new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				handleLoginResult(loginResult);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException exception) {
			}

			public void handleLoginResult(LoginResult result) {
				// Only a present, unexpired token continues the flow; a missing or expired token
				// leaves everything untouched.
				if (result.getAccessToken() == null || result.getAccessToken().isExpired()) {
				} else {
					facebookService.setAccessToken(result.getAccessToken());
					// This callback fires after the Facebook login screen returns, outside
					// doAction, so the follow-up action is executed directly rather than set as
					// the result's next action.
					new ActionDoLoginFacebookSignUpOrLogIn(getActivity(), workspace, false).execute(true);
				}
			}
		};
	}

	private void showMessageAndGoBackToLogin(String message) {
		getResult().setMessage(message);
	}
}
