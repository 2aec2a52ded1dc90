/*
 * Runs the first step of SMS login once workspace and user are filled. On first login or after a
 * manual logout it asks the auth service to send a verification code and opens the code-input
 * screen. Otherwise it skips the SMS and logs in online through sync or offline with the stored
 * agent. The outcome is reported only through the action result, as a next action, an intent, or
 * an undo with a message.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.view.ActivityTwoPhasesSMSAuthenticationVerificationInput;

import me.zenromex.auth.client.model.LoginResponse;

public class ActionDoLoginWithSMSAuthenticationStep1 extends LinkedAction {
	
	private Login login;
	
	public ActionDoLoginWithSMSAuthenticationStep1(Activity activity, Login login) {
		super(activity);
		this.login = login;
	}
	
	@Override
	public void doAction() {
		if (isWorkspaceFilled()) {
			LoginService loginService = new LoginService(getActivity());
			
			// A type already set by the caller, such as the NFC SMS type, is kept; only a missing
			// one defaults to plain SMS.
			if (login.getLoginType() == null)  {
				login.setLoginType(LoginType.USER_WORKSPACE_SMS);
			}
		
			// A fresh code is requested only on first login or after a manual logout; every other
			// returning user bypasses the SMS step.
			if (loginService.isFirstLogin() || loginService.wasUserManuallyLoggedOut()) {
				requestSMS();
			}
			else {
				if (loginService.mustLoginBeOnline(login)) {
					doSyncLogin();
				}
				else {
					doOfflineLogin();
				}
			}
		}
		else {
			getResult().setMessage(LanguageService.getValue(getActivity(), "message.allFieldsMustBeFilled"));
			getResult().setUndo(true);
		}
	}
	
	private void requestSMS() {
		me.zenromex.auth.client.model.LoginResponse response;
		
		response = new AuthService(getActivity()).executeSMSAuthenticationFirstStep(login.getWorkspace(), login.getUser());
		
		if (response.isSuccess()) {
			// The response tells whether the code went out by e-mail, and that flag is passed on
			// to the input screen as an extra.
			goToNextStep(response.isTypeSendingEmail());
		}
		else {
			// A failed request shows the server's own message and undoes.
			getResult().setMessage(response.getMessage());
			getResult().setUndo(true);
		}
	}
	
	private void doSyncLogin() {
		getResult().setNextAction(new ActionDoLoginWithSync(getActivity(), login));
	}
	
	private void doOfflineLogin() {
		// The third argument is false here, while the sync path passes true after a successful
		// sync.
		getResult().setNextAction(
			new ActionAfterLoginSuccessful(
				getActivity(),
				new AgentService(getActivity()).getCurrentAgent(),
				false, 
				login.getLoginType()
			)
		);
	}
	
	private void goToNextStep(boolean sendTypeByEmail) {
		Intent intent;
		
		intent = new Intent(getActivity(), ActivityTwoPhasesSMSAuthenticationVerificationInput.class);
		// The whole Login goes along as an extra, so the next screen continues with the same
		// workspace, user and login type.
		intent.putExtra(ActivityTwoPhasesSMSAuthenticationVerificationInput.ID_EXTRA_LOGIN_DATA, login);
		intent.putExtra(ActivityTwoPhasesSMSAuthenticationVerificationInput.ID_EXTRA_SEND_TYPE_BY_EMAIL, sendTypeByEmail);
		
		getResult().setIntent(intent);
	}
	
	private boolean isWorkspaceFilled() {
		// Only workspace and user are required; no password is checked in this flow.
		return !TextUtils.isEmpty(login.getWorkspace())
			&& !TextUtils.isEmpty(login.getUser());
	}
	
	@Override
	public void undoAction() {
		
	}
	
	@Override
	public void saveStateForRestore() {
		
	}
}
