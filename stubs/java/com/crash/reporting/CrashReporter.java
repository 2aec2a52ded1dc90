// Stand-in for the crash-reporting facade (service not served by any registry): exceptions go to the log.
package com.crash.reporting;

import android.util.Log;

public class CrashReporter {
    public static void logException(Throwable throwable) {
        Log.e("CrashReporter", "exception", throwable);
    }
}
