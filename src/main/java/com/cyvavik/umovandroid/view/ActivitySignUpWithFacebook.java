/*
 * Shows a sign-up form filled in from the starting intent and sends what the user confirms to
 * ActionActivitySignUpWithFacebookOk. onCreateBusiness binds the views, loads the settings, locks
 * the email field, sets length limits, fills name, email and city, and hides rows based on the
 * settings. For the "sshampoo" compilation it also adds a user-type picker. The OK menu item calls
 * confirm. confirm reads every field's text, adds the workspace and token kept from the intent,
 * and the picker answer.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.component.TTUniqueListNew;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.lib.theme.ColorUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivitySignUpWithFacebook extends TTActionBarActivity {

    /**
     * Keys for extras read from the intent that starts this screen.
     */
    public static final String EXTRA_FACEBOOK_NAME = "com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.facebookName";
    public static final String EXTRA_FACEBOOK_EMAIL =  "com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.facebookEmail";
    public static final String EXTRA_FACEBOOK_CITY =  "com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.facebookCity";
    public static final String EXTRA_FACEBOOK_LOGIN =  "com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.facebookLoginGenerate";

    public static final String EXTRA_WORKSPACE = "com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.workspace";
    public static final String EXTRA_FACEBOOK_TOKEN = "com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.facebookToken";
    private EditText name;
    private EditText email;
    private EditText password;
    private EditText passwordConfirmation;
    private LinearLayout passwordConfirmationLinearLayout;
    private TextView passwordConfirmationTextView;

    private LinearLayout passwordLinearLayout;
    private TextView passwordTextView;

    private String workspace;
    private EditText city;
    private LinearLayout cityLinearLayout;
    private TextView cityTextView;

    private EditText state;
    private LinearLayout stateLinearLayout;
    private TextView stateTextView;
    /**
     * Taken from the intent in onCreateBusiness and passed unchanged to the action in confirm. No
     * field shows it.
     */
    private String facebookToken;

    /**
     * Read once in onCreateBusiness. initFieldOnView, createSshampooUserType and
     * getSshampooUserTypeAnswer all depend on it.
     */
    private SettingsProperties settingsProperties;

    /**
     * Built only for the "sshampoo" compilation and null otherwise. That is why
     * getSshampooUserTypeAnswer checks the compilation before touching it.
     */
    private TTUniqueListNew sshampooUserType;
    private LinearLayout sshampooUserTypeContainer;


    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {

        setContentView(R.layout.activity_signup_with_facebook);

        setBackAction(new ActionBack(this));

        this.sshampooUserTypeContainer = (LinearLayout) this.findViewById(R.id.sshampooUserTypeContainer);

        // Workspace and token are not shown anywhere. They are only held until confirm hands them
        // to the action.
        this.workspace = getIntent().getStringExtra(EXTRA_WORKSPACE);
        this.facebookToken = getIntent().getStringExtra(EXTRA_FACEBOOK_TOKEN);


        // Must load before initFieldOnView and createSshampooUserType run below, because both read
        // these settings.
        this.settingsProperties = new SettingsPropertiesService(this).getSettingsProperties();

        this.name = (EditText) this.findViewById(R.id.name);
        this.email = (EditText) this.findViewById(R.id.email);


        this.passwordLinearLayout = (LinearLayout)this.findViewById(R.id.passwordLinearLayout);
        this.password = (EditText) this.findViewById(R.id.password);
        this.passwordTextView = (TextView) this.findViewById(R.id.passwordTextView);

        this.passwordConfirmationLinearLayout = (LinearLayout)this.findViewById(R.id.passwordConfirmationLinearLayout);
        this.passwordConfirmation = (EditText) this.findViewById(R.id.passwordConfirmation);
        this.passwordConfirmationTextView = (TextView) this.findViewById(R.id.passwordConfirmationTextView);

        this.cityLinearLayout = (LinearLayout)this.findViewById(R.id.cityLinearLayout);
        this.city = (EditText) this.findViewById(R.id.city);
        this.cityTextView = (TextView) this.findViewById(R.id.cityTextView);

        this.stateLinearLayout = (LinearLayout)this.findViewById(R.id.stateLinearLayout);
        this.state = (EditText) this.findViewById(R.id.state);
        this.stateTextView = (TextView) this.findViewById(R.id.stateTextView);

        // Email comes prefilled from the intent and cannot be changed, but confirm still reads and
        // sends its text.
        this.disableEditText(this.email);

        // Filters are installed before the values are loaded, so TextView.setText applies them to
        // the prefilled text too. For example, a 60-character email from the intent is cut to 50.
        this.initInputFilters();

        this.loadValuesIntoEditTexts();

        this.initFieldOnView();

        this.createSshampooUserType();

    }

    private void disableEditText(EditText editText) {
        // Background and text colors both get alpha 102 out of 255, about 40% opacity, so the
        // field looks greyed out next to the editable ones.
        editText.setBackgroundColor(ColorUtils.setAlphaChannelToColor(102, ContextCompat.getColor(this, R.color.transparent_white_1)));
        editText.setTextColor(ColorUtils.setAlphaChannelToColor(102, ContextCompat.getColor(this, R.color.black_1)));
        // Disabled and not focusable, so neither touch nor keyboard navigation can edit it.
        editText.setEnabled(false);
        editText.setFocusable(false);
    }

    private void initFieldOnView(){

        // Field, label and container are all set to GONE so the row takes no space. confirm still
        // reads a hidden field, which gives an empty password, or the city that
        // loadValuesIntoEditTexts filled in even when the city row is hidden.
        if(!this.settingsProperties.isShowPasswordFieldInSignUpFacebook()){
            this.password.setVisibility(View.GONE);
            this.passwordTextView.setVisibility(View.GONE);
            this.passwordLinearLayout.setVisibility(View.GONE);

            this.passwordConfirmation.setVisibility(View.GONE);
            this.passwordConfirmationTextView.setVisibility(View.GONE);
            this.passwordConfirmationLinearLayout.setVisibility(View.GONE);
        }

        if(!this.settingsProperties.isShowCityFieldIndSignUpFacebook()){
            this.city.setVisibility(View.GONE);
            this.cityTextView.setVisibility(View.GONE);
            this.cityLinearLayout.setVisibility(View.GONE);
        }

        if(!this.settingsProperties.isShowStateFieldInSignUpFacebook()){
            this.state.setVisibility(View.GONE);
            this.stateTextView.setVisibility(View.GONE);
            this.stateLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_signup_with_facebook, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        CustomThemeService customThemeService = new ServiceProvider(this).getService(CustomThemeService.class);

        MenuItem menuItemOk = menu.findItem(R.id.menu_ok);
        // Title is the localized "general.ok" text in the theme's primary color. The icon comes
        // from the theme's button icon group, so the OK item follows the custom theme.
        menuItemOk.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.ok")));
        menuItemOk.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));
        menuItemOk.setVisible(true);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored. This method returns true for every item, not only
        // menu_ok.
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

              if (id == R.id.menu_ok) {
                    ActivitySignUpWithFacebook.this.confirm();
                    return true;
        }

        return true;
    }

    private void loadValuesIntoEditTexts() {

        // A missing extra gives null, and setText(null) leaves the field empty.
        this.name.setText(getIntent().getStringExtra(ActivitySignUpWithFacebook.EXTRA_FACEBOOK_NAME));
        this.email.setText(getIntent().getStringExtra(ActivitySignUpWithFacebook.EXTRA_FACEBOOK_EMAIL));
        this.city.setText(getIntent().getStringExtra(ActivitySignUpWithFacebook.EXTRA_FACEBOOK_CITY));

    }

    private void initInputFilters() {
        // Maximum characters: name 100, email 50, password and confirmation 10 each, city 100,
        // state 2.
        this.name.setFilters( new InputFilter[] { new InputFilter.LengthFilter(100)});
        this.email.setFilters( new InputFilter[] { new InputFilter.LengthFilter(50)});
        this.password.setFilters( new InputFilter[] { new InputFilter.LengthFilter(10)});
        this.passwordConfirmation.setFilters( new InputFilter[] { new InputFilter.LengthFilter(10)});
        this.city.setFilters( new InputFilter[] { new InputFilter.LengthFilter(100)});
        this.state.setFilters( new InputFilter[] { new InputFilter.LengthFilter(2)});
    }

    private void confirm() {

        // Passes the current text of every field, visible or not, plus the picker answer, which is
        // an empty string outside the "sshampoo" compilation.
        ActionActivitySignUpWithFacebookOk action = new ActionActivitySignUpWithFacebookOk(
                ActivitySignUpWithFacebook.this,
                this.workspace,
                this.name.getText().toString(),
                this.email.getText().toString(),
                this.password.getText().toString(),
                this.passwordConfirmation.getText().toString(),
                this.city.getText().toString(),
                this.state.getText().toString(),
                this.facebookToken,
                getSshampooUserTypeAnswer()
        );

        action.execute();
    }

    private void createSshampooUserType() {

        // For any other compilation the picker is never created and its container is left as the
        // layout defines it.
        if(!isSshampooCompilation()) {
            return;
        }

        List<SimpleModel> sshampooUserTypes = new ArrayList<SimpleModel>(3);

        // Each option carries an id from "0" to "3" and a display label. The id passed to confirm
        // comes from getAnswerExternalValue of the picker.
        sshampooUserTypes.add(new SimpleModel("0", "Selecione", ""));
        sshampooUserTypes.add(new SimpleModel("1", "Profissional", ""));
        sshampooUserTypes.add(new SimpleModel("2", "Salão", ""));
        sshampooUserTypes.add(new SimpleModel("3", "Consumidor", ""));

        // The picker is built with a null fourth argument and true as its last flag, and the clear
        // button is turned off so the user must keep an option chosen.
        sshampooUserType = new TTUniqueListNew("Tipo de Usuário", this, sshampooUserTypes, null, true);
        sshampooUserType.setDoNotShowClearButton(true);
        this.sshampooUserTypeContainer
                .addView(sshampooUserType.createView(this, false));

        // The container is made visible only here, after the picker view has been added to it.
        this.sshampooUserTypeContainer.setVisibility(View.VISIBLE);
    }

    private boolean isSshampooCompilation() {
        // Case-insensitive, so a compilation of "SSHAMPOO" or "Sshampoo" also counts.
        return this.settingsProperties.getCompilation().equalsIgnoreCase("sshampoo");
    }

    private String getSshampooUserTypeAnswer() {

        if(!this.isSshampooCompilation()) {
            return "";
        }

        // Safe to dereference here because the compilation check above matches the one that
        // created the picker.
        return this.sshampooUserType.getAnswerExternalValue();
    }
}
