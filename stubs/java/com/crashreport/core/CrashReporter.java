// Stand-in for the crash-report facade (service not served by any registry): the user token is kept
// for the reports, nothing is sent.
package com.crashreport.core;

public class CrashReporter {

    private static String userToken;

    public static void setUserToken(String token) {
        userToken = token;
    }
}
