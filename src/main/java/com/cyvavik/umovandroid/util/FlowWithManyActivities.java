package com.cyvavik.umovandroid.util;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.view.ActivityActivitiesNew;

/**
 * Flow of a task with many activities: the list of the task's activities, from which the user
 * picks one.
 */
public class FlowWithManyActivities {

	private Activity activity;

	public FlowWithManyActivities(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The intent of the activities screen, carrying the task's activities.
	 */
	public Intent generalFlowWithManyActivitiesTask(DataResult<ActivityTask> activities) {
		Intent intent = new Intent(activity, ActivityActivitiesNew.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(ActivityActivitiesNew.ID_EXTRA_ACTIVITIES_LIST, activities);
		return intent;
	}
}
