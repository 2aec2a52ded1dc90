package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the given app store address (an app's page) in the store app or the browser.
 */
public class ActionOpenGooglePlay extends LinkedAction {

    private String url;

    public ActionOpenGooglePlay(Activity activity, String url) {
        super(activity, false);
        this.url = url;
    }

    @Override
    public void doAction() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getResult().setIntent(intent);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
