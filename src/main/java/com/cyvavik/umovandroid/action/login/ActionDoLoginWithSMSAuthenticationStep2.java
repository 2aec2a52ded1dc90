/*
 * Second step of the two-factor login. The verification code is checked for emptiness and sent
 * with the login's workspace and user, and the auth response is passed to the next action, which
 * interprets it.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.LanguageService;

import me.zenromex.auth.client.model.LoginResponse;

/**
 * Second step of the two-factor login: sends the verification code the user received and goes on
 * with the auth response.
 */
public class ActionDoLoginWithSMSAuthenticationStep2 extends LinkedAction {

	private String verificationCode;
	private Login login;

	public ActionDoLoginWithSMSAuthenticationStep2(Activity activity, String verificationCode, Login login) {
		super(activity);
		this.verificationCode = verificationCode;
		this.login = login;
	}

	@Override
	public void doAction() {
		// A null or empty code sets the fill-all-fields message and marks the result for undo, and
		// no request is sent.
		if (TextUtils.isEmpty(verificationCode)) {
			getResult().setMessage(LanguageService.getValue(getActivity(), "message.allFieldsMustBeFilled"));
			getResult().setUndo(true);
			return;
		}

		// The code is trimmed before it is sent. The response is passed on unchanged, whatever its
		// outcome.
		LoginResponse response = new AuthService(getActivity()).executeSMSAuthenticationSecondStep(login.getWorkspace(), login.getUser(), verificationCode.trim());
		getResult().setNextAction(new ActionDoLoginWithAuthResponse(getActivity(), login, response));
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void saveStateForRestore() {

	}
}
