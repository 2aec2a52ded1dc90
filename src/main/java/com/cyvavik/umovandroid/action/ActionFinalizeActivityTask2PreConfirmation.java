/*
 * Runs the post-activity expressions for the current activity task. From their flow code and the
 * task's closure-confirmation setting, it stops with a message, asks the user to confirm, hands
 * over to a data check, or moves straight to the mandatory GPS retry step. A warning captured from
 * the expressions is shared state: it is put before the confirmation text or passed to the data
 * check. Two bypass flags, set before the action runs, also shape the route. The answer to the
 * confirmation dialog comes back through onMessageDismissed, which either continues or undoes and
 * routes the user back, depending on the current screen.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;
import com.cyvavik.umovandroid.view.ActivityActivitiesNew;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;

public class ActionFinalizeActivityTask2PreConfirmation extends LinkedAction implements ActionMessage.ActionMessageCallback {

    /**
     * Used only by undoAction; confirmFinalization builds its own local instance.
     */
    private ActivityTaskService activityTaskService;
    /**
     * Warning text from expression flow 2; null means no warning, which lets closure settings 0
     * and 1 finalize without any dialog.
     */
    private String expressionWarningMessage = null;
    /**
     * Read only for confirmClosure 2: when true, the plain confirmation dialog replaces the data
     * check.
     */
    private boolean byPassActivityValidation = false;
    /**
     * Read only for confirmClosure 3, with the same effect as the flag above.
     */
    private boolean byPassActivityValidationUncollected = false;
    /**
     * When true, the data check is created with SECTION_FIELDS as its previous flow; otherwise it
     * gets UNSPECIFIED.
     */
    private boolean backToActivityFields;

    /**
     * Defaults backToActivityFields to false.
     */
    public ActionFinalizeActivityTask2PreConfirmation(Activity activity) {
        this(activity, false);
    }

    /**
     * Both constraints are registered here, before the action runs; the service is built from the
     * same Android activity.
     */
    public ActionFinalizeActivityTask2PreConfirmation(Activity activity, boolean backToActivityFields) {
        super(activity, true);
        this.addConstraint(new TaskAndActivityAvailabilityConstraint());
        this.addConstraint(new DowntimeConstraint(getActivity()));

        this.backToActivityFields = backToActivityFields;

        this.activityTaskService = new ActivityTaskService(getActivity());
    }

    @Override
    public void doAction() {
        this.executeExpressions();
    }

    @Override
    public void undoAction() {
        // Passes the shared TaskExecutionManager and true to the service, which cancels the
        // current activity when an execution structure was shown.
        this.activityTaskService.cancelActivityIfAnyExecutionStructureWasShowed(TaskExecutionManager.getInstance(), true);
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void saveStateForRestore() {

    }

    /**
     * Flow codes: 1 continues to confirmation, 2 continues but keeps the expression message as a
     * warning, and 3 stops with the message and an undo. Any other code sets neither a message nor
     * a next action.
     */
    private void executeExpressions() {
        ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();

        ExpressionsFlow expressionsFlow = ExpressionsController.getInstance(getActivity()).executePostActivityExpressions(activityTask.getId(), TaskExecutionManager.getInstance());

        switch (expressionsFlow.getFlow()) {
            case 1:
                this.confirmFinalization();
                break;

            case 2:
                this.expressionWarningMessage = expressionsFlow.getMessage();

                this.confirmFinalization();
                break;

            case 3:
                // The message is shown as a toast or a simple message, as the expression flow
                // asks; no next action is set, so the chain stops here.
                this.getResult().setMessage(new ActionMessage(null, expressionsFlow.getMessage(), expressionsFlow.isShowMessageAsToast() ? ActionMessageType.TOAST : ActionMessageType.SIMPLE));
                this.getResult().setUndo(true);

                break;
        }
    }

    /**
     * Chooses the confirmation route from the task's confirmClosure value; values outside 0 to 3
     * leave the result untouched.
     */
    private void confirmFinalization() {
        ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
        ActivityTaskService activityTaskService = new ActivityTaskService(getActivity());

        int confirmClosure = activityTask.getConfirmClosure();
        switch (confirmClosure) {
            case 0:
                this.showFinalizationConfirmationMessageDialogOnlyIfNeeded();
                break;
            case 1:
                // Example: confirmClosure 1, no popup required by the service and no warning goes
                // straight to finalizeActivity.
                if (activityTaskService.mustShowFinalizeConfirmationPopup(TaskExecutionManager.getInstance())) {
                    this.showFinalizationConfirmationMessageDialog();
                } else {
                    this.showFinalizationConfirmationMessageDialogOnlyIfNeeded();
                }

                break;
            case 2:
                // The caller-set bypass flag skips the data check and asks only for plain
                // confirmation.
                if (this.byPassActivityValidation) {
                    this.showFinalizationConfirmationMessageDialog();
                } else {
                    this.showFinalizationConfirmationMessageAndCheckData();
                }

                break;
            case 3:
                if (this.byPassActivityValidationUncollected) {
                    this.showFinalizationConfirmationMessageDialog();
                } else {
                    this.showFinalizationConfirmationMessageAndCheckData();
                }

                break;
        }
    }

    /**
     * The dialog is skipped only when the expressions gave no warning.
     */
    private void showFinalizationConfirmationMessageDialogOnlyIfNeeded() {
        if (this.expressionWarningMessage == null) {
            this.finalizeActivity();
        } else {
            this.showFinalizationConfirmationMessageDialog();
        }
    }

    /**
     * Example: warning "X" gives "X", a blank line, then the localized confirmation text; passing
     * this as the callback routes the user's answer to onMessageDismissed.
     */
    private void showFinalizationConfirmationMessageDialog() {
        StringBuilder message = new StringBuilder();

        //caso tenha uma mensagem de aviso da execucao das expressoes ao finalizar a atividade...
        if (this.expressionWarningMessage != null) {
            message.append(this.expressionWarningMessage);
            message.append("\n\n");
        }

        message.append(LanguageService.getValue(getActivity(), "confirmFinalizeActivity.confirmFinalizeActivity"));

        this.getResult().setMessage(new ActionMessage(null, message.toString(), ActionMessageType.CONFIRMATION, this));
    }

    private void showFinalizationConfirmationMessageAndCheckData() {
        // The data check takes over confirmation; it is told to bypass the uncollected validation
        // and not to run the activity finisher section.
        ActionCheckData actionCheckData = new ActionCheckData(getActivity(), this.backToActivityFields ? ActivityCheckDataPreviousFlow.SECTION_FIELDS : ActivityCheckDataPreviousFlow.UNSPECIFIED, true);

        actionCheckData.setByPassActivityValidationUncollected(true);
        actionCheckData.setDontExecuteActivityFinisherSectionOnFinalizeActivityTask(true);

        //caso tenha uma mensagem de aviso da execucao das expressoes ao finalizar a atividade...
        if (this.expressionWarningMessage != null) {
            actionCheckData.setCustomMessage(this.expressionWarningMessage);
        }

        this.getResult().setNextAction(actionCheckData);
    }

    private void finalizeActivity() {
        // The next link in the finalization chain is the mandatory GPS retry check.
        this.getResult().setNextAction(getNextAction());
    }

    private LinkedAction getNextAction() {
        return new ActionFinalizeActivityTask3CheckMandatoryGpsRetry(getActivity());
    }

    @Override
    public void onMessageDismissed(boolean confirmed) {
        if (confirmed) {
            this.finalizeActivity();
        } else {
            if (this.getActivity() instanceof ActivityActivitiesNew) {
                this.getResult().setNextAction(new ActionExecuteTask(this.getActivity(), ActionExecuteTask.BACK_FLOW));
            } else if ((this.getActivity() instanceof ActivityFieldsNew || this.getActivity() instanceof ActivityFieldsMD) && !TaskExecutionManager.getInstance().getCurrentSection().isShowSomeFieldsPage()) {
                ActionShowSections actionShowSections = new ActionShowSections(getActivity());

                this.getResult().setNextAction(actionShowSections);
            }

            this.getResult().setUndo(true);
        }
    }

    /**
     * Has effect only when set before doAction and only for confirmClosure 2.
     */
    public void setByPassActivityValidation(boolean byPassActivityValidation) {
        this.byPassActivityValidation = byPassActivityValidation;
    }

    /**
     * Has effect only when set before doAction and only for confirmClosure 3.
     */
    public void setByPassActivityValidationUncollected(boolean byPassActivityValidationUncollected) {
        this.byPassActivityValidationUncollected = byPassActivityValidationUncollected;
    }
}
