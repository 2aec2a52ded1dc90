package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.Task;

/**
 * A task chosen on the task list (row, grid cell or execute button): the normal select flow,
 * keeping the list open.
 */
public class ActionSelectTaskFromList extends ActionSelectTask {

    public ActionSelectTaskFromList(Activity activity, Task task) {
        super(activity, task, false);
    }
}
