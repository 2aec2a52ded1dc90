/*
 * Runs an endless check on the IntentService worker thread. Each pass asks
 * TaskExceededExecutionTimeService to verify all tasks through the application's
 * executeSynchronized, then sleeps one minute.
 */
package com.cyvavik.umovandroid.androidservice;

import android.app.IntentService;
import android.content.Intent;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.service.TaskExceededExecutionTimeService;

public class TaskExceededExecutionTimeMonitorService extends IntentService {

	public TaskExceededExecutionTimeMonitorService() {
		super("TaskExceededExecutionTimeMonitorService");
	}

	@Override
	protected void onHandleIntent(Intent arg0) {
		log("Starting service");
		// The loop never exits, so onHandleIntent never returns and any later intent to this
		// service stays queued.
		while (true) {
			log("Starting verification");
			verifyTasks();
			waitOneMinute();
		}
	}

	private void verifyTasks() {
		try {
			final TaskExceededExecutionTimeService taskExceededExecutionTimeService = new TaskExceededExecutionTimeService(
					this);

			UMovApplication.getInstance().executeSynchronized(new Runnable() {
				@Override
				public void run() {
					taskExceededExecutionTimeService.verifyAllTasks();
				}
			});

		} catch (Exception e) {
			// Errors are caught here so that one failed pass does not end the loop.
			log("Error when verifying tasks.");
			e.printStackTrace();
		}
	}

	private void waitOneMinute() {
		try {
			Thread.sleep(60 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void log(String message) {
	}
}
