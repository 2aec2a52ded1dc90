/*
 * Leaves the current activity by chaining a suspend-or-cancel action, while keeping a snapshot of
 * the execution state so it can be restored. saveStateForRestore must run before undoAction,
 * because undo saves back whatever snapshot was taken, which is null if none was.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.service.ExecutionStateService;

public class ActionBackToActivities extends LinkedAction {

    private ExecutionState backupOfPreviousExecutionState;
    private ExecutionStateService executionStateService;

    public ActionBackToActivities(Activity pActivity) {
        super(pActivity, true);

        this.executionStateService = new ExecutionStateService(getActivity());
    }

    @Override
    public void doAction() {
        getResult().setNextAction(new ActionSuspendOrCancelActivity(getActivity(), false, null));
    }

    @Override
    public void undoAction() {
        executionStateService.saveExecutionState(backupOfPreviousExecutionState);
    }

    @Override
    public void saveStateForRestore() {
        backupOfPreviousExecutionState = executionStateService.getExecutionState();
    }

}
