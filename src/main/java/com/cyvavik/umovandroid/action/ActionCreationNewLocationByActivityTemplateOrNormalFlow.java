package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;

/**
 * "Create new location": when a template activity for location creation exists it is executed (like a
 * side menu activity); otherwise the location edit screen opens for a new location.
 */
public class ActionCreationNewLocationByActivityTemplateOrNormalFlow extends LinkedAction {

    private boolean showCheckBoxToCreateTask;

    public ActionCreationNewLocationByActivityTemplateOrNormalFlow(Activity activity, boolean showCheckBoxToCreateTask) {
        super(activity, false);
        addConstraint(new DowntimeConstraint(getActivity()));
        this.showCheckBoxToCreateTask = showCheckBoxToCreateTask;
    }

    @Override
    public void doAction() {
        ActivityTask template = new ActivityTaskService(getActivity()).retrieveTemplateActivity(ActivityTaskStructuralFunctionType.CREATION_LOCAL);
        if (template != null) {
            getResult().setNextAction(new ActionExecuteSideMenuActivityTask(getActivity(), template));
        } else {
            getResult().setNextAction(ActionEditLocation.createActionForCreateLocation(getActivity(), showCheckBoxToCreateTask));
        }
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
