/*
 * Starts password recovery for a workspace and username through AuthService and turns the response
 * into this action's result. The send type alone picks the branch. An SMS response either queues
 * an intent to ActivityResetPasswordUsingSMS with a request to finish the current activity, or
 * carries the response message with the undo flag set. Any other send type shows the response
 * message in a dialog, and only an HTTP OK status attaches a runnable that runs ActionBack when
 * the dialog is closed.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.view.ActivityResetPasswordUsingSMS;

import me.zenromex.auth.client.model.PasswordRecoverResponse;
import me.zenromex.auth.client.types.HttpStatus;
import me.zenromex.auth.client.types.PasswordResetFormType;

public class ActionForgotMyPassword extends LinkedAction {

    private AuthService authService;
    private String workspace;
    private String username;

    public ActionForgotMyPassword(Activity activity, String workspace, String username) {
        super(activity, true);
        this.workspace = workspace;
        this.username = username;
        authService = new AuthService(activity);
    }

    @Override
    public void doAction() {
        PasswordRecoverResponse passwordRecoverResponse = authService.forgotPassword(workspace, username);

        if (passwordRecoverResponse.getSendType() == PasswordResetFormType.SMS) {
            showSMSVerificationCodeInputScreen(passwordRecoverResponse);
        } else {
            showMessageDialogWithPasswordResponse(passwordRecoverResponse);
        }

    }

    private void showSMSVerificationCodeInputScreen(PasswordRecoverResponse passwordRecoverResponse) {
        // Success is checked only after the SMS branch is chosen, so a failed SMS response still
        // ends here and reports its own message.
        if (passwordRecoverResponse.isSuccess()) {
            Intent intentOpenDrilldown = new Intent(getActivity(), ActivityResetPasswordUsingSMS.class);
            // Workspace and user travel as extras under these full key strings, so any reader of
            // the intent must use the same keys.
            intentOpenDrilldown.putExtra("com.cyvavik.umovandroid.view.ActivityResetPasswordUsingSMS.workspace", workspace);
            intentOpenDrilldown.putExtra("com.cyvavik.umovandroid.view.ActivityResetPasswordUsingSMS.user", username);
            getResult().setIntent(intentOpenDrilldown);
            getResult().setFinishActivity(true);
        } else {
            getResult().setMessage(passwordRecoverResponse.getMessage());
            getResult().setUndo(true);
        }
    }

    private void showMessageDialogWithPasswordResponse(PasswordRecoverResponse passwordRecoverResponse) {
        if (passwordRecoverResponse != null) {
            // Stays null unless the status matches HTTP OK. For example, status 200 attaches the
            // back runnable, while 400 or a null status gives a dialog with no follow-up.
            Runnable runAfterCancel = null;
            if (isPasswordRecoverResponseOk(passwordRecoverResponse)) {
                runAfterCancel = getOnClicOkBackToLoginScreen();
            }
            MaterialDesignShowMessageService.getInstance(getActivity()).showSimpleMessage("", passwordRecoverResponse.getMessage(), runAfterCancel, false, null);
        }
    }

    private boolean isPasswordRecoverResponseOk(PasswordRecoverResponse passwordRecoverResponse) {
        // Compares the int values rather than the Integer references, so equal codes match even
        // when they are distinct boxed objects.
        return passwordRecoverResponse != null && passwordRecoverResponse.getStatus() != null
                && HttpStatus.OK.getStatusCode().intValue() == passwordRecoverResponse.getStatus().intValue();
    }

    private Runnable getOnClicOkBackToLoginScreen() {
        return new Runnable() {
            @Override
            public void run() {
                new ActionBack(getActivity()).execute();
            }
        };
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }

}
