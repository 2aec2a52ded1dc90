package br.com.fenvilix;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * What a tap on (action.REDIRECT) or a dismissal of (action.CANCEL) a push notification does.
 */
final class ActionPushManager {

    static final String EXTRA_URL = "url";
    static final String EXTRA_VIDEO = "video";
    static final String EXTRA_REDIRECTED = "br.com.getmo.orientation.policy.REDIRECTED";

    private ActionPushManager() {
    }

    /**
     * Closes the notification shade and gives back the push's data.
     */
    static Bundle closeNotificationCenter(Context context, Intent intent) {
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (SecurityException e) {
            // Newer systems close the shade themselves and refuse this broadcast
        }
        return intent.getExtras();
    }

    /**
     * Opens the push's page or video in FenvilixActivity (which sends the REDIRECTED hit), or
     * else the app itself, and marks the push read.
     */
    static void handleActionRedirectNotification(Context context, Bundle data) {
        if (data == null) {
            return;
        }
        cancel(context, data);
        String pushId = FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.PUSH_ID, data);
        ActionPushInbox.handleActionMarkMessageAsRead(context,
                new Intent().putExtra(ActionTrackEvents.EXTRA_PUSH_ID, pushId));

        Intent open;
        if (data.containsKey(EXTRA_URL) || data.containsKey(EXTRA_VIDEO)) {
            open = new Intent(context, FenvilixActivity.class).putExtras(data).putExtra(EXTRA_REDIRECTED, true);
        } else {
            open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (open == null) {
                return;
            }
            open.putExtras(data);
            if (!"".equals(pushId)) {
                ActionTrackEvents.handleActionTrackAction(context, Fenvilix.hitIntent(
                        FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.ALIAS, data), pushId,
                        null, null, FenvilixHitUtils.Action.REDIRECTED, null));
            }
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }

    /**
     * Removes the push's notification and records a CANCEL hit for it.
     */
    static void handleActionCancelNotification(Context context, Bundle data) {
        if (data == null) {
            return;
        }
        cancel(context, data);
        String pushId = FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.PUSH_ID, data);
        if (!"".equals(pushId)) {
            ActionTrackEvents.handleActionTrackAction(context, Fenvilix.hitIntent(
                    FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.ALIAS, data), pushId,
                    "NOTIFICATION", null, FenvilixHitUtils.Action.CANCEL, null));
        }
    }

    private static void cancel(Context context, Bundle data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(data.getInt(FenvilixNotificationManager.EXTRA_NOTIFICATION_ID,
                FenvilixNotificationManager.notificationId(data)));
    }
}
