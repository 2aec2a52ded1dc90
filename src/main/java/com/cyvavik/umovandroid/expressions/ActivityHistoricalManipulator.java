package com.cyvavik.umovandroid.expressions;

import android.content.Context;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;

/**
 * Changes the historical of the activity being executed on behalf of validation expressions.
 */
public class ActivityHistoricalManipulator {

    private Context context;
    private TaskExecutionManager taskExecutionManager;

    public ActivityHistoricalManipulator(Context context, TaskExecutionManager taskExecutionManager) {
        this.context = context;
        this.taskExecutionManager = taskExecutionManager;
    }

    /**
     * A denied approval marks the historical as needing approval when it is sent; an approved one
     * clears the mark. The change is saved at once. Without a historical nothing is done.
     */
    public void updateHistoricalWhenRequestHistoricalApproval(ActivityHistorical activityHistorical, boolean approvalDenied) {
        if (activityHistorical == null) {
            return;
        }
        activityHistorical.setRequestHistoricalApproval(approvalDenied);
        new ActivityHistoricalService(context).update(activityHistorical);
    }
}
