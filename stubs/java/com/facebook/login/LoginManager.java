// Stand-in for the Facebook SDK's LoginManager (sign-in service, not served by any registry): the
// login answers (on the main thread) with the token of the stand-in's profile data file, or a cancel when the file
// holds none.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setCallback(callback);
        this.callbackManager = callbackManager;
    }

    @SuppressWarnings("unchecked")
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = (FacebookCallback<LoginResult>) callbackManager.getCallback();
        final String token = FacebookSdk.profile().getProperty("token");
        // As the SDK does, the answer comes back on the main thread (after the login screen's result).
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.isEmpty()) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(token, System.currentTimeMillis() + 3600000L)));
                }
            }
        });
    }
}
