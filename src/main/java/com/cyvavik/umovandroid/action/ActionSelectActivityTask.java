/*
 * Selects an activity of the current task for execution. It validates the activity and checks the
 * finisher rule against suspended activities. It then stores the activity type and activity task
 * as current and raises the after-start-activity ECA event. The ECA flow calls back through
 * doActionFlow, which runs flow() and proxies to the activity-task execution action. On failure a
 * message is shown and rollbackAction() is called, while doBackupOfPreviousState and doRollback
 * keep the previously current activity task so it can be put back.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Context;

import br.com.alrorel.umov.eca.connector.context.output.Result;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;
import com.cyvavik.umovandroid.eca.business.EcaManager;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEventAfterStartActivity;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.ValidationResult;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.SuspendedActivityAndTaskService;

import java.util.Set;

public class ActionSelectActivityTask extends ActionBehavior implements EcaFlowBehavior {


    private ActivityTask activityTask;
    private ActivityTypeService activityTypeService;
    private ActivityTask backupOfCurrentActivityTask;
    /**
     * The feature toggle is read once in the constructor and reused by run().
     */
    private FeatureToggle featureToggle;


    public ActionSelectActivityTask(Activity activity, ActivityTask activityTask) {
        super(activity, true);
        this.addConstraint(new TaskAndActivityAvailabilityConstraint());
        this.addConstraint(new DowntimeConstraint(getActivity()));

        this.activityTask = activityTask;
        featureToggle = new FeatureToggleService().getFeatureToggle();
        activityTypeService = new ActivityTypeService(getContext());
    }

    /**
     * With the material-design interface enabled, the accelerated flag is cleared before
     * validation. A later validation failure then takes the regular rollBack path with its
     * callback option.
     */
    private void disableActivityAcceleratedInMaterialDesignInterface() {
        if (featureToggle.isEnableMaterialDesignInterface()) {
            activityTask.setAccelerated(false);
        }
    }

    @Override
    public void run() {

        disableActivityAcceleratedInMaterialDesignInterface();

        Task task = TaskExecutionManager.getInstance().getCurrentTask();

        ActivityTaskService service = new ActivityTaskService(getActivity());
        // A false status carries the message to show. Its callback flag decides how rollBack
        // presents that message.
        ValidationResult validateResult = service.canExecuteActivity(activityTask, task, getActivity());

        if (validateResult.getStatus()) {

            boolean canExecuteActivity = validateActivityWithFinisherExecutionWhenThereAreOthersActivitiesSuspendedForTheSameTask(activityTask, task);

            if (!canExecuteActivity) {

                String localizedMessage = getActivity().getResources().getString(R.string.activityWithFinisherExecutionWhenThereAreOthersActivitiesSuspendedForTheSameTask);
                rollBack(localizedMessage, validateResult);

            } else {

                // The activity type is resolved by id and stored before the activity task itself,
                // and both are set before the ECA event fires.
                TaskExecutionManager.getInstance().setCurrentActivityType(activityTypeService.retrieveById(activityTask.getActivityTypeId()));
                TaskExecutionManager.getInstance().setCurrentActivityTask(activityTask);

                EcaManager ecaManager = new EcaManager(getActivity());
                // The event wraps this object as an EcaFlowBehavior, so execution continues in
                // doActionFlow instead of here.
                ecaManager.run(new EcaPlatformEventAfterStartActivity(this), getActivity());
            }

        } else {

            // Accelerated activities roll back with a null validation result, so they never get
            // the callback follow-up action.
            if (activityTask.isAccelerated()) {
                acceleratedActivityRollBack(validateResult.getMessage());
            } else {
                rollBack(validateResult.getMessage(), validateResult);
            }
        }
    }

    private void rollBack(String message, ValidationResult validateResult) {
        // When the validation asks for a callback, the message is shown with
        // ActionDownloadSendSMSService as its follow-up. A null result, from the accelerated path,
        // always gets a plain message.
        if (validateResult != null && validateResult.isCallback()) {
            ActionDownloadSendSMSService actionDownloadSendSMSService = new ActionDownloadSendSMSService(getActivity());
            showMessage(message, actionDownloadSendSMSService);
        } else {
            showMessage(message);
        }
        rollbackAction();
    }

    // A finisher activity (execution type 1) may only run when no other activity of the task is suspended
    private boolean validateActivityWithFinisherExecutionWhenThereAreOthersActivitiesSuspendedForTheSameTask(ActivityTask activityTask, Task task) {
        if (activityTask.getExecutionType() == 1) {
            SuspendedActivityAndTaskService suspendedActivityAndTaskService = new SuspendedActivityAndTaskService(getActivity());
            Set<Long> activities = suspendedActivityAndTaskService.retrieveActivitiesTaskIdsByTask(task);

            // Worked cases for execution type 1: suspended ids {} are allowed; {42} with this
            // activity's id 42 is allowed; {42, 7} or {7} are refused. Other execution types skip
            // the lookup and return true.
            return activities.isEmpty() || (activities.size() == 1 && activities.contains(activityTask.getId()));
        }

        return true;
    }

    protected void acceleratedActivityRollBack(String message) {
        rollBack(message, null);
    }

    @Override
    public void doBackupOfPreviousState() {
        // Remembers the current activity task so doRollback can restore it. A null backup leaves
        // the session untouched on rollback.
        backupOfCurrentActivityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
    }

    @Override
    public void doRollback() {
        if (backupOfCurrentActivityTask != null) {
            TaskExecutionManager.getInstance().setCurrentActivityTask(backupOfCurrentActivityTask);
        }
    }

    protected void flow() {

        // The environment check in AgentService chooses which execution action is proxied. Both
        // receive only the activity and read the rest from the session set up in run().
        this.runAndCheckResult(new Runnable() {

            @Override
            public void run() {

                AgentService agentService = new AgentService(getActivity());

                if (agentService.isStemacEnvironment()) {
                    executeProxyAction(new ActionExecuteActivityTaskStemac(getActivity()));
                } else {
                    executeProxyAction(new ActionExecuteActivityTask(getActivity()));
                }
            }
        });
    }

    /**
     * Used by the constructor to build ActivityTypeService.
     */
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void doActionFlow(Result eventResult, boolean isFlowSuccess) {
        flow();
    }

    @Override
    public ActionBehavior getAction() {
        return this;
    }
}
