/*
 * Shows a message in a simple dialog titled with the app name; if the user confirms it, a sync
 * request is queued as the next action.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionShowNotificationDialog extends LinkedAction implements ActionMessage.ActionMessageCallback {

    private String message;

    public ActionShowNotificationDialog(Activity activity, String message) {
        super(activity, true);
        this.message = message;
    }

    @Override
    public void saveStateForRestore() {
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void doAction() {
        String title = getActivity().getResources().getString(R.string.app_name);
        getResult().setMessage(
                new ActionMessage(
                        title,
                        message,
                        ActionMessageType.SIMPLE,
                        this));
    }

    @Override
    public void onMessageDismissed(boolean confirm) {
        // A dismissal without confirmation ends the action with no next step.
        if (confirm) {
            onConfirmMessageYes();
        }
    }

    private void onConfirmMessageYes() {
        // The sync is queued on the result rather than started here, so it runs after this action
        // completes.
        getResult().setNextAction(new ActionRequestSync(getActivity()));
    }

}
