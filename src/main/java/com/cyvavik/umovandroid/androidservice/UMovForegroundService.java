/*
 * Holds the app in the foreground with an empty-text notification. manageEmptyForegroundService
 * uses its argument and a feature toggle to decide whether to start or stop this service.
 */
package com.cyvavik.umovandroid.androidservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LocalNotificationService;

public class UMovForegroundService extends IntentService {

	public UMovForegroundService() {
		super("UMovForegroundService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

	}

	/**
	 * This overrides the IntentService version without calling it, so no intent is queued and
	 * onHandleIntent is never reached. The service only posts its notification.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(1,
				new LocalNotificationService(this, "", 7).getNotificationCompat());
		return START_NOT_STICKY;
	}

	public void manageEmptyForegroundService(Context context, boolean stopAfterStart) {
		Intent intent = new Intent(context, UMovForegroundService.class);

		// When true, the service is started whatever the toggle says.
		if (stopAfterStart) {
			context.startService(intent);
		} else {
			if (new FeatureToggleService(context).getFeatureToggle().isEnableEmptyForegroundService()) {
				context.startService(intent);
			} else {
				context.stopService(intent);
			}
		}
	}

	public void stopService(Context context) {
		context.stopService(new Intent(context, UMovForegroundService.class));
	}

}
