/*
 * Records audio to the file named in the start intent and stops itself after a set number of whole
 * minutes. onStartCommand starts the recorder and a one-minute timer. The timer task counts the
 * minutes and calls stopSelf at the limit, after which onDestroy stops the recording and cancels
 * the timer.
 */
package com.cyvavik.umovandroid.androidservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.service.AudioPlayerAndRecorderService;
import com.cyvavik.umovandroid.service.LocalNotificationService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordForActivityTaskService extends Service {

	public final static String MAX_RECORD_TIME_FOR_ACTIVITY_TASK_IN_MINUTES = "maxRecordTimeForActivityTaskInMinutes";
	public final static String AUDIO_FILE_NAME = "audioFileName";
	private final static int ONE_MINUTE = 60000;

	private AudioPlayerAndRecorderService audioPlayerAndRecorderService;
	private Timer timer;
	private int minutesAgo;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (UMovUtils.isOreoOrHigherVersion()) {
			startForeground(3, new LocalNotificationService(this, getString(R.string.recordingAudio),
					3).getNotificationCompat());
		}

		// Both objects are created before the null-intent check, so onDestroy, which follows
		// stopSelf, finds them set.
		audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(getBaseContext());
		timer = new Timer();

		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}

		String audioFilePath = intent.getStringExtra(AUDIO_FILE_NAME);
		// The limit defaults to one minute when the extra is absent.
		final int maxRecordTimeInMinutes = intent.getIntExtra(MAX_RECORD_TIME_FOR_ACTIVITY_TASK_IN_MINUTES, 1);

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				minutesAgo++;

				// With a limit of 3, the ticks at one, two and three minutes raise the count to 3,
				// and the third tick calls stopSelf. A limit of zero or less is never matched.
				if (minutesAgo == maxRecordTimeInMinutes) {
					stopSelf();
				}
			}
		};

		timer.schedule(timerTask, ONE_MINUTE, ONE_MINUTE);
		audioPlayerAndRecorderService.startRecord(audioFilePath);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The recorder's exception is swallowed so that the timer below is still cancelled.
		try {
			audioPlayerAndRecorderService.stopRecord();
		} catch (Exception ex) {
		}
		timer.cancel();
	}

}
