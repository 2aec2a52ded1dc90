/*
 * Receives the Custom Tabs client once the service is bound, and a notice when the service
 * disconnects.
 */
package com.cyvavik.umovandroid.component.chromecustomtabs;

import android.support.customtabs.CustomTabsClient;

public interface ChromeServiceConnectionCallback {
    void onServiceConnected(CustomTabsClient client);

    void onServiceDisconnected();
}
