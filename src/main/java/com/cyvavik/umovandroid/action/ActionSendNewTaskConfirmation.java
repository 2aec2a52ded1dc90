/*
 * Records a new-task confirmation for a location, pushes it to the server through a foreground
 * sync, and then returns to the task list. doAction stores the confirmation in
 * NewTaskConfirmationService, either for the whole location or for the chosen activities. It then
 * starts ForegroundSyncController with this object as its listener. When the sync ends, onSyncEnd
 * routes to onSyncEndFlow, which clears the stored confirmation and chains ActionShowTasks.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.EnabledActivity;
import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.NewTaskConfirmationService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;

import java.util.List;

/**
 * Action to send new task confirmation.
 *
 */
public class ActionSendNewTaskConfirmation extends LinkedAction implements SyncListener {

    private LocationQueryResult locationQueryResult = null;
    private List<EnabledActivity> activities = null;
    private NewTaskConfirmationService newTaskConfirmationService;
    private TaskType taskType;

    public ActionSendNewTaskConfirmation(Activity activity, LocationQueryResult locationQueryResult,
            List<EnabledActivity> activities, TaskType taskType) {
        super(activity);
        this.locationQueryResult = locationQueryResult;
        this.activities = activities;
        this.newTaskConfirmationService = new NewTaskConfirmationService(activity);
        this.taskType = taskType;
    }

    @Override
    public void doAction() {

        // A non-null empty list only sets a message and returns without running the sync below.
        if (activities != null && activities.size() == 0) {
            getResult().setMessage(LanguageService.getValue(getActivity(), "message.selectAtLastOneActivity"));
            return;
        } else {
            // A null list means no activity selection was given, so the confirmation covers the
            // location alone. A non-empty list ties the confirmation to those activities.
            if (activities == null) {
                newTaskConfirmationService.setNewTaskConfirmationForLocation(locationQueryResult, taskType);
            } else {
                newTaskConfirmationService.setNewTaskConfirmationForLocationUsingActivities(locationQueryResult, activities, taskType);
            }
        }
        // This object is the listener, so the end of the sync comes back through onSyncEnd below.
        new ForegroundSyncController(getActivity(), getProcessingDialog(), 2, this).sync();
    }

    @Override
    public ActionBehavior getActionBehavior() {
        return null;
    }

    @Override
    public String getDataOnlineQuery() {
        return null;
    }

    @Override
    public void onSyncBegin() {
    }

    @Override
    public void onSyncEnd(boolean success, SyncResult result, boolean runAsSeparateAction) {
        // When the sync asks to run as a separate action, a fresh anonymous LinkedAction is
        // executed and onSyncEndFlow writes into that action's own result. Otherwise
        // runAndCheckResult runs it against this action's result.
        if (runAsSeparateAction) {
            new LinkedAction(getActivity(), true) {

                @Override
                public void doAction() {
                    onSyncEndFlow(getResult());
                }

                @Override
                public void undoAction() {
                }

                @Override
                public void saveStateForRestore() {
                }
            }.execute();

        } else {
            runAndCheckResult(new Runnable() {

                @Override
                public void run() {
                    onSyncEndFlow(getResult());
                }
            });
        }
    }

    /**
     * Neither the success flag nor the SyncResult is passed in. The stored confirmation is
     * therefore cleared and the task list is chained after any sync outcome.
     */
    private void onSyncEndFlow(ActionResult actionResult) {
        NewTaskConfirmationService newTaskConfirmationService = new NewTaskConfirmationService(getActivity());
        newTaskConfirmationService.setNewTaskConfirmation(null);
        actionResult.setNextAction(new ActionShowTasks(getActivity()));
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
