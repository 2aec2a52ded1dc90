/*
 * Runs the post-finalization ECA step for an activity, then hands control to
 * ActionManageSyncOptionsAfterFinalizeActivity. In doAction, when the agent service reports
 * isStemacEnvironment, the ECA event is skipped and doActionFlow is called directly; otherwise
 * EcaManager runs EcaPlatformEventAfterFinalizeTask with this action as its EcaFlowBehavior.
 * doActionFlow deletes the moved historicals of the activity historical captured at construction,
 * then chains the sync-options action with the same finalize result and payment-success flag.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Context;

import br.com.alrorel.umov.eca.connector.context.output.Result;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;
import com.cyvavik.umovandroid.eca.business.EcaManager;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEventAfterFinalizeTask;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.AgentService;

public class ActionExecuteEcaAfterFinalizeActivity extends LinkedAction implements EcaFlowBehavior {
    private DataResult<Task> activityFinalizedSuccessfully;
    /**
     * Taken from the TaskExecutionManager singleton once, in the constructor, so the deletion in
     * doActionFlow targets the historical that was current when this action was built.
     */
    private ActivityHistorical currentActivityHistorical;
    private ActivityHistoricalReadyToBeSentService activityHistoricalReadyToBeSentService;
    private boolean isStemacEnvironment;
    private boolean activityTaskFinalizationFromPaymentSuccess;

    public ActionExecuteEcaAfterFinalizeActivity(Activity activity, DataResult<Task>
            activityFinalizedSuccessfully) {
        super(activity);
        this.activityFinalizedSuccessfully = activityFinalizedSuccessfully;
        currentActivityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
        // Evaluated once at construction; later changes to the agent setting do not change how
        // doAction branches.
        isStemacEnvironment = new AgentService(getContext()).isStemacEnvironment();
        activityHistoricalReadyToBeSentService = new ActivityHistoricalReadyToBeSentService(getContext());
    }

    @Override
    public void doAction() {
        if (isStemacEnvironment) {
            // The null result and false cancel flag do not matter here, because doActionFlow
            // ignores both parameters.
            doActionFlow(null, false);
        } else {
            new EcaManager(getActivity()).run(new EcaPlatformEventAfterFinalizeTask(this), getActivity());
        }
    }

    public Context getContext() {
        return getActivity();
    }

    @Override
    public void doActionFlow(Result result, boolean isCancel) {
        // Runs before the next action is set, whatever result or cancel state arrives, so moved
        // historicals are deleted on every path through this flow.
        activityHistoricalReadyToBeSentService.deleteMovedHistoricals(currentActivityHistorical);
        ActionManageSyncOptionsAfterFinalizeActivity actionManageSyncOptionsAfterFinalizeActivity = new ActionManageSyncOptionsAfterFinalizeActivity(getActivity(), activityFinalizedSuccessfully);
        // The flag is copied now, so setActivityTaskFinalizationFromPaymentSuccess must be called
        // before doActionFlow for the value to reach the sync-options step.
        actionManageSyncOptionsAfterFinalizeActivity.setActivityTaskFinalizationFromPaymentSuccess(activityTaskFinalizationFromPaymentSuccess);
        getResult().setNextAction(actionManageSyncOptionsAfterFinalizeActivity);
    }

    public void setActivityTaskFinalizationFromPaymentSuccess(boolean activityTaskFinalizationFromPaymentSuccess) {
        this.activityTaskFinalizationFromPaymentSuccess = activityTaskFinalizationFromPaymentSuccess;
    }

    /**
     * Does nothing, so a rollback through this action leaves the deleted historicals deleted.
     */
    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public LinkedAction getAction() {
        return this;
    }
}
