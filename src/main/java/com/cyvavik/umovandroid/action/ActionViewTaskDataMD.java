package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.Task;

/**
 * "Data" option of a task on the material design screens: opens the task details screen.
 */
public class ActionViewTaskDataMD extends ActionSelectTaskData {

    public ActionViewTaskDataMD(Activity activity, Task task) {
        super(activity, task, true);
    }
}
