/*
 * Relays Custom Tabs service connection events to a ChromeServiceConnectionCallback that is held
 * only through a weak reference, so the binding does not keep that callback reachable.
 */
package com.cyvavik.umovandroid.component.chromecustomtabs;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class ChromeServiceConnection extends CustomTabsServiceConnection {
    /**
     * The garbage collector can clear this once nothing else references the callback. After that,
     * both events are silently dropped.
     */
    private WeakReference<ChromeServiceConnectionCallback> callbackRef;

    public ChromeServiceConnection(ChromeServiceConnectionCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        // The reference is read once into a local so the null check and the call see the same
        // object.
        ChromeServiceConnectionCallback connectionCallback = callbackRef.get();

        if (connectionCallback != null) {
            connectionCallback.onServiceConnected(client);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        ChromeServiceConnectionCallback connectionCallback = callbackRef.get();

        if (connectionCallback != null) {
            connectionCallback.onServiceDisconnected();
        }
    }
}
