// Stand-in for the Facebook SDK's app-events logger (not served by any registry): no events are sent.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
