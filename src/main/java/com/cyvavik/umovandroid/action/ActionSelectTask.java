/*
 * Starts the flow for a chosen task: it validates the task, reloads it, and then either opens the
 * task details screen or hands over to task execution. doAction runs the simultaneous-execution
 * check and then the incomplete-task check. It reloads the task with its local data and stops
 * while activity historicals wait for a mandatory sync. Only then does doFlowSelectTask register
 * the task in TaskExecutionManager and pick a branch. The outcome is written to the ActionResult
 * as a message, an intent or a next action, and subclasses change the branch by overriding
 * flowViewTaskData and flowExecuteTask.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import kotlin.Pair;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskActivityTaskRelationshipService;
import com.cyvavik.umovandroid.service.TaskIncompleteOrExecuteTaskSimultaneousValidator;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.view.ActivityTaskNew;

import java.io.Serializable;

/**
 * Action to select task.
 *
 */
public class ActionSelectTask extends LinkedAction {

    private Task task;
    protected int executionMode;
    private long activityTypeId;
    private boolean showTaskActivitiesList;
    private boolean showExecuteTaskButton;
    /**
     * Defaults to true. setAllowShowTaskDetailsScreen can turn off the details screen whatever the
     * system parameter says.
     */
    private boolean allowShowTaskDetailsScreen = true;
    private SystemParameters systemParameters;
    private CustomFieldService customFieldService;
    private TaskService taskService;
    private ActivityTypeService activityTypeService;
    private TaskActivityTaskRelationshipService taskActivityTaskRelationshipService;
    private FeatureToggle featureToggle;
    private ActivityTask activityToExecute;
    private TaskIncompleteOrExecuteTaskSimultaneousValidator taskIncompleteOrExecuteTaskSimultaneousValidator;

    public ActionSelectTask(Activity activity, Task task, boolean finishActivity) {
        this(activity, task, finishActivity, true, true);
    }

    public ActionSelectTask(Activity activity, Task task, boolean finishActivity, boolean showTaskActivitiesList) {
        this(activity, task, finishActivity, showTaskActivitiesList, true);
    }

    public ActionSelectTask(Activity activity, Task task, boolean finishActivity, boolean showTaskActivitiesList, boolean showExecuteTaskButton) {
        // The super call always passes true. The caller's finishActivity reaches the result
        // through setFinishActivity at the end of this constructor.
        super(activity, true);

        addConstraint(new TaskAndActivityAvailabilityConstraint(task, null));
        addConstraint(new DowntimeConstraint(getActivity()));

        this.task = task;
        this.executionMode = 1;
        this.showTaskActivitiesList = showTaskActivitiesList;
        this.showExecuteTaskButton = showExecuteTaskButton;
        this.taskActivityTaskRelationshipService = new TaskActivityTaskRelationshipService(activity);
        this.systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
        this.featureToggle = new FeatureToggleService().getFeatureToggle();
        this.customFieldService = new CustomFieldService(activity);
        this.taskService = new TaskService(activity);
        this.activityTypeService = new ActivityTypeService(activity);
        
        getResult().setFinishActivity(finishActivity);
    }

    /**
     * Both conditions must hold. For example, with allowShowTaskDetailsScreen true and
     * isShowHeaderDataLocationAndTask false, the result is false and doFlowSelectTask goes
     * straight to execution.
     */
    protected boolean mustShowTaskDetailsScreen() {
        return allowShowTaskDetailsScreen && systemParameters.isShowHeaderDataLocationAndTask();
    }

    /**
     * @return the task
     */
    protected Task getTask() {
        return task;
    }

    /**
     * The activity type id is read from the task passed in before task is replaced by the copy
     * from retrieveTaskWithLocal. doFlowSelectTask later writes it back onto that copy.
     */
    private void loadCurrentTaskWithLocal() {
        this.activityTypeId = task.getActivityTypeId();
        this.task = new TaskService(getActivity()).retrieveTaskWithLocal(task.getId());
    }

    private void doFlowSelectTask() {

        // The current execution is cleared and replaced by the reloaded task only when
        // showExecuteTaskButton is true. With false, TaskExecutionManager keeps whatever task it
        // already held.
        if (showExecuteTaskButton) {
            TaskExecutionManager.clearExecution();

            task.setActivityTypeId(activityTypeId);
            TaskExecutionManager.getInstance().setCurrentTask(task);
        }

        // The three- and four-argument constructors pass showTaskActivitiesList as true, so the
        // details screen opens whenever mustShowTaskDetailsScreen holds. Passing false forces
        // flowExecuteTask.
        if (mustShowTaskDetailsScreen() && showTaskActivitiesList) {
            flowViewTaskData();
        } else {
            flowExecuteTask();
        }
    }

    protected void flowViewTaskData() {
        Intent intent = new Intent(getActivity(), ActivityTaskNew.class);
        // The casts need the returned collections to be Serializable at runtime; otherwise the
        // cast throws ClassCastException before putExtra runs.
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityTaskNew.customFieldsFromLocation",
                (Serializable) customFieldService.getCustomFieldsLocationWithValues(false));
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityTaskNew.customFieldsFromTask",
                (Serializable) customFieldService.getCustomFieldsTaskWithValues());
        // No next action is set here, so the result carries only the intent that opens
        // ActivityTaskNew.
        getResult().setIntent(intent);
    }

    protected void flowExecuteTask() {
        ActionExecuteTask actionExecuteTask = new ActionExecuteTask(getActivity(), executionMode);
        // activityToExecute stays null unless setActivityToExecute was called before doAction.
        actionExecuteTask.setActivityToExecute(activityToExecute);
        getResult().setNextAction(actionExecuteTask);
    }

    @Override
    public void doAction() {

        // A non-empty first string in either returned pair stops the flow. The simultaneous check
        // runs first, so when both checks would fail, only its message is shown.
        taskIncompleteOrExecuteTaskSimultaneousValidator = new TaskIncompleteOrExecuteTaskSimultaneousValidator(getActivity(), task);

        Pair<String, Task> simultaneousResult = taskIncompleteOrExecuteTaskSimultaneousValidator.validateIfExecuteSimultaneousTask();

        if (!simultaneousResult.getFirst().isEmpty()) {
            setMessageOnGetResult(simultaneousResult);
            return;
        }
        Pair<String, Task> incompleteResult = taskIncompleteOrExecuteTaskSimultaneousValidator.validateIfIncompleteTask();

        if (!incompleteResult.getFirst().isEmpty()) {
            setMessageOnGetResult(incompleteResult);
            return;
        }
        loadCurrentTaskWithLocal();
        ActivityHistoricalReadyToBeSentService readyToBeSentService = new ActivityHistoricalReadyToBeSentService(getActivity());
        // This check runs after the reload, so the task field has already been replaced even when
        // the check stops the flow here.
        if (readyToBeSentService.thereAreHistoricalsWaitingForMandatorySync()) {
            getResult().setMessage(
                    LanguageService.getValue(getActivity(), "message.mustSyncActivityWaitingOnlineValidation")
            );
            return;
        }
        doFlowSelectTask();
    }

    public void setMessageOnGetResult(Pair<String, Task> taskResult) {
        // With the toggle on, the message becomes a confirmation whose accept path opens the
        // activities list. With it off, the user sees only the plain text.
        if (featureToggle.isEnableLaRepublicaInterface()) {
            getResult().setMessage(getActionMessageByValidateTask(taskResult.getFirst(), taskResult.getSecond()));
        } else {
            getResult().setMessage(taskResult.getFirst());
        }
    }

    public ActionMessage getActionMessageByValidateTask(String messageValidationResult, final Task task) {
        return new ActionMessage("", messageValidationResult, ActionMessageType.CONFIRMATION,
                new ActionMessage.ActionMessageCallback() {

                    @Override
                    public void onMessageDismissed(boolean confirmResult) {
                        if (confirmResult) {
                            // Uses the task carried in the validator's pair, not this action's own
                            // task field, together with the activity type currently held by
                            // TaskExecutionManager.
                            ActionShowActivities actionShowActivities = new ActionShowActivities(getActivity(), TaskExecutionManager.getInstance().getCurrentActivityType(), ActionShowActivities.MODE_GOING_FORWARD, task);
                            getResult().setNextAction(actionShowActivities);
                        }
                    }

                });
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }

    public void setActivityToExecute(ActivityTask activityToExecute) {
        this.activityToExecute = activityToExecute;
    }

    public void setAllowShowTaskDetailsScreen(boolean allowShowTaskDetailsScreen) {
        this.allowShowTaskDetailsScreen = allowShowTaskDetailsScreen;
    }

}
