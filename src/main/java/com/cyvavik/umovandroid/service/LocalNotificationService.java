/*
 * Builds and posts a low-importance status-bar notification carrying a message, and creates the
 * shared channel first on Android 8 and later. sendNotification builds through
 * getNotificationCompat and posts under the type as id, while stopNotification cancels that same
 * id. The three fields are fixed at construction, so one instance always targets one notification.
 */
package com.cyvavik.umovandroid.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.view.ActivityOpenNotification;

/**
 * A notification of the app in the status bar. The notification type is also its id, so a new
 * notification of a type replaces the previous one and stopNotification removes it. Tapping it
 * opens ActivityOpenNotification with the type.
 */
public class LocalNotificationService {

    /**
     * One channel is shared by every notification of this class; once it is created, later lookups
     * find it and reuse it.
     */
    private static final String CHANNEL_ID = "umov";

    private final Context context;
    private final String message;
    private final int notificationType;

    public LocalNotificationService(Context context, String message, int notificationType) {
        this.context = context;
        this.message = message;
        this.notificationType = notificationType;
    }

    public Notification getNotificationCompat() {
        NotificationManager notificationManager = getNotificationManager();

        // Channels exist only from API 26; below that the builder ignores the channel id. The
        // existence check keeps the channel from being recreated on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }

        Intent intent = new Intent(context, ActivityOpenNotification.class);
        intent.putExtra(ActivityOpenNotification.EXTRA_NOTIFICATION_ID, notificationType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the type as the request code gives one PendingIntent per type. FLAG_UPDATE_CURRENT
        // refreshes its extras, and FLAG_IMMUTABLE supplies the mutability flag that Android 12
        // and later require.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationType, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Auto-cancel dismisses the notification once it is tapped.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
    }

    public void sendNotification() {
        getNotificationManager().notify(notificationType, getNotificationCompat());
    }

    public void stopNotification() {
        getNotificationManager().cancel(notificationType);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
