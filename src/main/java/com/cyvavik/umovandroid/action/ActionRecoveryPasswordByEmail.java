/*
 * Requests a password recovery for the given workspace and username through AuthService when the
 * action runs. It then shows the response's message in a simple dialog with an empty title. The
 * call is made directly inside doAction, and its response is dereferenced without a null check.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;

import me.zenromex.auth.client.model.PasswordRecoverResponse;

/**
 * Recuperar a senha por email
 */
public class ActionRecoveryPasswordByEmail extends LinkedAction {

    private String workspace;
    private String username;

    private AuthService authService;

    public ActionRecoveryPasswordByEmail(Activity activity, String workspace, String username) {
        super(activity, true);
        this.workspace = workspace;
        this.username = username;
        authService = new AuthService(activity);
    }

    @Override
    public void doAction() {
        // The dialog text is taken from the returned response, so forgotPassword must return a
        // non-null response.
        PasswordRecoverResponse resp = authService.forgotPassword(workspace, username);
        showMessageDialogWithPasswordResponse(resp);
    }

    private void showMessageDialogWithPasswordResponse(PasswordRecoverResponse passwordRecoveryResponse) {
        MaterialDesignShowMessageService.getInstance(getActivity()).showSimpleMessage("", passwordRecoveryResponse.getMessage(), null, false, null);
    }

    @Override
    public void undoAction() {
        //Nothing to do here
    }

    @Override
    public void saveStateForRestore() {
        //Nothing to do here
    }

}
