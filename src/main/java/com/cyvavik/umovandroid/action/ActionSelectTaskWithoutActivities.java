package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.Task;

/**
 * A task of the material design list that has no activity to show as a choice: it is executed
 * directly, without the details screen.
 */
public class ActionSelectTaskWithoutActivities extends ActionSelectTask {

    public ActionSelectTaskWithoutActivities(Activity activity, Task task) {
        super(activity, task, false, false);
    }
}
