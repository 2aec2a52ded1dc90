package com.cyvavik.umovandroid.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionResendSMSAuthentication;
import com.cyvavik.umovandroid.action.login.ActionDoLoginWithSMSAuthenticationStep2;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

/**
 * View for two-phases SMS authentication
 */
public class ActivityTwoPhasesSMSAuthenticationVerificationInput extends TTActionBarActivity {

	/**
	 * The key to the login data
	 */
	public static String ID_EXTRA_LOGIN_DATA = ActivityTwoPhasesSMSAuthenticationVerificationInput.class.getCanonicalName() + ".login";

	/**
	 * The key of if the token send is by email
	 */
	public static String ID_EXTRA_SEND_TYPE_BY_EMAIL = "sendTypeByEmail";

	/**
	 * Shows the token's field to put the token received
	 */
	private EditText token;

	/**
	 * Shows the label describing the SMS authentication
	 */
	private TextView twoPhasesSMSOrEmailAuthenticationVerificationMessage;

	/**
	 * Shows the message describing that the button below is used to resend the SMS
	 */
	private TextView resendSMSOrEmailMessage;

	/**
	 * Shows the login data
	 */
	private Login login;

	/**
	 * True if the type of the sent info is for email
	 */
	private boolean sendTypeByEmail;

	/**
	 * Shows the button that can resend the token
	 */
	private Button resendSMSButton;

	/**
	 * Shows the button that can confirm the token
	 */
	private Button confirmToken;

	/**
	 * Shows the progress bar when resending the SMS
	 */
	private ProgressBar resendSMSProgressBar;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cyvavik.umovandroid.view.lib.TTActionBarActivity#onCreateBusiness(android.os.Bundle)
	 */
	/**
	 * Make initialization process
	 */
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_two_phases_sms_authentication_verification_input);

		setActionBarBackButton(LanguageService.getValue(this, getString(R.string.back)), new ActionBack(this));

		token = (EditText) findViewById(R.id.activity_two_phases_sms_authentication_verification_input_edit_text);

		// Enable the confirm button only when the full 6-character token has been typed
		token.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString()) || s.toString().length() < 6)
					confirmToken.setEnabled(false);
				else
					confirmToken.setEnabled(true);
			}
		});
		token.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		login = (Login) getIntent().getSerializableExtra(ID_EXTRA_LOGIN_DATA);

		sendTypeByEmail = getIntent().getBooleanExtra(ID_EXTRA_SEND_TYPE_BY_EMAIL, false);

		confirmToken = (Button) findViewById(R.id.confirmToken);

		resendSMSButton = (Button) findViewById(R.id.resendSMSButton);
		if (sendTypeByEmail)
			resendSMSButton.setText(R.string.resendEmail);
		else
			resendSMSButton.setText(R.string.resendSMS);

		resendSMSProgressBar = (ProgressBar) findViewById(R.id.resendSMSProgressBar);

		twoPhasesSMSOrEmailAuthenticationVerificationMessage = (TextView) findViewById(R.id.twoPhasesSMSAuthenticationVerificationMessage);

		if (sendTypeByEmail)
			twoPhasesSMSOrEmailAuthenticationVerificationMessage.setText(R.string.twoPhasesEmailAuthenticationVerificationInputLabel);
		else
			twoPhasesSMSOrEmailAuthenticationVerificationMessage.setText(R.string.twoPhasesSMSAuthenticationVerificationInputLabel);

		resendSMSOrEmailMessage = (TextView) findViewById(R.id.resendSMSMessage);

		if (sendTypeByEmail)
			resendSMSOrEmailMessage.setText(R.string.resendEmailMessage);
		else
			resendSMSOrEmailMessage.setText(R.string.resendSMSMessage);

		paintProgressBar();
	}

	/**
	 * Paint the progress bar on screen.
	 */
	private void paintProgressBar() {
		Drawable drawable = resendSMSProgressBar.getIndeterminateDrawable().mutate();
		drawable.setColorFilter(new CustomThemeService(this).getCustomTheme().getComponentsPrimaryColor(), android.graphics.PorterDuff.Mode.SRC_IN);
		resendSMSProgressBar.setIndeterminateDrawable(drawable);
	}

	/**
	 * resend sms. Method executed on button click.
	 * 
	 * @param view
	 */
	public void resendSMS(View view) {
		new ActionResendSMSAuthentication(this, login, resendSMSButton, resendSMSProgressBar, confirmToken, token).execute();
	}

	/**
	 * Confirm the token's code. Method executed on button click.
	 * 
	 * @param view
	 */
	public void confirmToken(View view) {
		new ActionDoLoginWithSMSAuthenticationStep2(this, token.getText().toString(), login).execute();
	}

}
