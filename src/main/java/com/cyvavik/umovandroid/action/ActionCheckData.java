/*
 * Decides what happens when the user asks to check an activity's collected data: it either chains
 * straight into finalizing the activity or builds an intent that opens the check-data screen. The
 * task, activity task and historical record come from the constructor when given, otherwise from
 * the shared TaskExecutionManager singleton at the moment doAction runs. The setters only change
 * flags that doAction reads or copies into the intent as extras, so they take effect only if
 * called before doAction. The outcome is reported through getResult() as either a next action or
 * an intent, never both.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.DataCheckingService;
import com.cyvavik.umovandroid.service.larepublica.DataCheckingServiceCurrent;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;
import com.cyvavik.umovandroid.view.larepublica.ActivityCheckDataLR;

import java.io.Serializable;

/**
 * Because it implements Serializable, the model objects held in its fields are written out
 * together with the action when it is serialized.
 */
public class ActionCheckData extends LinkedAction implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Optional explicit context. doAction falls back to TaskExecutionManager separately for each
     * of the three that is null, but the editable data-checking service and the current-record
     * intent extras are used only when all three are set.
     */
    private Task currentTask;
    private ActivityTask currentActivityTask;

    private ActivityHistorical currentActivityHistorical;
    private ActivityCheckDataPreviousFlow previousFlow;
    private boolean showFinishActivityConfirmation;
    /**
     * No setter assigns this, and it is sent in the intent only when the explicit context is
     * incomplete.
     */
    private boolean backToActivityFields;
    private boolean isShowCheckDataWithoutButtonShareData;
    private boolean dontExecuteActivityFinisherSectionOnFinalizeActivityTask;
    private boolean mustFinishAndroidActivity = false;
    private boolean byPassActivityValidationUncollected = false;
    private String customMessage = null;

    /**
     * Short form that leaves the three context fields null, so every value is resolved from
     * TaskExecutionManager when the action runs.
     */
    public ActionCheckData(Activity activity, ActivityCheckDataPreviousFlow previousFlow,
                           boolean showFinishActivityConfirmation) {
        super(activity, true);
        this.previousFlow = previousFlow;
        this.showFinishActivityConfirmation = showFinishActivityConfirmation;
    }

    /**
     * Pins the action to a specific task, activity task and historical record instead of whatever
     * TaskExecutionManager holds as current.
     */
    public ActionCheckData(Activity activity,
            Task currentTask,
            ActivityTask currentActivityTask,
            ActivityHistorical currentActivityHistorical,
            ActivityCheckDataPreviousFlow previousFlow,
            boolean showFinishActivityConfirmation) {
        this(activity, previousFlow, showFinishActivityConfirmation);
        this.currentTask = currentTask;
        this.currentActivityTask = currentActivityTask;
        this.currentActivityHistorical = currentActivityHistorical;
    }

    public void setShowCheckDataWithoutButtonShareData(boolean showCheckDataWithoutButtonShareData) {
        isShowCheckDataWithoutButtonShareData = showCheckDataWithoutButtonShareData;
    }

    public void setByPassActivityValidationUncollected(boolean byPassActivityValidationUncollected) {
        this.byPassActivityValidationUncollected = byPassActivityValidationUncollected;
    }

    public void setDontExecuteActivityFinisherSectionOnFinalizeActivityTask(boolean dontExecuteActivityFinisherSectionOnFinalizeActivityTask) {
        this.dontExecuteActivityFinisherSectionOnFinalizeActivityTask = dontExecuteActivityFinisherSectionOnFinalizeActivityTask;
    }

    public void setMustFinishAndroidActivity(boolean mustFinishAndroidActivity) {
        this.mustFinishAndroidActivity = mustFinishAndroidActivity;
    }

    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
    }

    @Override
    public void doAction() {
        // Each value prefers the explicit field and otherwise takes the manager's current one,
        // resolved at execution time rather than at construction time.
        Task task = (currentTask != null) ? currentTask : TaskExecutionManager.getInstance().getCurrentTask();
        ActivityTask activityTask = (currentActivityTask != null) ? currentActivityTask : TaskExecutionManager.getInstance().getCurrentActivityTask();
        ActivityHistorical activityHistorical = (currentActivityHistorical != null) ? currentActivityHistorical : TaskExecutionManager.getInstance().getCurrentActivityHistorical();

        DataCheckingService dataCheckingService = createDataCheckingService();

        // When closure must be confirmed and nothing is left uncollected, go straight to finalizing the activity.
        if (showFinishActivityConfirmation &&
                activityTask.getConfirmClosure() == 3 &&
                !dataCheckingService.hasUncollectedItems(task, activityTask, activityHistorical, TaskExecutionManager.getInstance())) {
            // The bypass flag is set to true because the condition above has just confirmed that
            // no items are uncollected, so the finalize step need not check again.
            ActionFinalizeActivityTask1PrePhotos finalizeActivityNextAction =
                    new ActionFinalizeActivityTask1PrePhotos(getActivity());
            finalizeActivityNextAction.setByPassActivityValidationUncollected(true);
            getResult().setNextAction(finalizeActivityNextAction);
        } else {
            // Reached whenever showFinishActivityConfirmation is false, getConfirmClosure() is
            // anything other than 3, or uncollected items remain.
            Intent intent = getActivityCheckDataIntent(activityTask);

            // FLAG_ACTIVITY_CLEAR_TOP makes Android remove the activities above an existing
            // check-data screen in the back stack instead of stacking a new copy on top.
            if (mustFinishAndroidActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            getResult().setIntent(intent);
        }
    }

    /**
     * Uses the editability-aware constructor only when all three explicit values exist.
     * Editability is the inverse of the historical record's block flag: a blocked record gives
     * isActivityEditable false. With any value missing it uses the single-argument constructor.
     */
    private DataCheckingService createDataCheckingService() {
        if (currentActivityHistorical == null || currentActivityTask == null || currentTask == null) {
            return new DataCheckingServiceCurrent(getActivity());
        }

        boolean isActivityEditable = !currentActivityHistorical.isBlockActivityTaskExecutionEdit();
        return new DataCheckingServiceCurrent(getActivity(), isActivityEditable);
    }

    /**
     * Flow and flag extras are always sent. The task objects and the blocked state are sent only
     * with a full explicit context; otherwise the screen receives just the back-to-fields flag.
     */
    private Intent getActivityCheckDataIntent(ActivityTask activityTask) {
        Intent intent = new Intent(getActivity(), ActivityCheckDataLR.class);
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_DONT_EXECUTE_ACTIVITY_FINISHER_ON_FINALIZE_ACTIVITY_TASK",
                dontExecuteActivityFinisherSectionOnFinalizeActivityTask);
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_CAN_FINALIZE_ACTIVITY",
                showFinishActivityConfirmation);
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_CONFIRM_CLOSURE", activityTask.getConfirmClosure());
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_BYPASS_VALIDATE_UNCOLLECTED", byPassActivityValidationUncollected);
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_PREVIOUS_FLOW", previousFlow);

        if (currentTask != null && currentActivityTask != null && currentActivityHistorical != null) {
            intent.putExtra("com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_SHOW_CHECK_DATA_WITHOUT_BUTTON_SHARE_DATA", isShowCheckDataWithoutButtonShareData);
            intent.putExtra("com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_IS_BLOCKED_ACTIVITY", currentActivityHistorical.isBlockActivityTaskExecutionEdit());
            intent.putExtra("com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_CURRENT_TASK", currentTask);
            intent.putExtra("com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_CURRENT_ACTIVITY_TASK", currentActivityTask);
            intent.putExtra("com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_CURRENT_ACTIVITY_HISTORICAL", currentActivityHistorical);
        } else {
            intent.putExtra("com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_BACK_TO_ACTIVITY_FIELDS", backToActivityFields);
        }

        return intent;
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }
}
