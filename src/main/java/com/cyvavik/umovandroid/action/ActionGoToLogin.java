package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.view.ActivityLogin;

/**
 * Opens the login screen with the given login data and finishes the current screen.
 */
public class ActionGoToLogin extends LinkedAction {

    private Login login;

    public ActionGoToLogin(Activity activity, Login login) {
        super(activity, true);
        this.login = login;
    }

    @Override
    public void doAction() {
        Intent intent = new Intent(getActivity(), ActivityLogin.class);
        intent.putExtra(ActivityLogin.ID_EXTRA_LOGIN, login);
        // The login screen forces an online login only when this login asks for it; the login
        // service still requires one on a first login, without verbas or when flagged.
        intent.putExtra(ActivityLogin.ID_EXTRA_ONLINE_LOGIN_ONLY, login.mustForceOnlineLogin());
        getResult().setIntent(intent);
        getResult().setFinishActivity(true);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
