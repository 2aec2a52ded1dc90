/*
 * Runs chains of LinkedAction objects on one shared stack, and acts on the ActionResult that each
 * action leaves behind. Each action is checked against its constraints and run. Its result can
 * then start an intent, show a message or list dialog, run a sync, set the undo and finish flags,
 * or name the next action. executeAction loops on the calling thread until no next action remains.
 * Dialog callbacks and list selections re-enter through runAndCheckResult, so a chain can continue
 * after user input. Once no message is open, postExecution uses the shared stack and flags to undo
 * stacked actions in reverse order or to pass on the finish request.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.ActionConstraint;
import com.cyvavik.umovandroid.action.constraint.ActionConstraintResult;
import com.cyvavik.umovandroid.adapter.ActionListBaseAdapterInterface;
import com.cyvavik.umovandroid.adapter.AlertDialogListAdapter;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.DowntimeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.UMovTroublesOnExecutionLogService;
import com.cyvavik.umovandroid.util.AnswerUtils;
import com.cyvavik.umovandroid.view.MessageDialogWithEditText;
import com.cyvavik.umovandroid.view.ProcessingDialog;

import java.util.Stack;

public class ActionExecuter {

    /**
     * Every runSafety path goes through this helper; it also owns the processing dialog and
     * receives the finish-activity flag from finishActivityIfNeeded.
     */
    private SafetyAsyncExecution safetyAsyncExecution = new SafetyAsyncExecution();
    private Activity activity;
    /**
     * Holds the actions run in the current chain, oldest at index 0. Undo walks it from the top, a
     * result asking to clear it empties it, and a completed undo clears it too.
     */
    private Stack<LinkedAction> actionsStack = new Stack<LinkedAction>();
    /**
     * Set by checkActionResult whenever any result asks for undo. It is cleared only when
     * undoAllActionsInStack finishes or when retryAction starts.
     */
    private boolean mustPostUndoActions = false;
    /**
     * Once any result in the chain asks to finish the activity, this stays true until retryAction
     * resets it; postExecution hands the value to SafetyAsyncExecution.
     */
    private boolean mustPostFinishActivity = false;
    /**
     * True from the moment a simple or confirmation dialog is requested until its dismissal
     * runnable runs. While it is true, postExecution does nothing, so undo or finish waits for the
     * user's answer.
     */
    private boolean showingMessage = false;
    private DowntimeService downtimeService;

    public ActionExecuter(Activity activity) {
        this.activity = activity;
        this.downtimeService = new DowntimeService(this.activity);
    }

    public SafetyAsyncExecution getSafetyAsyncExecution() {
        return safetyAsyncExecution;
    }

    /**
     * Goes through SafetyAsyncExecution, which may run the work asynchronously. runSafety first
     * gives the action a fresh result, and executeAction then replaces it again inside its loop.
     */
    public void execute(final LinkedAction action, final boolean executeActionAsynchronous) {
        runSafety(new Runnable() {
            @Override
            public void run() {
                ActionExecuter.this.executeOnCurrentThread(action);
            }
        }, action, executeActionAsynchronous);
    }

    public void executeOnCurrentThread(LinkedAction action) {
        executeAction(action);
    }

    /**
     * Each loop pass pushes the action, binds it to this executer, gives it an empty result and
     * saves its state. doAction runs only if every constraint passes; otherwise the failing
     * constraint's result is processed instead. A chain A to B to C therefore runs in one loop and
     * leaves [A, B, C] on the stack. The analytics event is sent once, for the first action's
     * class only. The click time is recorded after the whole chain.
     */
    private void executeAction(LinkedAction action) {
        AnswerUtils.instance.withCustomEvent(action.getClass().getSimpleName());
        while(action != null) {
            actionsStack.add(action);
            action.setActionExecuter(this);
            action.setResult(new ActionResult());
            action.saveStateForRestore();
            if(executeConstraints(action)) {
                doAction(action);
            }
            action = checkActionResult(action);
        }
        downtimeService.setLastUserClickDateAndTime();

        postExecution();
    }

    /**
     * Any Throwable is caught, including errors. It is logged to the troubles log file and to
     * logcat. The action's result is then replaced by one that carries only the error message, so
     * the user sees a dialog and the chain gets no next action.
     */
    private void doAction(LinkedAction action) {
        try {
            action.doAction();
        } catch(Throwable exception) {
            exception.printStackTrace();

            String className = action.getClass().getName();
            String title = "Erro ao executar o método doAction da Action " + className;
            String description = "Exception gerada: "+exception.getMessage();

            UMovTroublesOnExecutionLogService logService = new UMovTroublesOnExecutionLogService(activity);
            logService.saveExceptionOnLogFile(exception, title, description);

            Log.i("uMov", exception.toString());

            ActionResult result = new ActionResult();
            String messageText = activity.getString(R.string.actionDoActionError)+"\n"+exception.getMessage();
            result.setMessage(messageText);
            action.setResult(result);
        }
    }

    /**
     * Continues a chain from a dialog answer, list selection or retry. The runnable runs against a
     * fresh result, which is then processed. A next action is run through executeAction and pushed
     * onto the same stack; with no next action the chain ends in postExecution. linkedAction
     * itself is not pushed again.
     */
    void runAndCheckResult(Runnable runnable, LinkedAction linkedAction) {
        initResultAndRun(runnable, linkedAction);
        LinkedAction nextActionInFlow = checkActionResult(linkedAction);
        if(nextActionInFlow != null) {
            executeNextAction(nextActionInFlow);
        } else {
            postExecution();
        }
    }

    /**
     * Clearing the result first means that checkActionResult only sees what this runnable set, and
     * not leftovers from an earlier step of the same action.
     */
    private void initResultAndRun(Runnable runnable, LinkedAction linkedAction) {
        linkedAction.setResult(new ActionResult());
        runnable.run();
    }

    /**
     * Same as runAndCheckResult, but run through SafetyAsyncExecution, so the result is processed
     * on whatever thread that helper chooses.
     */
    void runAndCheckResultSafety(final Runnable runnable, final LinkedAction linkedAction, boolean executeAsync) {
        runSafetyAndAsync(new Runnable() {
            @Override
            public void run() {
                runAndCheckResult(runnable, linkedAction);
            }
        }, linkedAction, executeAsync);
    }

    /**
     * Only prepares the result and runs the runnable; processing the result is left to the
     * runnable, as execute does through executeAction.
     */
    void runSafety(final Runnable runnable, final LinkedAction linkedAction, boolean executeAsync) {
        runSafetyAndAsync(new Runnable() {
            @Override
            public void run() {
                initResultAndRun(runnable, linkedAction);
            }
        }, linkedAction, executeAsync);
    }

    private void runSafetyAndAsync(Runnable runnable, LinkedAction linkedAction, boolean executeAsync) {
        safetyAsyncExecution.executeSafetyAndAsync(runnable, activity, linkedAction, executeAsync);
    }

    public ProcessingDialog getProcessingDialog() {
        return safetyAsyncExecution.getProcessingDialog();
    }

    /**
     * This may be reached from both worker and UI threads, hence synchronized. The action's result
     * is swapped for an empty one at once, so a later runAndCheckResult on the same action starts
     * blank and the old result is never acted on twice. Steps run in a fixed order: undo flag,
     * intent, stack clear, message, list, finish flag, sync, next action. Messages and lists are
     * displayed asynchronously, so a returned next action can start while a dialog is still
     * opening.
     */
    synchronized LinkedAction checkActionResult(LinkedAction linkedAction) {
        final ActionResult result = linkedAction.getResult();

        linkedAction.setResult(new ActionResult());

        if(result.mustUndo()) {
            mustPostUndoActions = true;
        }

        // A result flagged for startActivityForResult uses its own request code, so the activity's
        // onActivityResult can tell which action asked.
        if(result.getIntent() != null) {
            if(result.isStartActivityForResult()) {
                activity.startActivityForResult(result.getIntent(), result.getRequestCode());
            } else {
                activity.startActivity(result.getIntent());
            }
        }

        // After this clear, a later undo only reaches actions pushed from here on; earlier actions
        // in the chain are never undone.
        if(result.mustClearActionStack()) {
            actionsStack.clear();
        }

        if(result.getMessage() != null) {
            showMessage(result.getMessage(), linkedAction);
        }

        // Only one display mode is used per list, chosen in this order: a simple-option
        // RecyclerView adapter, then a plain BaseAdapter, and otherwise the item list with a
        // selection callback.
        if(result.getList() != null) {
            if(result.getList().hasSimpleOptionAdapter()) {
                showListWithSimpleOptionAdapter(result.getList());
            } else if(result.getList().hasBaseAdapter()) {
                showListWithBaseAdapter(result.getList());
            } else {
                showList(result.getList(), linkedAction);
            }
        }

        if(result.mustFinishActivity()) {
            mustPostFinishActivity = true;
        }

        if(result.getSync() != null) {
            result.getSync().sync();
        }

        return result.getNextAction();
    }

    /**
     * An adapter with zero items shows nothing, and the chain gets no selection from it. The
     * dialog is built on the UI thread because checkActionResult may run on a worker. The adapter
     * receives the dialog so that it can close it itself.
     */
    protected void showListWithSimpleOptionAdapter(final ActionList actionList) {
        if(actionList.getSimpleOptionAdapter().getItemCount() > 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialogContainer = new Dialog(activity);
                    dialogContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    actionList.getSimpleOptionAdapter().setDialog(dialogContainer);
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.simple_option_layout_container, null);
                    TextView tvTitle = (TextView) view.findViewById(com.facebook.R.id.title);
                    CustomTheme customTheme = new CustomThemeService(activity).getCustomTheme();
                    tvTitle.setTextColor(customTheme.getComponentsPrimaryColor());
                    tvTitle.setText(actionList.getTitle());
                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.simpleOptionRecyclerView);
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                    recyclerView.setAdapter(actionList.getSimpleOptionAdapter());
                    dialogContainer.setContentView(view);
                    dialogContainer.setCancelable(actionList.isCancelable());
                    dialogContainer.show();
                }
            });
        }
    }

    /**
     * Works like the simple-option dialog, but uses a ListView. The dialog is handed to the
     * adapter only when the adapter implements ActionListBaseAdapterInterface; otherwise nothing
     * here closes it on selection.
     */
    protected void showListWithBaseAdapter(final ActionList actionList) {
        if(!actionList.getBaseAdapter().isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialogContainer = new Dialog(activity);
                    dialogContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.layout_alert_dialog_list_new, null);
                    TextView tvTitle = (TextView) view.findViewById(R.id.layoutAlertDialogListTextViewTitle);
                    CustomTheme customTheme = new CustomThemeService(activity).getCustomTheme();
                    tvTitle.setTextColor(customTheme.getComponentsPrimaryColor());
                    tvTitle.setText(actionList.getTitle());
                    ListView listView = (ListView) view.findViewById(R.id.layoutAlertDialogList_listView_list);
                    BaseAdapter baseAdapter = actionList.getBaseAdapter();
                    if(baseAdapter instanceof ActionListBaseAdapterInterface) {
                        ((ActionListBaseAdapterInterface)baseAdapter).setDialogContainer(dialogContainer);
                    }
                    listView.setAdapter(baseAdapter);
                    dialogContainer.setContentView(view);
                    dialogContainer.setCancelable(actionList.isCancelable());
                    dialogContainer.show();
                }
            });
        }
    }

    /**
     * An empty list does nothing. Two or more items, or a single item with
     * isShowListWithHasOnlyOneItem set, open a dialog. A single item without that flag skips the
     * UI: the callback receives item 0 through runAndCheckResult, so the chain continues at once.
     * For example, a list of size 1 with the flag false selects that item directly.
     */
    protected void showList(final ActionList actionList, final LinkedAction action) {

        if(!actionList.getList().isEmpty()) {
            if(actionList.getList().size() > 1 || (actionList.getList().size() == 1 && actionList.isShowListWithHasOnlyOneItem())) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomTheme customTheme = new CustomThemeService(activity).getCustomTheme();
                        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.customDialogTheme);
                        AlertDialog.Builder dialog = new AlertDialog.Builder(contextThemeWrapper);
                        dialog.setCancelable(true);

                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View view = inflater.inflate(R.layout.layout_alert_dialog_list_new, null);
                        view.setBackgroundColor(activity.getResources().getColor(R.color.white_1));
                        TextView tvTitle = (TextView) view.findViewById(R.id.layoutAlertDialogListTextViewTitle);
                        // A missing title hides the separator as well, so no empty header band is
                        // left.
                        if(TextUtils.isEmpty(actionList.getTitle())) {
                            tvTitle.setVisibility(View.GONE);
                            View tvSeparator = view.findViewById(R.id.dialogListTitleSeparator);
                            tvSeparator.setVisibility(View.GONE);
                        } else {
                            tvTitle.setTextColor(customTheme.getComponentsPrimaryColor());
                            tvTitle.setText(actionList.getTitle());
                        }

                        ImageButton imageButton = (ImageButton) view.findViewById(R.id.dialogTitleAction);
                        imageButton.setImageResource(R.drawable.icon_add_black);

                        ListView listView = (ListView) view.findViewById(R.id.layoutAlertDialogList_listView_list);
                        listView.setAdapter(new AlertDialogListAdapter(actionList.getList(), activity));
                        dialog.setView(view);
                        final Dialog alertDialog = dialog.create();
                        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertDialog.setCancelable(actionList.isCancelable());
                        // The dialog is dismissed before the selection is processed, because
                        // processing may run asynchronously and open further dialogs.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                alertDialog.dismiss();
                                onSelectItem(actionList, action, parent.getAdapter().getItem(position));
                            }
                        });

                        // The add button calls onAddItem directly rather than through
                        // runAndCheckResult, so anything that callback puts on the action's result
                        // is not processed here.
                        if(actionList.isShowAddButton()) {
                            imageButton.setVisibility(View.VISIBLE);
                            imageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    actionList.getCallback().onAddItem();
                                }
                            });
                        } else {
                            imageButton.setVisibility(View.GONE);
                        }

                        alertDialog.show();
                    }
                });
            } else {

                runAndCheckResult(new Runnable() {
                    @Override
                    public void run() {
                        actionList.getCallback().onSelectItem(actionList.getList().get(0));
                    }
                }, action);

            }
        }

    }

    /**
     * Routes the selection through the action's own runAndCheckResultSafety, so the chosen item's
     * result is processed and the chain continues. A null callback is skipped.
     */
    private void onSelectItem(final ActionList actionList, final LinkedAction action, final Object object) {
        action.runAndCheckResultSafety(new Runnable() {
            @Override
            public void run() {
                if(actionList.getCallback() != null) {
                    actionList.getCallback().onSelectItem(object);
                }
            }
        });
    }

    private void executeNextAction(LinkedAction linkedAction) {
        executeAction(linkedAction);
    }

    /**
     * Only SIMPLE, CONFIRMATION and TOAST are handled; any other message type shows nothing.
     */
    protected void showMessage(ActionMessage message, LinkedAction linkedAction) {
        switch(message.getMessageType()) {
            case SIMPLE:
                showSimpleMessage(message, linkedAction);
                break;
            case CONFIRMATION:
                showConfirmationMessage(message, linkedAction);
                break;
            case TOAST:
                showToastMessage(message, linkedAction);
                break;
        }
    }

    /**
     * showingMessage is set before display because postExecution runs right after
     * checkActionResult; without it, undo or finish could happen while the dialog is still open.
     * Either display path continues the chain through the dismissal runnable, with confirmed set
     * to true.
     */
    protected void showSimpleMessage(final ActionMessage message, final LinkedAction linkedAction) {
        setShowingMessage(true);
        if(message.isShowBlueGreenModeDialog()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Falls back to the localized "general.ok" label when the message has no
                    // custom button text.
                    String okButtonValue = message.getCustomYesButton() != null ? message.getCustomYesButton() : LanguageService.getValue(activity, "general.ok");
                    MessageDialogWithEditText messageDialog = new MessageDialogWithEditText(activity, message.getText(), MessageDialogWithEditText.BUTTONS_MODE_OK, okButtonValue, "", MessageDialogWithEditText.BLUE_GREEN_MODE);
                    messageDialog.setPositiveCallback(createRunnableForMessageDismissed(true, message, linkedAction));
                    if(message.isCancelable()) {
                        messageDialog.setCancelable(true);
                    } else {
                        messageDialog.setCancelable(false);
                    }
                    messageDialog.show();
                }
            });
        } else {
            MaterialDesignShowMessageService.getInstance(activity).showSimpleMessage(
                    message.getTitle(), message.getText(), createRunnableForMessageDismissed(true, message, linkedAction), message.isCancelable(), message.getMessageTextViewClickListener());
        }
    }

    /**
     * Like the simple message, this defers postExecution. The positive button continues the chain
     * with confirmed true and the negative button with false. The cancel-code mode uses the custom
     * dialog with localized yes and no fallbacks. Otherwise the custom labels go straight to the
     * service, possibly as null.
     */
    protected void showConfirmationMessage(final ActionMessage message, final LinkedAction linkedAction) {
        setShowingMessage(true);
        final Runnable runnablePositive = createRunnableForMessageDismissed(true, message, linkedAction);
        final Runnable runnableNegative = createRunnableForMessageDismissed(false, message, linkedAction);

        if(message.isGenerateConfirmationCancelCode()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String yesButtonValue = message.getCustomYesButton() != null ? message.getCustomYesButton() : LanguageService.getValue(activity, "general.yes");
                    String noButtonValue = message.getCustomNoButton() != null ? message.getCustomNoButton() : LanguageService.getValue(activity, "general.no");
                    MessageDialogWithEditText messageDialog = new MessageDialogWithEditText(activity, message.getText(), MessageDialogWithEditText.BUTTONS_MODE_YES_NO, yesButtonValue, noButtonValue, MessageDialogWithEditText.CANCEL_ACTIVITY_TASK_CONFIRMATION_CODE_MODE);
                    messageDialog.setPositiveCallback(runnablePositive);
                    messageDialog.setNegativeCallback(runnableNegative);
                    messageDialog.show();
                }
            });
        } else {
            MaterialDesignShowMessageService.getInstance(activity).showConfirmationMessage(message.getTitle(), message.getText(), message.getCustomYesButton(), message.getCustomNoButton(), runnablePositive, runnableNegative);
        }
    }

    /**
     * Toasts never set showingMessage. The callback is told true right away, before the toast
     * appears, and it runs directly rather than through runAndCheckResult.
     */
    protected void showToastMessage(final ActionMessage message, final LinkedAction linkedAction) {
        if(message.getCallback() != null) {
            message.getCallback().onMessageDismissed(true);
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, message.getText(), Toast.LENGTH_SHORT);
                // Assumes the default toast view, when it has one, is a LinearLayout whose first
                // child is the text view. Text toasts of Android 11 and later have no view.
                LinearLayout layout = (LinearLayout) toast.getView();
                // A null view means the toast keeps its default text size.
                if (layout != null) {
                    TextView tv = (TextView) layout.getChildAt(0);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.font_size));
                }
                toast.show();
            }
        });
    }

    /**
     * Clears showingMessage first, so the postExecution reached through runAndCheckResult can
     * carry out a pending undo or finish. isExecuteOnCurrentThread decides where the callback
     * runs: on the dismissal's own thread, or through the action's runAndCheckResultSafety.
     */
    private Runnable createRunnableForMessageDismissed(final boolean confirmed, final ActionMessage message, final LinkedAction linkedAction) {
        return new Runnable() {
            @Override
            public void run() {
                setShowingMessage(false);
                if(message.isExecuteOnCurrentThread()) {
                    runAndCheckResult(new Runnable() {
                        @Override
                        public void run() {
                            if(message.getCallback() != null) {
                                message.getCallback().onMessageDismissed(confirmed);
                            }
                        }
                    }, linkedAction);
                } else {
                    linkedAction.runAndCheckResultSafety(new Runnable() {
                        @Override
                        public void run() {
                            if(message.getCallback() != null) {
                                message.getCallback().onMessageDismissed(confirmed);
                            }
                        }
                    });
                }
            }
        };
    }

    public boolean isShowingMessage() {
        return showingMessage;
    }

    public void setShowingMessage(boolean showingMessage) {
        this.showingMessage = showingMessage;
    }

    /**
     * Starts as validated, so an action with no constraints passes. Checking stops at the first
     * failure, and that failure's converted result becomes the action's result, for example its
     * message. With constraints [a passes, b fails, c], c is never validated.
     */
    public boolean executeConstraints(LinkedAction linkedAction) {
        ActionConstraintResult constraintResult = new ActionConstraintResult(true);

        for(ActionConstraint constraint : linkedAction.getConstraints()) {
            constraintResult = constraint.validate(linkedAction);
            if(!constraintResult.isValidated()) {
                break;
            }
        }
        if(!constraintResult.isValidated()) {
            linkedAction.setResult(constraintResult.convertToActionResult(linkedAction));
        }

        return constraintResult.isValidated();
    }

    /**
     * Undo takes priority over finishing. When undo is pending, the finish flag is not passed on
     * during this call.
     */
    private void postExecution() {
        if(!isShowingMessage()) {
            if(mustPostUndoActions) {
                undoAllActionsInStack();
            } else {
                finishActivityIfNeeded();
            }
        }
    }

    /**
     * Passes the flag as it stands, so a false value is passed on as well.
     */
    private void finishActivityIfNeeded() {
        safetyAsyncExecution.setMustFinishActivity(mustPostFinishActivity);
    }

    /**
     * Walks the stack from the top down. The first action that wants a retry stops the walk:
     * actions below it are neither undone nor cleared, and the flag stays set until retryAction
     * resets it. For a stack [A, B, C] where B retries, C is undone, B is retried and A is
     * untouched. Failures in a single undo are logged, and the walk continues.
     */
    private void undoAllActionsInStack() {
        for (int i = actionsStack.size() - 1; i >= 0; i--) {
            try {
                LinkedAction linkedAction = actionsStack.get(i);
                if(linkedAction.mustRetryAction()) {
                    retryAction(linkedAction);
                    return;
                }
                linkedAction.undoAction();
            } catch(Throwable exception) {
                Log.i("uMov", "Unexpected error while undo action: "+exception.toString());
                exception.printStackTrace();
            }
        }
        actionsStack.clear();
        mustPostUndoActions = false;
    }

    /**
     * Both flags are reset so that the retried chain starts clean. Actions above this one are
     * dropped before the retry, and the retry's result is then processed as usual.
     */
    private void retryAction(final LinkedAction linkedAction) {
        this.mustPostFinishActivity = false;
        this.mustPostUndoActions = false;
        removeForwardActionsFromStack(linkedAction);
        runAndCheckResult(new Runnable() {
            @Override
            public void run() {
                linkedAction.retryAction();
            }
        }, linkedAction);
    }

    /**
     * Removes from the top down, so the indexes below stay valid. With size 4 and index 1, indexes
     * 3 and 2 are removed. If the action is missing, indexOf returns -1 and the whole stack is
     * cleared.
     */
    private void removeForwardActionsFromStack(LinkedAction linkedAction) {
        int index = actionsStack.indexOf(linkedAction);
        for(int i = actionsStack.size() - 1; i > index; i--) {
            actionsStack.remove(i);
        }
    }
}
