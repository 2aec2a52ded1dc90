/*
 * Opens the message list screen as a linked action guarded by a downtime constraint; doAction only
 * starts ActivityListMessages, and undo and state saving do nothing.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.view.ActivityListMessages;

public class ActionActivityMenuMessages extends LinkedAction {

    public ActionActivityMenuMessages(Activity activity) {
        // This constructor passes false, so the current activity is not asked to finish.
        this(activity, false);
    }

    public ActionActivityMenuMessages(Activity activity, boolean finishActivity){
        super(activity, finishActivity);
        this.addConstraint(new DowntimeConstraint(this.getActivity()));
    }

    @Override
    public void undoAction() {
//		Do nothing

    }

    @Override
    public void saveStateForRestore() {
//		Do nothing
    }

    @Override
    public void doAction() {
        Intent intent = new Intent(getActivity(), ActivityListMessages.class);
        getActivity().startActivity(intent);
    }

}
