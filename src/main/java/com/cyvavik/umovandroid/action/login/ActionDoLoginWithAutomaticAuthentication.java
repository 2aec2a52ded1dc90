/*
 * Runs an automatic login by building a login from the login service and handing it to visitor
 * authentication. mustRetryAction returns true, and retryAction shows a confirmation: confirming
 * repeats the same step, and declining queues the exit action.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionExit;
import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionDoLoginWithAutomaticAuthentication extends LinkedAction {


	public ActionDoLoginWithAutomaticAuthentication(Activity instance) {
		super(instance);
	}

	@Override
	public void undoAction() {

	}

	@Override
	public boolean mustRetryAction() {
		return true;
	}

	@Override
	public void doAction() {
		doLoginAsVisitor();
	}

	@Override
	public void retryAction() {
		showRetryMessage();
	}

	@Override
	public void saveStateForRestore() {

	}

	private void doLoginAsVisitor() {
		LoginService loginService = new LoginService(getActivity());

		Login login = loginService.createLoginForAutomaticAuthentication();

		getResult().setNextAction(new ActionDoLoginWithVisitorAuthentication(getActivity(), login));
	}

	private void showRetryMessage() {

		String message = getActivity().getResources().getString(R.string.doLoginWithAutomaticAuthenticationRetryMessage);

		// The callback writes to this action's result. A confirm therefore sets visitor
		// authentication as the next action again, and a decline sets exit.
		ActionMessage actionMessage = new ActionMessage(null, message, ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
			@Override
			public void onMessageDismissed(boolean confirmEvent) {

				if (confirmEvent) {
					retryLogin();
				} else {
					exitApp();
				}

			}
		});

		getResult().setMessage(actionMessage);
	}

	private void retryLogin() {
		doLoginAsVisitor();
	}

	private void exitApp() {
		getResult().setNextAction(new ActionExit(getActivity()));
	}

}
