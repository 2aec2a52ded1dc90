/*
 * Handles a tap on a notification. The activity closes itself at once, and only when no screen of
 * the app is already on the activity stack does it open the task list, adding the stored push
 * message for notifications of type 4.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.os.Bundle;

import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActivity;

public class ActivityOpenNotification extends TTActivity
{
	public static final String EXTRA_NOTIFICATION_ID = "notificationId";
	
	@Override
	public void onCreateBusiness(Bundle savedInstanceState)
	{
		// finish() does not end this method, so the code below still runs.
		finish();
		
		UMovUtils uMovUtils = new UMovUtils(this);
		if (!uMovUtils.thereIsUMovMeActivityOnAndroidActivityStack()){
			ActionShowTasks actionShowTasks = new ActionShowTasks(this);
			Intent intent = getIntent();
			// Without the extra, the type defaults to 7, which takes the plain task-list path.
			int resultType = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 7);
			
			// notification type 4 carries a push message to show after the task list
			if (resultType == 4){
				actionShowTasks.setShowPushNotificationMessageAfterShowTasks(true);
				TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
				actionShowTasks.setPushNotificationMessage(taskExecutionManager.getPushNotificationMessage());
			}
			actionShowTasks.executeOnCurrentThread();
		}
	}
}
