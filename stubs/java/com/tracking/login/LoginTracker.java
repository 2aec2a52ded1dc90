// Stand-in for the login-tracking facade (analytics service, not served by any registry): logins go to the log.
package com.tracking.login;

import android.util.Log;

public class LoginTracker {
    public static void trackLogin(String login) {
        Log.i("LoginTracker", login);
    }
}
