/*
 * Handles a login started by reading an NFC tag. It checks the intent, builds a Login from it, and
 * hands off to the SMS two-step flow or the password flow as the next chained action. Results
 * travel only through the action result: a failure sets a message (except for an invalid intent)
 * and marks undo, while success sets the next action on a login already tagged with an NFC login
 * type.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.LoginSettings;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.type.LoginType;

public class ActionDoLoginWithNFC extends LinkedAction {
	
	/**
	 * Set once in the constructor and checked by isIntentValid before any login data is read from
	 * it.
	 */
	private Intent nfcIntent;	
	private boolean forceOnlineLogin;
	
	public ActionDoLoginWithNFC(Activity activity, Intent nfcIntent, boolean forceOnlineLogin) {
		super(activity);
		this.nfcIntent = nfcIntent;
		this.forceOnlineLogin = forceOnlineLogin;
	}

	@Override
	public void doAction() {
		LoginService loginService = new LoginService(getActivity());
		LoginSettings loginSettings = loginService.getLoginSettings();
		
		if (isIntentValid()) {
			// NFC login is accepted only when no login has been made yet; otherwise the user gets
			// the already-logged-in message and the action undoes.
			if (loginService.isFirstLogin()) { 
				Login login = loginService.createLoginFromNFCIntent(nfcIntent);
				
				if (loginService.isNFCLoginValid(login)) {
					login.setForceOnlineLogin(forceOnlineLogin);
					
					// The stored login settings, not the tag, choose the second factor: SMS when
					// two-step authentication is enabled for NFC, password otherwise.
					if (loginSettings.getTwoStepsSMSAuthenticationWhenUsingNFC()) {
						doLoginWithSMS(login);
					} else {
						doLoginWithPassword(login);
					}
				} else {
					getResult().setMessage(getActivity().getString(R.string.invalidNFCLoginData));
					getResult().setUndo(true);
				}
			} else {
				getResult().setMessage(
					getActivity().getString(R.string.loginAlreadyMadeMessageTitle),
					getActivity().getString(R.string.loginAlreadyMadeMessageContent)
				);
				getResult().setUndo(true);
			}
		} else {
			// An invalid intent undoes without setting any message, unlike the other failure
			// branches.
			getResult().setUndo(true);
		}
	}
	
	@Override
	public void undoAction() {
		
	}
	
	@Override
	public void saveStateForRestore() {
		
	}
	
	private boolean isIntentValid() {
		// Only NDEF-discovered intents count; a null intent or any other action makes doAction
		// undo.
		return nfcIntent != null && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(nfcIntent.getAction());
	}
	
	private void doLoginWithSMS(Login login) {
		login.setLoginType(LoginType.USER_WORKSPACE_SMS_NFC);
		getResult().setNextAction(new ActionDoLoginWithSMSAuthenticationStep1(getActivity(), login));
	}
	
	private void doLoginWithPassword(Login login) {
		login.setLoginType(LoginType.USER_WORKSPACE_PASSWORD_NFC);
		getResult().setNextAction(new ActionDoLoginWithUserAndPasswordAuthentication(getActivity(), login));
	}
}
