package br.com.fenvilix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the pushes and the messaging token. Pushes are dropped while blocked
 * (action.BLOCK_PUSH); the others go to handleMessage, which apps override. A new token is
 * registered when the app subscribed (Fenvilix.subscribe).
 */
public class FenvilixMessagingListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (ActionPushBlock.isBlocked(this)) {
            return;
        }
        handleMessage(remoteMessage);
    }

    /**
     * Shows the push as the SDK's notification.
     */
    protected void handleMessage(RemoteMessage remoteMessage) {
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        new FenvilixNotificationManager(getApplicationContext()).onMessageReceived(remoteMessage.getFrom(), data);
    }

    @Override
    public void onNewToken(String token) {
        getSharedPreferences(Fenvilix.PREFERENCES, Context.MODE_PRIVATE).edit().putString(Fenvilix.PREF_TOKEN, token).apply();
        if (getSharedPreferences(Fenvilix.PREFERENCES, Context.MODE_PRIVATE).getBoolean(Fenvilix.PREF_SUBSCRIBED, false)) {
            Fenvilix.startService(this, new Intent("action.REGISTRATION").putExtra("action.REGISTRATION", token));
        }
    }
}
