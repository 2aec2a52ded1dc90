// Stand-in for the Facebook SDK (not served by any registry): the sign-in service is not rebuilt.
// It keeps the application context so that the login stand-in can read the profile data file.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * The signed-in profile of the stand-in: stubs/resources/facebook-profile.properties on the class
     * path (id, name, email, location, token). Empty when the file holds no token: the login is cancelled.
     */
    public static java.util.Properties profile() {
        java.util.Properties profile = new java.util.Properties();
        try (java.io.InputStream in = FacebookSdk.class.getResourceAsStream("/facebook-profile.properties")) {
            if (in != null) {
                profile.load(new java.io.InputStreamReader(in, "UTF-8"));
            }
        } catch (java.io.IOException e) {
            profile.clear();
        }
        return profile;
    }
}
