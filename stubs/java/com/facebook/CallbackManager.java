// Stand-in for the Facebook SDK's CallbackManager (sign-in service, not served by any registry).
// The login stand-in answers at once, so there is no activity result to hand on.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    private FacebookCallback<?> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setCallback(FacebookCallback<?> callback) {
        this.callback = callback;
    }

    public FacebookCallback<?> getCallback() {
        return callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
