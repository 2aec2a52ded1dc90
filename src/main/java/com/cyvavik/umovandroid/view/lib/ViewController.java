/*
 * Holds a static reference to the most recently resumed activity; TTActivity.onResume sets it.
 */
package com.cyvavik.umovandroid.view.lib;

import android.app.Activity;

public class ViewController {

	private static Activity currentActivity;

	public static void setCurrentActivity(Activity currentActivity) {
		ViewController.currentActivity = currentActivity;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

}
