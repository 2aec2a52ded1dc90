/*
 * Carries everything needed to show one message from an action: title, text, type, the callback
 * run on dismissal, optional button labels and several display flags. Every constructor delegates
 * to the six-argument one. When arguments are left out, it fills in SIMPLE as the type, null as
 * the callback and false for both boolean flags. Fields not covered by any constructor start as
 * null or false and change only through their setters: the custom button labels, cancelable, the
 * blue-green dialog flag and the text click listener.
 */
package com.cyvavik.umovandroid.action;

import android.view.View;

import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionMessage {

    /**
     * Implemented by actions that continue their flow once the message closes; callers in this
     * package treat the boolean as whether yes was chosen.
     */
    public interface ActionMessageCallback {
        void onMessageDismissed(boolean value);
    }

    private String title;
    private String text;
    private ActionMessageType messageType;
    /**
     * Null unless given to a constructor or set through setCallback.
     */
    private ActionMessageCallback callback;
    /**
     * Optional labels for the confirmation buttons; both stay null unless their setters are
     * called.
     */
    private String customYesButton;
    private String customNoButton;
    /**
     * Passed in only by the six-argument constructor; every shorter constructor leaves it false.
     */
    private boolean generateConfirmationCancelCode;
    private boolean executeOnCurrentThread;
    private boolean showBlueGreenModeDialog;

    /**
     * No constructor sets this, so a message is not cancelable until setCancelable(true) is
     * called.
     */
    private boolean cancelable;
    private View.OnClickListener messageTextViewClickListener;


    public ActionMessage(String title, String text) {
        this(title, text, ActionMessageType.SIMPLE, null);
    }

    public ActionMessage(String title, String text, ActionMessageType messageType) {
        this(title, text, messageType, null);
    }

    public ActionMessage(String title, String text, ActionMessageCallback callback) {
        this(title, text, ActionMessageType.SIMPLE, callback);
    }

    public ActionMessage(String title, String text, ActionMessageType messageType, ActionMessageCallback callback) {
        this(title, text, messageType, callback, false, false);
    }

    public ActionMessage(String title, String text, ActionMessageType messageType, ActionMessageCallback callback, boolean generateConfirmationCancelCode, boolean executeOnCurrentThread) {
        this.title = title;
        this.text = text;
        this.messageType = messageType;
        this.callback = callback;
        this.generateConfirmationCancelCode = generateConfirmationCancelCode;
        // Goes through the setter rather than assigning the field directly; the result is the
        // same, since the setter only assigns.
        setExecuteOnCurrentThread(executeOnCurrentThread);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ActionMessageCallback getCallback() {
        return callback;
    }

    public void setCallback(ActionMessageCallback callback) {
        this.callback = callback;
    }

    public ActionMessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(ActionMessageType messageType) {
        this.messageType = messageType;
    }

    public String getCustomYesButton() {
        return customYesButton;
    }

    public void setCustomYesButton(String customYesButton) {
        this.customYesButton = customYesButton;
    }

    public String getCustomNoButton() {
        return customNoButton;
    }

    public void setCustomNoButton(String customNoButton) {
        this.customNoButton = customNoButton;
    }

    public boolean isGenerateConfirmationCancelCode() {
        return generateConfirmationCancelCode;
    }

    public void setGenerateConfirmationCancelCode(boolean generateConfirmationCancelCode) {
        this.generateConfirmationCancelCode = generateConfirmationCancelCode;
    }

    public boolean isExecuteOnCurrentThread() {
        return executeOnCurrentThread;
    }

    public void setExecuteOnCurrentThread(boolean executeOnCurrentThread) {
        this.executeOnCurrentThread = executeOnCurrentThread;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return this.cancelable;
    }

    public View.OnClickListener getMessageTextViewClickListener() {
        return messageTextViewClickListener;
    }

    public void setMessageTextViewClickListener(View.OnClickListener messageTextViewClickListener) {
        this.messageTextViewClickListener = messageTextViewClickListener;
    }

    public boolean isShowBlueGreenModeDialog() {
        return showBlueGreenModeDialog;
    }

    public void setShowBlueGreenModeDialog(boolean showBlueGreenModeDialog) {
        this.showBlueGreenModeDialog = showBlueGreenModeDialog;
    }
}
