/*
 * Submits a password reset that uses an SMS verification code through AuthService and reports the
 * server's message in both outcomes. On success the result asks for the current screen to finish;
 * on failure it sets the undo flag instead.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.AuthService;

import me.zenromex.auth.client.model.VerificationCodeRecoverResponse;

public class ActionConfirmResetPasswordUsingSMS extends LinkedAction {

    private String user;
    private String newPassword;
    private String verificationCode;
    private String passwordConfirmation;
    private String workspace;

    public ActionConfirmResetPasswordUsingSMS(Activity activity, String workspace, String user, String verificationCode,
                                              String newPassword, String passwordConfirmation) {
        super(activity);
        this.workspace = workspace;
        this.user = user;
        this.verificationCode = verificationCode;
        this.newPassword = newPassword;
        this.passwordConfirmation = passwordConfirmation;
    }

    @Override
    public void doAction() {
        AuthService authService = new AuthService(getActivity());
        // The response is returned directly, so doAction waits for the answer. The password and
        // its confirmation are passed on as given, with no local comparison.
        VerificationCodeRecoverResponse response = authService.resetPassword(workspace, user, verificationCode, newPassword, passwordConfirmation);

        if (response.isSuccess()) {
            getResult().setFinishActivity(true);
            getResult().setMessage(response.getMessage());
        } else {
            getResult().setUndo(true);
            getResult().setMessage(response.getMessage());
        }
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }
}
