package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.view.ActivityTaskNew;

/**
 * "Data" option of a task on the list: always opens the task details screen, whatever the system
 * parameter says. canExecuteTask tells the screen whether to offer its execute menu.
 */
public class ActionSelectTaskData extends ActionSelectTask {

    private boolean canExecuteTask;

    public ActionSelectTaskData(Activity activity, Task task, boolean canExecuteTask) {
        super(activity, task, false);
        this.canExecuteTask = canExecuteTask;
    }

    @Override
    protected boolean mustShowTaskDetailsScreen() {
        return true;
    }

    @Override
    protected void flowViewTaskData() {
        super.flowViewTaskData();
        getResult().getIntent().putExtra(ActivityTaskNew.ID_EXTRA_CAN_EXECUTE_TASK, canExecuteTask);
    }
}
