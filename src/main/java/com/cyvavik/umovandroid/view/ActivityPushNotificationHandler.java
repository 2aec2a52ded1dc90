/*
 * Receives a push notification's message. When an agent is logged in and the current screen is one
 * of the two task-list activities, the message is shown there as a dialog; this activity finishes
 * itself in both branches.
 */
package com.cyvavik.umovandroid.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionShowNotificationDialog;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.view.lib.TTActivity;
import com.cyvavik.umovandroid.view.lib.ViewController;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

public class ActivityPushNotificationHandler extends TTActivity {

	public ActivityPushNotificationHandler(){
		setOnlyDoOnCreate(true);
	}
	
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_push_notification_handler);

		Intent intent = getIntent();

		final String message = intent.getStringExtra("message");

		if (AgentService.isAgentLogged()) {
			final Activity currentActivity = ViewController.getCurrentActivity();
			// The dialog runs on the task screen's UI thread and is tied to that activity, since
			// this one finishes right away; on any other screen the message is dropped.
			if (currentActivity instanceof ActivityTasksNew || currentActivity instanceof ActivityTasksMD)
				currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						new ActionShowNotificationDialog(currentActivity, message).execute();
					}
				});
			finish();
		} else {
			Log.e("uMov", "Agent not logged");
			finish();
		}
	}
}
