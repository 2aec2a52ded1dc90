/*
 * Opens the analytical query screen with the activities enabled for that query, optionally tied to
 * a location. Unlike the sibling actions, it extends ActionBehavior and does its work in run.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.EnabledActivity;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.service.EnabledActivityService;
import com.cyvavik.umovandroid.view.ActivityAnaliticalQueryNew;

public class ActionShowAnaliticalQuery extends ActionBehavior {

	private Location location = null;
	
	public ActionShowAnaliticalQuery(Activity activity, Location location) {
		super(activity, true);
		this.location = location;
	}
	
	/**
	 * Without a location, the location extra is put as null.
	 */
	public ActionShowAnaliticalQuery(Activity activity) {
		this(activity, null);
	}
	
	@Override
	public void run() {
		DataResult<EnabledActivity> list = new EnabledActivityService(getActivity()).retrieveAllForAnaliticalQueryList();

		// On a failed load, the result's message is shown and no screen is opened.
		if(list.isOk()){
			Intent intent = new Intent(getActivity(), ActivityAnaliticalQueryNew.class);
			intent.putExtra("com.cyvavik.umovandroid.view.ActivityAnaliticalQueryNew.EXTRA_ACTIVITIES_TASK", list);
			intent.putExtra("com.cyvavik.umovandroid.view.ActivityAnaliticalQueryNew.EXTRA_LOCATION", location);
			
			getResult().setIntent(intent);
		}else{
			showMessage(list.getMessage());
		}
	}
}
