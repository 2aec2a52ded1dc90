/*
 * Runs the ECA before-finalize event and uses its outcome to decide whether finalization goes on
 * to ActionFinalizeActivityTask5PostConfirmation. doAction starts
 * EcaPlatformEventBeforeFinalizeActivity through EcaManager with this action as its
 * EcaFlowBehavior, and doActionFlow handles the outcome. A null result or a cancel lets
 * finalization continue. Otherwise the result's XML content is read into an EcaDefaultResult: only
 * code 200 continues, while any other code, or content that cannot be parsed, sets a message and
 * no next action. The payment-success flag is passed on to the finalize action.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Context;

import br.com.alrorel.umov.eca.connector.context.output.Result;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;
import com.cyvavik.umovandroid.eca.business.EcaManager;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEventBeforeFinalizeActivity;
import com.cyvavik.umovandroid.model.eca.EcaDefaultResult;

public class ActionExecuteEcaBeforeFinalizeActivity extends LinkedAction implements EcaFlowBehavior {

    private boolean activityTaskFinalizationFromPaymentSuccess;

    public ActionExecuteEcaBeforeFinalizeActivity(Activity activity) {
        super(activity);
    }

    @Override
    public void doAction() {
        new EcaManager(getActivity()).run(new EcaPlatformEventBeforeFinalizeActivity(this), getActivity());
    }

    public Context getContext() {
        return getActivity();
    }

    @Override
    public void doActionFlow(Result result, boolean isCancel) {
        // Example: result null, or isCancel true even with a result present, goes to the else
        // branch and continues finalization.
        if (result != null && !isCancel) {
            EcaDefaultResult ecaDefaultResult = getEcaDefaultResult(result);
            // Parsing failed, so the raw Result message is shown and the chain stops here.
            if (ecaDefaultResult == null) {
                getResult().setMessage(result.getMessage());
            } else {
                // Example: code 200 continues; a code such as 400 shows the EcaDefaultResult
                // message and sets no next action, which halts finalization.
                if (ecaDefaultResult.getCode() == 200) {
                    getResult().setNextAction(getActionFinalizeActivityTask5PostConfirmation());
                } else {
                    getResult().setMessage(ecaDefaultResult.getMessage());
                }
            }
        } else {
            getResult().setNextAction(getActionFinalizeActivityTask5PostConfirmation());
        }
    }

    private EcaDefaultResult getEcaDefaultResult(Result result) {
        EcaDefaultResult ecaDefaultResult;
        try {
            // NoTypePermission.NONE clears every permission XStream grants by default. Only null,
            // primitives with their wrappers, EcaDefaultResult and String are then allowed, so XML
            // naming any other type makes fromXML throw.
            XStream xstream = new XStream();
            xstream.addPermission(NoTypePermission.NONE);
            xstream.addPermission(NullPermission.NULL);
            xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
            xstream.allowTypes(new Class[]{EcaDefaultResult.class, String.class});
            // Maps a root element named result onto EcaDefaultResult. Content with a different
            // root or a forbidden type ends in the catch below.
            xstream.alias("result", EcaDefaultResult.class);
            ecaDefaultResult = (EcaDefaultResult) xstream.fromXML(result.getContent());
        } catch (Exception e) {
            ecaDefaultResult = null;
            e.printStackTrace();
        }
        return ecaDefaultResult;
    }

    /**
     * Builds a new finalize action each time, copying the flag value current at that moment.
     */
    private ActionFinalizeActivityTask5PostConfirmation getActionFinalizeActivityTask5PostConfirmation() {
        ActionFinalizeActivityTask5PostConfirmation actionFinalizeActivityTask5PostConfirmation = new ActionFinalizeActivityTask5PostConfirmation(getActivity());
        actionFinalizeActivityTask5PostConfirmation.setActivityTaskFinalizationFromPaymentSuccess(activityTaskFinalizationFromPaymentSuccess);
        return actionFinalizeActivityTask5PostConfirmation;
    }

    /**
     * Must be called before doActionFlow runs; the value is read only when the next action is
     * built.
     */
    public void setActivityTaskFinalizationFromPaymentSuccess(boolean activityTaskFinalizationFromPaymentSuccess){
        this.activityTaskFinalizationFromPaymentSuccess = activityTaskFinalizationFromPaymentSuccess;
    }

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
