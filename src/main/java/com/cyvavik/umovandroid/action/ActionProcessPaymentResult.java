/*
 * Handles the callback URI of a payment by reading success, message and transactionId from its
 * query. On success it stores the transaction id and continues toward finalizing the activity
 * task; on failure it discards the order identifier and shows the message. Both the failure
 * message and a save error use this object as callback, and dismissing either one returns to the
 * sections through SectionService.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.net.Uri;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.payment.PaymentService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;

public class ActionProcessPaymentResult extends LinkedAction implements ActionMessage.ActionMessageCallback {

    private PaymentService paymentService;
    private FieldService fieldService;
    private Uri uri;

    public ActionProcessPaymentResult(Activity activity, String uriString) {
        super(activity, true);
        this.uri = Uri.parse(uriString);
        paymentService = new PaymentService(getActivity(), TaskExecutionManager.getInstance().getCurrentSections());
        fieldService = new FieldService(getActivity());
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {
        // Boolean.parseBoolean yields true only for "true", ignoring case; a missing parameter
        // gives null and therefore false, so it counts as a failure.
        boolean success = Boolean.parseBoolean(uri.getQueryParameter("success"));
        String message = uri.getQueryParameter("message");
        String transactionId = uri.getQueryParameter("transactionId");

        if (success) {
            // The transaction id goes into whichever current-section field carries the payment
            // transaction id structural function.
            long paymentIdFieldId = fieldService.retrieveStructuralFunctionField(TaskExecutionManager.getInstance().getCurrentSections(), FieldStructuralFunctionsType.PAYMENT_TRANSACTION_ID_STRUCTURAL_FUNCTION).getId();
            keepOnFlowFinalizeActivityTask(transactionId, paymentIdFieldId);
        } else {
            removeOrderIdentifier();
            getResult().setMessage(new ActionMessage(null, message, ActionMessageType.SIMPLE, this));
        }
    }

    private void removeOrderIdentifier() {
        // Finds the order-identifier field by its structural function and has PaymentService
        // remove the request id held for it.
        long orderIdentifierFieldId = fieldService.retrieveStructuralFunctionField(TaskExecutionManager.getInstance().getCurrentSections(), FieldStructuralFunctionsType.PAYMENT_ORDER_IDENTIFIER_STRUCTURAL_FUNCTION).getId();
        paymentService.removeInvalidPaymentRequestId(orderIdentifierFieldId);
    }

    private void keepOnFlowFinalizeActivityTask(String transactionId, long transactionIdFieldId) {
        // If saving fails, the flow stops here with a message, and no finalize action is chained.
        try {
            paymentService.savePaymentField(transactionId, transactionIdFieldId);
        } catch (Exception e) {
            getResult().setMessage(new ActionMessage(null, "Erro ao salvar o campo transactionId: " + e.toString(), ActionMessageType.SIMPLE, this));
            return;
        }
        ActionExecuteEcaBeforeFinalizeActivity action = new ActionExecuteEcaBeforeFinalizeActivity(getActivity());
        // Flags the chained action as a finalization after payment success, then finishes the
        // current screen.
        action.setActivityTaskFinalizationFromPaymentSuccess(true);
        getResult().setNextAction(action);
        getResult().setFinishActivity(true);
    }

    @Override
    public void onMessageDismissed(boolean confirmed) {
        SectionService sectionService = new SectionService(getActivity());
        sectionService.gotSectionsAndConferenceOnStructuralFunctionErrorOrBack(getActivity());
    }
}
