/*
 * Builds the user registration form, taking each field's hint, length limit and visibility from
 * the settings properties, then gathers the typed values into a Bundle for
 * ActionActivitySignUpRegister. onCreateBusiness creates the settings service before any field,
 * since every create method reads it. The phone and enterprise fields exist only when extra
 * sign-up data is enabled and stay null otherwise, which register handles by sending empty
 * strings. Registration starts from the menu item or onSaveButton; Facebook sign-up runs through
 * signUpWithFacebook when the login settings allow it, and a "sshampoo" compilation adds a user
 * type choice.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivitySignUpRegister;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.login.ActionDoLoginFacebookAuthentication;
import com.cyvavik.umovandroid.component.TTUniqueListNew;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivitySignUp extends TTActionBarActivity {

	/**
	 * Captured once at creation from Locale.getDefault().toString(), e.g. "en_US", and sent as
	 * BUNDLE_IDIOM.
	 */
	private String idiomAccordingDevice;

	private EditText workspace;
	private EditText username;
	private EditText login;
	private EditText password;
	private EditText passwordConfirmation;
	private EditText email;
	/**
	 * These four stay null unless getShowExtraDataSignup is true.
	 */
	private EditText idd;
	private EditText ddd;
	private EditText phone;
	private EditText enterprise;

	/**
	 * Built only when isSshampooCompilation is true; register reads it only in that case.
	 */
	private TTUniqueListNew sshampooUserType;
	private LinearLayout sshampooUserTypeContainer;
	private SettingsPropertiesService settingsPropertiesService;

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_signup);
		// Assigned before the create methods below, which all read it.
		this.settingsPropertiesService = new SettingsPropertiesService(this);
		this.sshampooUserTypeContainer = (LinearLayout) findViewById(R.id.sshampooUserTypeContainer);

		this.createWorkspaceField();
		this.createUsernameField();
		this.createLoginField();
		this.createPasswordField();
		this.createPasswordConfirmationField();
		this.createEmailField();
		this.createDdiDddPhoneAndEnterpriseFields();
		this.createSshampooUserType();

		this.setIdiomAccordingDevice();

		this.setActionBarBackButton(LanguageService.getValue(this, getString(R.string.userNotRegistered)), new ActionBack(this));

		showOrHideFacebookButton();
	}

	private void showOrHideFacebookButton() {
		final LinearLayout defaultLoginAndFacebookLogin = (LinearLayout) findViewById(R.id.defaultloginOrFacebookLogin);
		final Button signUpWithFacebookButton = (Button) findViewById(R.id.activity_signup_signUpWithFacebook);
		signUpWithFacebookButton.setText(LanguageService.getValue(this, this.getString(R.string.signUpFacebook)));

		// The divider and the Facebook button are shown or hidden together.
		if (new SettingsPropertiesService(this).getSettingsProperties().getLoginSettings().getAuthenticationByFacebook()) {
			defaultLoginAndFacebookLogin.setVisibility(View.VISIBLE);
			signUpWithFacebookButton.setVisibility(View.VISIBLE);
		} else {
			defaultLoginAndFacebookLogin.setVisibility(View.GONE);
			signUpWithFacebookButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Only delegates to super.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setIdiomAccordingDevice() {
		this.idiomAccordingDevice = Locale.getDefault().toString();
	}

	private void createWorkspaceField() {
		this.workspace = (EditText) findViewById(R.id.activity_signup_workspace);
		// The workspace cannot take focus, so the user cannot edit it; it is filled from the
		// default workspace and still sent by register even when hidden.
		this.workspace.setFocusable(false);
		this.workspace.setFocusableInTouchMode(false);

		this.workspace.setHint(LanguageService.getValue(this, "newUserRegistration.workspace"));

		this.workspace.setText(new SettingsPropertiesService(this).getSettingsProperties().getDefaultWorkspace());

		if (settingsPropertiesService.getSettingsProperties().isHideEnvironmentField()) {
			this.workspace.setVisibility(View.GONE);
		} else {
			this.workspace.setVisibility(View.VISIBLE);
		}
	}

	private void createUsernameField() {
		this.username = (EditText) findViewById(R.id.activity_signup_username);
		String userTitle = this.settingsPropertiesService.getSettingsProperties().getUserPlaceholderOfSignup();

		// Precedence: a login placeholder wins with " *" appended; else the sign-up user
		// placeholder is used as is; else the translated user label plus " *". For example, an
		// empty login placeholder and a user placeholder "Name" give the hint "Name" with no
		// asterisk.
		if (TextUtils.isEmpty(settingsPropertiesService.getSettingsProperties().getUserLoginPlaceHolderOnSignUp())) {
			if (TextUtils.isEmpty(userTitle)) {
				userTitle = LanguageService.getValue(this, "newUserRegistration.user") + " *";
			}
		} else {
			userTitle = settingsPropertiesService.getSettingsProperties().getUserLoginPlaceHolderOnSignUp() + " *";
		}

		this.username.setHint(userTitle);
		this.username.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
	}

	private void createLoginField() {
		this.login = (EditText) findViewById(R.id.activity_signup_login);

		// This hint is fixed text and does not go through LanguageService.
		this.login.setHint("Login *");
		this.login.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });

		// Hidden when the email doubles as the login, matching register, which then sends the
		// email as BUNDLE_LOGIN.
		if (settingsPropertiesService.getSettingsProperties().isUseEmailAsLoginAndAlternativeIdentifierOnSignUp()) {
			this.login.setVisibility(View.GONE);
			this.findViewById(R.id.activity_signup_login_bottom_line).setVisibility(View.GONE);
		} else {
			this.login.setVisibility(View.VISIBLE);
			this.findViewById(R.id.activity_signup_login_bottom_line).setVisibility(View.VISIBLE);
		}
	}

	private void createPasswordField() {
		this.password = (EditText) findViewById(R.id.activity_signup_password);
		this.password.setHint(LanguageService.getValue(this, "newUserRegistration.password") + " *");
		// Password and confirmation share the 10 character cap, so both can hold the same value.
		this.password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
	}

	private void createPasswordConfirmationField() {
		this.passwordConfirmation = (EditText) findViewById(R.id.activity_signup_password_confirmation);
		this.passwordConfirmation.setHint(LanguageService.getValue(this, "newUserRegistration.confirmPassword") + " *");
		this.passwordConfirmation.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
	}

	private void createEmailField() {
		this.email = (EditText) findViewById(R.id.activity_signup_email);

		String emailPlaceHolderOnSignUp = this.settingsPropertiesService.getSettingsProperties().getEmailPlaceHolderOnSignUp();

		// A configured placeholder is shown verbatim, without the " *" mark.
		if (TextUtils.isEmpty(emailPlaceHolderOnSignUp)) {
			this.email.setHint(LanguageService.getValue(this, "newUserRegistration.email") + " *");
		} else {
			this.email.setHint(emailPlaceHolderOnSignUp);
		}
		this.email.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
	}

	public void onSaveButton(View v) {
		this.register();
	}

	private void createDdiDddPhoneAndEnterpriseFields() {
		// The container and its four fields are set up only here; when this is false they are
		// never looked up.
		if (this.settingsPropertiesService.getSettingsProperties().getShowExtraDataSignup()) {
			findViewById(R.id.activity_signup_phone_and_enterprise_container).setVisibility(View.VISIBLE);

			this.idd = (EditText) findViewById(R.id.activity_signup_idd);
			this.idd.setHint(LanguageService.getValue(this, "newUserRegistration.idd"));

			this.ddd = (EditText) findViewById(R.id.activity_signup_ddd);
			this.ddd.setHint(LanguageService.getValue(this, "newUserRegistration.ddd"));

			this.phone = (EditText) findViewById(R.id.activity_signup_phone);
			this.phone.setHint(LanguageService.getValue(this, "newUserRegistration.phone"));

			this.enterprise = (EditText) findViewById(R.id.activity_signup_enterprise);
			this.enterprise.setHint(LanguageService.getValue(this, "newUserRegistration.enterprise"));
			// Only letters and digits are accepted in the enterprise field
			this.enterprise.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					// If any character in the inserted range is not a letter or digit the whole
					// insertion is replaced by "", so pasting "ab-1" adds nothing; returning null
					// keeps the input as typed.
					for (int i = start; i < end; i++) {
						if (!Character.isLetterOrDigit(source.charAt(i))) {
							return "";
						}
					}
					return null;
				}
			} });
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_signup, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// The title is tinted with the theme's primary color, and the icon comes from the buttons
		// icon group of a freshly obtained theme service.
		menu.findItem(R.id.menu_activity_signup_register).setTitle(
				this.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "newUserRegistration.title")));
		menu.findItem(R.id.menu_activity_signup_register).setIcon(
				new ServiceProvider(this).getService(CustomThemeService.class).getDrawableIdByButtonsIconsGroup("icon_check"));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		if (item.getItemId() == R.id.menu_activity_signup_register) {
			this.register();
		}

		return true;
	}

	private void register() {
		// Values are copied from the widgets as typed; no validation happens in this method.
		Bundle answers = new Bundle();

		answers.putString("BUNDLE_WORKSPACE", this.workspace.getText().toString());
		answers.putString("BUNDLE_USERNAME", this.username.getText().toString());

		if (this.settingsPropertiesService.getSettingsProperties().isUseEmailAsLoginAndAlternativeIdentifierOnSignUp()) {
			answers.putString("BUNDLE_LOGIN", this.email.getText().toString());
		} else {
			answers.putString("BUNDLE_LOGIN", this.login.getText().toString());
		}

		answers.putString("BUNDLE_PASSWORD", this.password.getText().toString());
		answers.putString("BUNDLE_PASSWORD_CONFIRMATION", this.passwordConfirmation.getText().toString());

		answers.putString("BUNDLE_EMAIL", this.email.getText().toString());
		answers.putString("BUNDLE_IDIOM", this.idiomAccordingDevice);

		// Sent alongside the four extra values so the receiving action knows whether they were
		// asked for.
		answers.putBoolean("BUNDLE_EXTRA_DATA_SIGNUP", this.settingsPropertiesService.getSettingsProperties().getShowExtraDataSignup());

		// Null fields, meaning extra data is off, are sent as empty strings.
		answers.putString("BUNDLE_IDD", this.idd != null ? this.idd.getText().toString() : "");
		answers.putString("BUNDLE_DDD", this.ddd != null ? this.ddd.getText().toString() : "");
		answers.putString("BUNDLE_PHONE", this.phone != null ? this.phone.getText().toString() : "");
		answers.putString("BUNDLE_ENTERPRISE", this.enterprise != null ? this.enterprise.getText().toString() : "");

		answers.putBoolean("BUNDLE_MEMORIZE_USER_PASSWORD_ON_SIGNUP_API_REQUEST", this.settingsPropertiesService.getSettingsProperties()
				.isMemorizeUserPasswordOnSignUpApiRequest());

		// The user type key is added only for the sshampoo compilation.
		answers.putBoolean("BUNDLE_IS_SSHAMPOO_COMPILATION", this.isSshampooCompilation());

		if (this.isSshampooCompilation()) {
			answers.putString("BUNDLE_SSHAMPOO_USER_TYPE", this.getSshampooUserTypeAnswer());
		}

		new ActionActivitySignUpRegister(this, answers).execute();
	}

	public void signUpWithFacebook(View v) {
		// Uses the current workspace text, which comes from the default workspace setting.
		new ActionDoLoginFacebookAuthentication(this, this.workspace.getText().toString()).execute();
	}

	private void createSshampooUserType() {
		if (this.isSshampooCompilation()) {
			List<SimpleModel> list = new ArrayList<SimpleModel>(4);
			// A single option "0"; with the clear button hidden, the preselected answer set below
			// cannot be removed.
			list.add(new SimpleModel("0", "Profissional", ""));

			this.sshampooUserType = new TTUniqueListNew("Tipo de Usu\u00e1rio", this, list, null, true);
			this.sshampooUserType.setDoNotShowClearButton(true);

			this.sshampooUserTypeContainer.addView(this.sshampooUserType.createView(this, false));
			this.sshampooUserTypeContainer.setVisibility(View.VISIBLE);

			// Any exception from preselecting "0" is ignored and the rest of the setup continues.
			try {
				this.sshampooUserType.setAnswer("0");
			} catch (Exception e) {

			}

			this.findViewById(R.id.sshampooMessage).setVisibility(View.VISIBLE);
		}
	}

	private boolean isSshampooCompilation() {
		// The compilation name is compared without regard to case, so "SShampoo" also matches.
		return this.settingsPropertiesService.getSettingsProperties().getCompilation().equalsIgnoreCase("sshampoo");
	}

	private String getSshampooUserTypeAnswer() {
		// Sends the chosen item's external value rather than its label.
		return this.sshampooUserType.getAnswerExternalValue();
	}
}
