/*
 * Shows a change-password form with current, new and repeated password fields, taking its hints
 * and OK label from LanguageService. The changePassword handler passes the three texts to
 * ActionActivityChangePasswordOk. When the launching intent sets
 * EXTRA_FORCED_TO_LOGOFF_IF_CANCELED to true, going back logs the user off instead of leaving the
 * default back action.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityChangePasswordOk;
import com.cyvavik.umovandroid.action.ActionLogoff;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.lib.TTActivity;

public class ActivityChangePasswordNew extends TTActivity {

    private EditText currentPassword;

    private EditText newPassword;

    private EditText repeatNewPassword;

    private Button changePasswordOk;

    public static final String EXTRA_FORCED_TO_LOGOFF_IF_CANCELED = "isForcedToLogoffIfCanceled";

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_password_new);

        currentPassword = (EditText) findViewById(R.id.activityChangePasswordCurrentPassword);
        currentPassword.setHint(LanguageService.getValue(this, "general.currentPassword"));

        newPassword = (EditText) findViewById(R.id.activityChangePasswordNewPassword);
        newPassword.setHint(LanguageService.getValue(this, "general.newPassword"));

        repeatNewPassword = (EditText) findViewById(R.id.activityChangePasswordRepeatPassword);
        repeatNewPassword.setHint(LanguageService.getValue(this, "general.repeatPassword"));

        changePasswordOk = (Button) findViewById(R.id.activityChangePasswordOk);
        changePasswordOk.setText(LanguageService.getValue(this, "general.ok").toUpperCase());

        // getExtras() must not be null, so callers always pass extras. A missing key reads as
        // false and keeps the default back action.
        if (getIntent().getExtras().getBoolean(EXTRA_FORCED_TO_LOGOFF_IF_CANCELED)) {
            setBackAction(new ActionLogoff(this, true));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Passes the raw texts to the action; this method does not compare the two new-password
     * fields.
     */
    public void changePassword(View view) {
        ActionActivityChangePasswordOk action = new ActionActivityChangePasswordOk(this, currentPassword.getText().toString(),
                newPassword.getText().toString(), repeatNewPassword.getText().toString());

        action.execute();

    }
}
