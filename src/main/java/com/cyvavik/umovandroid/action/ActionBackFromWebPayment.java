/*
 * Asks the user to confirm leaving the web payment screen. On confirmation it first clears the
 * pending payment request id and then returns to the sections through SectionService. The
 * identifier is removed before navigating away, using the current sections held by
 * TaskExecutionManager.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.payment.PaymentService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;

public class ActionBackFromWebPayment extends LinkedAction implements ActionMessage.ActionMessageCallback {

    public ActionBackFromWebPayment(Activity pActivity) {
        super(pActivity, false);
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {
        getResult().setMessage(new ActionMessage(null, getActivity().getResources().getString(R.string.exitFromWebPayment), ActionMessageType.CONFIRMATION, this));
    }

    private void removeOrderIdentifier() {
        FieldService fieldService = new FieldService(getActivity());
        // Finds the field that plays the payment-order-identifier role among the current sections;
        // its id tells PaymentService which stored request id to drop.
        long fieldId = fieldService.retrieveStructuralFunctionField(TaskExecutionManager.getInstance().getCurrentSections(), FieldStructuralFunctionsType.PAYMENT_ORDER_IDENTIFIER_STRUCTURAL_FUNCTION).getId();

        PaymentService paymentService = new PaymentService(getActivity(), TaskExecutionManager.getInstance().getCurrentSections());
        paymentService.removeInvalidPaymentRequestId(fieldId);
    }

    @Override
    public void onMessageDismissed(boolean pUseful) {
        // If the dismissal is not a confirmation, the payment identifier and the screen are left
        // as they are.
        if (pUseful) {
            removeOrderIdentifier();

            SectionService sectionService = new SectionService(getActivity());
            sectionService.gotSectionsAndConferenceOnStructuralFunctionErrorOrBack(getActivity());

        }
    }

    @Override
    public void saveStateForRestore() {

    }
}
