package br.com.fenvilix;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Shows a push as a notification: a tap runs action.REDIRECT, a dismissal action.CANCEL, both
 * through FenvilixService with the push's data.
 */
public class FenvilixNotificationManager {

    static final String CHANNEL_ID = "fenvilix";
    static final String EXTRA_NOTIFICATION_ID = "extra.NOTIFICATION_ID";

    private final Context context;

    public FenvilixNotificationManager(Context context) {
        this.context = context;
    }

    /**
     * from is the sender of a new push, which also goes into the inbox; it is null when an
     * action.UPDATABLE* intent rebuilds a notification already shown.
     */
    public void onMessageReceived(String from, Bundle data) {
        if (data == null) {
            return;
        }
        if (from != null) {
            ActionPushInbox.save(context, data);
        }
        int id = notificationId(data);
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        String title = FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.TITLE, data);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle("".equals(title) ? appName : title)
                .setContentText(FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.MESSAGE, data))
                .setAutoCancel(true)
                .setContentIntent(serviceIntent("action.REDIRECT", id, data))
                .setDeleteIntent(serviceIntent("action.CANCEL", id, data));
        manager.notify(id, builder.build());
    }

    // One notification per push id; pushes without one share SERVICE_ID
    static int notificationId(Bundle data) {
        String pushId = FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.PUSH_ID, data);
        return "".equals(pushId) ? FenvilixService.SERVICE_ID : pushId.hashCode();
    }

    private PendingIntent serviceIntent(String action, int id, Bundle data) {
        Intent intent = new Intent(context, FenvilixService.class).setAction(action)
                .putExtras(data).putExtra(EXTRA_NOTIFICATION_ID, id);
        // The request code keeps the tap and the dismissal of each notification apart
        int requestCode = 31 * id + action.hashCode();
        return PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
