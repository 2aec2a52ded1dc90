/*
 * Resends the first step of SMS authentication for the stored workspace and user, and drives the
 * resend button, progress bar and token field around that call. doAction first posts a UI update
 * that clears the token, disables both buttons and shows the progress bar. It then calls the auth
 * service synchronously. Every outcome goes through showMessageAndRestoretUI, which waits two
 * seconds, then restores the resend button and shows a toast.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.AuthService;

import me.zenromex.auth.client.model.LoginResponse;

public class ActionResendSMSAuthentication extends LinkedAction {

	private AuthService authService;
	private Login login;
	private Button confirmToken;
	private Button resendSMSButton;
	private EditText token;
	private ProgressBar resendSMSProgressBar;

	public ActionResendSMSAuthentication(Activity activity, Login login, Button resendSMSButton, ProgressBar resendSMSProgressBar, Button validateNewDeviceButton, EditText newDeviceToken) {
		super(activity, false);
		this.confirmToken = validateNewDeviceButton;
		token = newDeviceToken;
		authService = new AuthService(getActivity());
		this.login = login;
		this.resendSMSButton = resendSMSButton;
		this.resendSMSProgressBar = resendSMSProgressBar;
	}

	@Override
	public void doAction() {
		// Widget changes are posted to the UI thread because Android views may only be touched
		// there; the auth call below stays on whatever thread called doAction.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				token.setText("");
				confirmToken.setEnabled(false);
				resendSMSButton.setText(R.string.pleaseWait);
				resendSMSButton.setEnabled(false);
				resendSMSProgressBar.setVisibility(View.VISIBLE);
			}
		});

		LoginResponse loginResponse = authService.executeSMSAuthenticationFirstStep(login.getWorkspace(), login.getUser());
		// A successful response that reports email delivery gets the email success text, any other
		// success gets the SMS text, and a failure shows the server's own message.
		if (loginResponse.isSuccess()) {
			if(loginResponse.isTypeSendingEmail()) {
				showMessageAndRestoretUI(getActivity().getString(R.string.resendEmailRequestSuccessMessage), loginResponse);
			}else{
				showMessageAndRestoretUI(getActivity().getString(R.string.resendSMSRequestSuccessMessage), loginResponse);
			}
		} else {
			showMessageAndRestoretUI(loginResponse.getMessage(), loginResponse);
		}
	}

	/**
	 * Sleeps two seconds on the calling thread before restoring, so the busy state stays visible
	 * at least that long; an interrupted sleep is ignored. The button label follows the response
	 * type, so an email response relabels the button for email resends. Only the resend button is
	 * re-enabled; confirmToken keeps the disabled state set in doAction.
	 */
	private void showMessageAndRestoretUI(final String message, final LoginResponse loginResponse) {
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(loginResponse.isTypeSendingEmail()){
					resendSMSButton.setText(R.string.resendEmail);
				}else{
					resendSMSButton.setText(R.string.resendSMS);
				}
				resendSMSButton.setEnabled(true);
				resendSMSProgressBar.setVisibility(View.GONE);
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}

}
