/*
 * Collects an SMS code and a new password entered twice. When OK is pressed, it passes them to the
 * confirm action together with the workspace and user taken from the starting intent. The class
 * does no checking of its own; the raw text of all three fields goes to that action as typed.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionConfirmResetPasswordUsingSMS;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class ActivityResetPasswordUsingSMS extends TTActionBarActivity {
    /**
     * Callers must put the workspace and user under these keys. A missing extra leaves the
     * matching field null, and that null is passed to the confirm action.
     */
    public static final String ID_EXTRA_WORKSPACE = "com.cyvavik.umovandroid.view.ActivityResetPasswordUsingSMS.workspace";
    public static final String ID_EXTRA_USER = "com.cyvavik.umovandroid.view.ActivityResetPasswordUsingSMS.user";

    private EditText codeEditText;
    private EditText passwordEditText;
    private EditText passwordConfirmationEditText;
    private String workspace;
    private String user;


    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset_password_using_sms);
        codeEditText = (EditText) findViewById(R.id.activity_reset_password_using_sms_code_edit_text);
        passwordEditText = (EditText) findViewById(R.id.activity_reset_password_using_sms_password_edit_text);
        passwordConfirmationEditText = (EditText) findViewById(R.id.activity_reset_password_using_sms_password_confirmation_edit_text);
        workspace = getIntent().getStringExtra(ID_EXTRA_WORKSPACE);
        user = getIntent().getStringExtra(ID_EXTRA_USER);
        setActionBarBackButton("", new ActionBack(this));

    }

    /**
     * The public signature taking a View is the form Android needs for an XML onClick handler. All
     * three fields are read at tap time, so every edit made before the tap is sent.
     */
    public void onOkButton(View view){
        new ActionConfirmResetPasswordUsingSMS(this, workspace, user, codeEditText.getText().toString(),
                passwordEditText.getText().toString(), passwordConfirmationEditText.getText().toString()).execute();
    }
}
