/*
 * Picks which login action runs next and sets it as the result's next action, without
 * authenticating anything itself. When the login screen is unavailable, the choice is between SMS
 * two-phase and automatic login. When the screen is available, visitor sessions get visitor
 * authentication and the rest get SMS two-phase or user-and-password login.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;

import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.LoginService;

public class ActionDoLogin extends LinkedAction {

	private Login login;
	private boolean byPassTwoFactorAuthentication;

	public ActionDoLogin(Activity instance, Login login) {
		super(instance);

		this.login = login;
	}

	/**
	 * Must be called before doAction to take effect. It only matters when the login screen is
	 * available, the session is not a visitor and SMS two-phase authentication is required; there,
	 * true replaces the SMS step with user-and-password login.
	 */
	public void setByPassTwoFactorAuthentication(boolean byPassTwoFactorAuthentication) {
		this.byPassTwoFactorAuthentication = byPassTwoFactorAuthentication;
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void doAction() {

		LoginService loginService = new LoginService(getActivity());

		if (!loginService.isLoginScreenAvailable()) {

			if (loginService.mustUseTwoPhasesSMSAuthentication()) {
				getResult().setNextAction(new ActionDoLoginWithSMSAuthenticationStep1(getActivity(), login));
			} else {
				getResult().setNextAction(new ActionDoLoginWithAutomaticAuthentication(getActivity()));
			}

		} else {

			if (loginService.isLoggedInAsVisitor()) {
				getResult().setNextAction(new ActionDoLoginWithVisitorAuthentication(getActivity(), login));
			} else {

				if (loginService.mustUseTwoPhasesSMSAuthentication()) {

					if (byPassTwoFactorAuthentication) {
						getResult().setNextAction(new ActionDoLoginWithUserAndPasswordAuthentication(getActivity(), login));
					} else {
						getResult().setNextAction(new ActionDoLoginWithSMSAuthenticationStep1(getActivity(), login));
					}
				} else {
					getResult().setNextAction(new ActionDoLoginWithUserAndPasswordAuthentication(getActivity(), login));
				}
			}
		}
	}

	@Override
	public void saveStateForRestore() {

	}

}
