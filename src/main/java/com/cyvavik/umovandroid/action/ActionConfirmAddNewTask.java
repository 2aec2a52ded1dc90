/*
 * Handles confirming a new task at a chosen location. Either it opens a confirmation screen
 * listing every task type, or it validates the start and end dates and moves on. After validation,
 * a missing start date defaults to now, and a system parameter decides between opening an
 * activity-selection screen and chaining to ActionSendNewTaskConfirmation. System parameters are
 * read once in the constructor, so a later change is not seen by an existing instance. A
 * validation failure is reported as a localized message and stops the flow.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.service.EnabledActivityService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskTypeService;
import com.cyvavik.umovandroid.view.ActivityConfirmAddNewTaskNew;
import com.cyvavik.umovandroid.view.ActivityNewTaskActivitiesNew;

import java.util.ArrayList;
import java.util.Calendar;

public class ActionConfirmAddNewTask extends LinkedAction {

    private TaskType taskType = null;
    private LocationQueryResult locationQueryResult = null;
    private SystemParameters systemParameters;

    private boolean showConfirmMessage;

    public ActionConfirmAddNewTask(Activity activity, LocationQueryResult locationQueryResult, boolean showConfirmMessage, TaskType taskType) {
        super(activity, true);
        this.taskType = taskType;
        this.locationQueryResult = locationQueryResult;
        this.showConfirmMessage = showConfirmMessage;
        systemParameters = new SystemParametersService(activity).getSystemParameters();
    }


    @Override
    public void doAction() {
        // The confirmation screen receives the full task type list rather than the preselected
        // taskType.
        if (showConfirmMessage) {
            Intent intent = new Intent(getActivity(), ActivityConfirmAddNewTaskNew.class);
            intent.putExtra("com.cyvavik.umovandroid.view.ActivityConfirmAddNewTaskNew.ID_EXTRA_LOCATION_DETAIL", locationQueryResult);
            // The cast fails with ClassCastException if the query result is not an ArrayList.
            ArrayList<TaskType> taskTypes = (ArrayList<TaskType>) new TaskTypeService(getActivity()).retrieveAll().getQueryResult();
            intent.putExtra("com.cyvavik.umovandroid.view.ActivityConfirmAddNewTaskNew.ID_EXTRA_TASK_TYPES", taskTypes);
            getResult().setIntent(intent);
        } else {
            flowWithoutConfirmationMessage();
        }
    }

    /**
     * Public so it can be run directly, skipping the confirmation screen. The checks run in order
     * and the first failure wins: first a start date more than two minutes in the past, then, when
     * end dates are enabled, an end date that is not after the start. Both failures show the same
     * message key.
     */
    public void flowWithoutConfirmationMessage() {
        if (locationQueryResult.getStartDate() != null && !isDateTimeValid(locationQueryResult.getStartDate().getTime())) {
            getResult().setMessage(LanguageService.getValue(getActivity(), "message.error.newtask.invaliddatehour"));
        }  else if (systemParameters.isShowEndDateInCreateTask() &&
                locationQueryResult.getEndDate() != null &&
                !isEndDateTimeValid(locationQueryResult.getStartDate().getTime(), locationQueryResult.getEndDate().getTime())) {
            getResult().setMessage(LanguageService.getValue(getActivity(), "message.error.newtask.invaliddatehour"));
        } else {
            // A null start date skips both date checks, and only here is it set to the current
            // time.
            if (locationQueryResult.getStartDate() == null) {
                locationQueryResult.setStartDate(Calendar.getInstance().getTime());
            }

            // Only the value 4 routes to the activity-selection screen. Any other value sends the
            // task confirmation directly, with null as the third argument.
            if (systemParameters.getActivitiesSourceForNewTasks() == 4) {
                Intent intent = new Intent(getActivity(), ActivityNewTaskActivitiesNew.class);
                intent.putExtra("com.cyvavik.umovandroid.view.ActivityNewTaskActivitiesNew.ID_EXTRA_ACTIVITIES", new EnabledActivityService(getActivity()).retrieveAll());
                intent.putExtra("com.cyvavik.umovandroid.view.ActivityNewTaskActivitiesNew.ID_EXTRA_LOCATION", locationQueryResult);
                intent.putExtra("com.cyvavik.umovandroid.view.ActivityNewTaskActivitiesNew.ID_EXTRA_TASK_TYPES", taskType);
                getResult().setIntent(intent);
            } else {
                getResult().setNextAction(
                        new ActionSendNewTaskConfirmation(getActivity(), locationQueryResult, null, taskType)
                );
            }
        }
    }

    /**
     * Allows a two-minute grace so that a start time picked moments ago still passes. For example,
     * with now at 1,000,000 ms the cutoff is 880,000: exactly 880,000 is invalid and 880,001 is
     * valid.
     */
    private boolean isDateTimeValid(long currentDate) {
        boolean valid = true;

        long today = Calendar.getInstance().getTime().getTime();
        long twoMinutesAgo = today - (1000*60*2);

        if (currentDate <= twoMinutesAgo) {
            valid = false;
        }

        return valid;
    }

    /**
     * Strict comparison, so an end equal to the start is rejected as well as an earlier one.
     */
    private boolean isEndDateTimeValid(long startTime, long endTime) {
        boolean valid = true;

        if (startTime >= endTime) {
            valid = false;
        }

        return valid;
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }
}
