/*
 * Runs the send and receive background timers inside a sticky service and restarts the service
 * when the configured sync period changes. The caller creates an instance and calls manageService,
 * which reads the system parameters and starts, restarts or stops the system-run service. That
 * service builds and starts both timers in onCreate and cancels them in onDestroy. The last
 * started period lives in a static field that both instances share.
 */
package com.cyvavik.umovandroid.androidservice.backgroundsyncdata;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.LocalNotificationService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.UMovUtils;

public class BackgroundSyncDataService extends Service {

	/**
	 * Zero means no period is recorded. start sets this field and stop clears it.
	 */
	private static int currentAutomaticSyncPeriod;

	private SendBackgroundData sendBackgroundData;
	private ReceiveBackgroundData receiveBackgroundData;

	public BackgroundSyncDataService() {
		super();
	}

	public void manageService(Context context) {
		SystemParameters systemParameters = new SystemParametersService(context).getSystemParameters();

		if (systemParameters.isSendAndReceiveDataInBackground() && systemParameters.getAutomaticSyncPeriod() > 0) {

			// Example: if 5 is recorded and 10 is configured, stop clears the field and start then
			// records 10, so the new service's timers read 10.
			if (wasChangedAutomaticSyncPeriod(systemParameters)) {
				stop(context);
			}
			// Starting a service that is already running only repeats onStartCommand, so its
			// timers keep the period they were built with.
			start(context, systemParameters);
		} else {
			stop(context);
		}
	}

	private boolean wasChangedAutomaticSyncPeriod(SystemParameters systemParameters) {
		// With no recorded period a running service (e.g. restarted by the system) may hold an
		// unknown period, so it is restarted.
		if (currentAutomaticSyncPeriod == 0) {
			return true;
		} else {
			return systemParameters.getAutomaticSyncPeriod() != currentAutomaticSyncPeriod;
		}

	}

	private void start(Context context, SystemParameters systemParameters) {
		currentAutomaticSyncPeriod = systemParameters.getAutomaticSyncPeriod();
		context.startService(new Intent(context, BackgroundSyncDataService.class));
	}

	public void stop(Context context) {
		currentAutomaticSyncPeriod = 0;
		context.stopService(new Intent(context, BackgroundSyncDataService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		sendBackgroundData = new SendBackgroundData(getApplicationContext());
		receiveBackgroundData = new ReceiveBackgroundData(getApplicationContext());

		sendBackgroundData.startTimer();
		receiveBackgroundData.startTimer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// From Oreo on, the service must go to the foreground with notification 2 to keep running.
		if (UMovUtils.isOreoOrHigherVersion()) {
			startForeground(2,
					new LocalNotificationService(this, getString(R.string.backgroundDataSync),
							2).getNotificationCompat());
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		sendBackgroundData.onDestroyService();
		receiveBackgroundData.onDestroyService();
	}
}
