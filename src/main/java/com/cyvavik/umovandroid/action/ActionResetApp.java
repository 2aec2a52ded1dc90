package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.UMovMainActivity;

/**
 * Starts the app again from the splash screen in a fresh task, so every open screen is closed and
 * the start flow (permissions, data checks, login or tour) runs again.
 */
public class ActionResetApp extends LinkedAction {

    public ActionResetApp(Activity activity) {
        super(activity, false);
    }

    @Override
    public void doAction() {
        Intent intent = new Intent(getActivity(), UMovMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
