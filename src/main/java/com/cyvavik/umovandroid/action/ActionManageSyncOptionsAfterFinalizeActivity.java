/*
 * Decides where control goes after an activity task has been finalized. It may show a
 * payment-success notice, show the task's configured finalize message, ask for sync confirmation,
 * or go straight to the online or offline follow-up action. doAction picks the first step, and
 * message callbacks continue the chain. Every path ends by setting
 * ActionOnlineFlowAfterFinalizeActivityTask or ActionOfflineFlowAfterFinalizeActivityTask as the
 * next action. The payment flag must be set through its setter before doAction runs, because
 * doAction reads it.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionManageSyncOptionsAfterFinalizeActivity extends LinkedAction implements ActionMessage.ActionMessageCallback {

    /**
     * Result of the finalization; only its isOk() is consulted here.
     */
    private DataResult<Task> activityFinalizedSuccessfully;
    /**
     * Set only by setActivityTaskFinalizationFromPaymentSuccess and false by default, so the
     * payment notice appears only when a caller sets it before doAction.
     */
    private boolean activityTaskFinalizationFromPaymentSuccess;
    private SystemParameters systemParameters;
    private ActivityTask activityTask;

    public ActionManageSyncOptionsAfterFinalizeActivity(Activity activity, DataResult<Task> activityFinalizedSuccessfully) {
        super(activity, true);
        this.activityFinalizedSuccessfully = activityFinalizedSuccessfully;
        // System parameters and the current activity task are read once at construction; the
        // background-sync flag used later comes from this snapshot.
        systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
        activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {
        // Order of checks: payment success wins over the task's own finalize message, which wins
        // over going straight to the sync decision.
        if (activityFinalizedSuccessfully.isOk()) {
            if(activityTaskFinalizationFromPaymentSuccess) {
                showPaymentSuccessMessage();
            } else if(activityTask.showMessageOfFinalizeTask()){
                showMessageOfFinalizeTask();
            } else {
                executeSynchronismConfirmationFlow();
            }
        } else {
            // When finalization did not succeed, a message is set, and its dismissal leads to the
            // offline flow whatever the choice.
            getResult().setMessage("", new ActionMessage.ActionMessageCallback() {
                @Override
                public void onMessageDismissed(boolean chooseYes) {
                    getResult().setNextAction(new ActionOfflineFlowAfterFinalizeActivityTask(getActivity()));
                }
            });
        }
    }

    /**
     * Shows the activity task's configured finalize text; the sync decision waits until the user
     * dismisses it.
     */
    private void showMessageOfFinalizeTask() {
        getResult().setMessage(new ActionMessage(null, activityTask.getMessageOfFinalizeTask(), ActionMessageType.SIMPLE,
                new ActionMessage.ActionMessageCallback() {
                    @Override
                    public void onMessageDismissed(boolean chooseYes) {
                        executeSynchronismConfirmationFlow();
                    }
                }));
    }

    /**
     * After a payment, dismissing this notice forces the communication type before the sync
     * decision, instead of keeping the task's own setting.
     */
    private void showPaymentSuccessMessage() {
        getResult().setMessage(new ActionMessage(null, getActivity().getResources().getString(R.string.paymentDoneMessage),
                ActionMessageType.SIMPLE,
                new ActionMessage.ActionMessageCallback() {
                    @Override
                    public void onMessageDismissed(boolean chooseYes) {
                        forceSyncDataAfterDismissPaymentSuccessMessage();
                    }
                }));
    }

    private void forceSyncDataAfterDismissPaymentSuccessMessage() {
        // Sets the communication type of the manager's current activity task to 1, so the switch
        // below routes to the online flow. If background sync is on, the first branch still sends
        // it offline, because 1 is not 3.
        TaskExecutionManager.getInstance().getCurrentActivityTask().setCommunicationType(1);
        executeSynchronismConfirmationFlow();
    }

    private void executeSynchronismConfirmationFlow() {
        // Reads the task again from the manager rather than the field, so a communication type
        // changed just before, as in the payment path, is seen here.
        ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
        // With background send-and-receive on, every type except 3 goes offline; for example, type
        // 0 then skips the confirmation prompt entirely.
        if (systemParameters.isSendAndReceiveDataInBackground() && activityTask.getCommunicationType() != 3) {
            getResult().setNextAction(new ActionOfflineFlowAfterFinalizeActivityTask(getActivity()));
        } else {
            switch (activityTask.getCommunicationType()) {
                case 0:
                    // Asks the user and passes this object as callback, so the answer arrives in
                    // onMessageDismissed below.
                    getResult().setMessage(new ActionMessage(null, LanguageService.getValue(getActivity(), "general.confirmSync"), ActionMessageType.CONFIRMATION, this));
                    break;
                case 1:
                case 3:
                    getResult().setNextAction(new ActionOnlineFlowAfterFinalizeActivityTask(getActivity()));
                    break;
                case 2:
                    getResult().setNextAction(new ActionOfflineFlowAfterFinalizeActivityTask(getActivity()));
                    break;
                default:
                    getResult().setNextAction(new ActionOfflineFlowAfterFinalizeActivityTask(getActivity()));
                    break;
            }
        }
    }

    @Override
    public void onMessageDismissed(boolean chooseYes) {
        if (chooseYes) {
            TaskExecutionManager.getInstance().setCurrentComponents(null);
            getResult().setNextAction(new ActionOnlineFlowAfterFinalizeActivityTask(getActivity()));
        } else {
            getResult().setNextAction(new ActionOfflineFlowAfterFinalizeActivityTask(getActivity()));
        }
    }

    /**
     * Has an effect only when called before doAction.
     */
    public void setActivityTaskFinalizationFromPaymentSuccess(boolean activityTaskFinalizationFromPaymentSuccess) {
        this.activityTaskFinalizationFromPaymentSuccess = activityTaskFinalizationFromPaymentSuccess;
    }

}
