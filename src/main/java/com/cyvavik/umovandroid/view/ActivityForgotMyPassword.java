/*
 * Asks for a password reset given a workspace and a user name. onCreateBusiness loads the settings
 * first, then sets the header text, the field hints and the workspace field from them. The menu
 * item from the signup menu and the ok button both read the two fields and pass them to
 * forgotMyPassword, which lowercases both values and runs ActionForgotMyPassword.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionForgotMyPassword;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.Locale;

public class ActivityForgotMyPassword extends TTActionBarActivity {

    private EditText username;
    private EditText workspace;
    private TextView instructionsHeader;
    private SettingsProperties currentSettingsProperties;
    private LinearLayout dividerWorkspace;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forgot_my_password);

        // The settings must load before createWorkspaceField, which reads the default workspace
        // from them.
        currentSettingsProperties = new SettingsPropertiesService(this).getSettingsProperties();
        createInstructionsHeader();
        createWorkspaceField();
        createUsernameField();

        setActionBarBackButton(LanguageService.getValue(this, getString(R.string.forgotPassword)), new ActionBack(this));
    }

    private void createInstructionsHeader() {
        instructionsHeader = (TextView) findViewById(R.id.activity_forgotmypassword_instructionsHeader);
        instructionsHeader.setText(LanguageService.getValue(this, "forgotMyPassword.instructionsHeader"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_signup, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reuses the signup register item, giving it the registration title text and the check
        // icon. Selecting it starts the password request.
        menu.findItem(R.id.menu_activity_signup_register).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "newUserRegistration.title")));
        menu.findItem(R.id.menu_activity_signup_register).setIcon(new ServiceProvider(this).getService(CustomThemeService.class)
                .getDrawableIdByButtonsIconsGroup("icon_check"));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Only the register item triggers the request. Any other item is left to the superclass
        // call.
        if (item.getItemId() == R.id.menu_activity_signup_register) {
            forgotMyPassword(workspace.getText().toString(), username.getText().toString());
        }
        return true;
    }

    /**
     * Has the View-parameter signature of an Android onClick handler and makes the same request as
     * the menu item.
     */
    public void onOkButton(View okButton) {
        forgotMyPassword(workspace.getText().toString(), username.getText().toString());
    }

    private void forgotMyPassword(String workspaceName, String userName) {
        // Locale.ROOT makes the lowercasing the same on every device locale. Under a Turkish
        // locale, for example, "I" would otherwise become a dotless ı.
        new ActionForgotMyPassword(getActivity(), workspaceName.toLowerCase(Locale.ROOT), userName.toLowerCase(Locale.ROOT)).execute();
    }

    private void createUsernameField() {
        username = (EditText) findViewById(R.id.activity_forgotmypassword_username);
        username.setHint(LanguageService.getValue(this, "newUserRegistration.user"));
        // LengthFilter caps the user name at 50 characters and cuts longer input as it is typed or
        // pasted.
        username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
    }

    private void createWorkspaceField() {
        workspace = (EditText) findViewById(R.id.activity_forgotmypassword_workspace);
        workspace.setHint(LanguageService.getValue(this, "newUserRegistration.workspace"));

        // A non-empty default workspace is filled in and then hidden along with its divider. The
        // user cannot edit it, but forgotMyPassword still reads it from the hidden field.
        if (!TextUtils.isEmpty(currentSettingsProperties.getDefaultWorkspaceForgotPassword())) {
            workspace.setText(currentSettingsProperties.getDefaultWorkspaceForgotPassword());
            workspace.setVisibility(View.GONE);
            dividerWorkspace = (LinearLayout) findViewById(R.id.activity_forgotmypassword_dividerworkspace);
            dividerWorkspace.setVisibility(View.GONE);
        }
    }

}
