/*
 * Base activity that routes creation through the application and records each resumed activity in
 * ViewController and the application. It applies the custom theme on resume and watches layout
 * changes to report soft keyboard open and close. It also lets a configured back action replace
 * the Back key, and stores activity results for later reading. State set by callers through
 * setters shapes later lifecycle calls. For example, onlyDoOnCreate must be set before onCreate,
 * and a pending connector-app flow runs once in clearEcaExecution.
 */
package com.cyvavik.umovandroid.view.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.UMovMainActivity;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.util.AnswerUtils;
import com.cyvavik.umovandroid.view.ActivityPushNotificationHandler;
import com.cyvavik.umovandroid.view.theme.CustomThemeParser;

public abstract class TTActivity extends Activity implements TTActivityBase {
    protected Handler handler = new Handler();
    private LinkedAction backAction = null;
    /**
     * Starts false, so the first layout pass reports a change only if the keyboard is already
     * open.
     */
    private boolean lastSoftKeyboardOpenStatus = false;
    private int requestCode;
    private Intent data;

    protected boolean executeActionFlowAfterBackFromConnectorApplication;
    protected EcaFlowBehavior ecaFlowBehavior;
    private boolean executeBackActionOnUIThread;

    private String workspaceFromAnotherApp;
    private String userFromAnotherApp;

    private boolean onlyDoOnCreate;

    protected void setOnlyDoOnCreate(boolean onlyDoOnCreate) {
        this.onlyDoOnCreate = onlyDoOnCreate;
    }

    private boolean isEntryPointActivity() {
        return this instanceof UMovMainActivity || this instanceof ActivityPushNotificationHandler;
    }

    /**
     * Final, so subclasses cannot override it and put their setup in onCreateBusiness instead.
     * onlyDoOnCreate must already be set when this runs to skip the application-level check.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs a custom analytics event named after the concrete subclass each time an activity is
        // created.
        AnswerUtils.INSTANCE.withCustomEvent(getClass().getSimpleName());

        if (onlyDoOnCreate) {
            onCreateBusiness(savedInstanceState);
        } else {
            // The application decides whether to run this activity's onCreateBusiness or reset
            // itself.
            getUMovApplication().doOnCreateBusinessOrResetApplication(this, savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMovApplication.getInstance().setLastActivityClass(getClass());
        ViewController.setCurrentActivity(this);
        applyCustomTheme();
    }

    protected void applyCustomTheme() {
        CustomThemeParser customThemeParser = new CustomThemeParser(this);
        customThemeParser.applyCustomThemeOnActivity(findViewById(android.R.id.content), this);
    }

    @Override
    public void clearEcaExecution() {
        //verificando se precisou chamar outro aplicativo
        if (executeActionFlowAfterBackFromConnectorApplication && ecaFlowBehavior != null) {
            // Runs the pending action flow, then clears both the flag and the behavior so it runs
            // only once.
            ecaFlowBehavior.doActionFlow(null, false);
            executeActionFlowAfterBackFromConnectorApplication(false);
            setEcaFlowBehavior(null);
        }
    }

    @Override
    public void setContentView(int layoutId){
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(layoutId, null);
        // Attaches the keyboard listener before the view is shown, so every layout set through a
        // resource id gets keyboard tracking.
        addSoftKeyboardListener(view);
        setContentView(view);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Keeps a custom title bar view, if the window has one, in sync with the activity title.
        updateTitleBarText();
    }

    private void updateTitleBarText() {
        TextView titleTextView = (TextView) getWindow().findViewById(R.id.titlebar_title);
        if (titleTextView == null)
            return;
        titleTextView.setText(getTitle());
    }

    private void addSoftKeyboardListener(final View view) {

        if (view == null)
            return;

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);

                int screenHeight = view.getRootView().getHeight();
                // This is the root height minus the visible frame height. For example, a 1920 root
                // with a visible frame from 0 to 1150 gives 770, which is above 100, so the
                // keyboard is taken to be open.
                int heightDifference = screenHeight - (r.bottom - r.top);
                boolean currentSoftKeyboardOpenStatus = heightDifference > 100;

                // Callbacks fire only on a change between open and closed, not on every layout
                // pass.
                if (currentSoftKeyboardOpenStatus != lastSoftKeyboardOpenStatus) {
                    lastSoftKeyboardOpenStatus = currentSoftKeyboardOpenStatus;
                    if (currentSoftKeyboardOpenStatus)
                        onSoftKeyboardOpen();
                    else
                        onSoftKeyboardClose();
                }
            }
        });
    }

    /**
     * Empty hooks for subclasses to override.
     */
    protected void onSoftKeyboardOpen() {

    }

    protected void onSoftKeyboardClose() {

    }

    public void setBackAction(LinkedAction backAction) {
        this.backAction = backAction;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // When a back action is set, it replaces the default Back handling and the key event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && backAction != null) {
            if (executeBackActionOnUIThread)
                backAction.executeOnCurrentThread();
            else
                backAction.execute();

            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // By default this returns false, so the activity stays alive unless a subclass overrides
        // it.
        if (mustFinishWhenStartAnotherActivity())
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //savando dados para serem utilizados na activity de retorno
        this.requestCode = requestCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Intent getData() {
        return data;
    }

    @Override
    public void executeActionFlowAfterBackFromConnectorApplication(boolean executeActionFlowAfterBackFromConnectorApplication) {
        this.executeActionFlowAfterBackFromConnectorApplication = executeActionFlowAfterBackFromConnectorApplication;
    }

    @Override
    public boolean isExecuteActionFlowAfterBackFromConnectorApplication() {
        return this.executeActionFlowAfterBackFromConnectorApplication;
    }

    @Override
    public void setEcaFlowBehavior(EcaFlowBehavior ecaFlowBehavior) {
        this.ecaFlowBehavior = ecaFlowBehavior;
    }

    @Override
    public UMovApplication getUMovApplication() {
        return (UMovApplication) this.getApplication();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Builds a new service for each result, passing the workspace and user set earlier through
        // the setters, which may still be null.
        MarshmallowOrHigherVersionDangerousPermissionsService dangerousPermissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(this, workspaceFromAnotherApp, userFromAnotherApp);
        dangerousPermissionsService.onPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setExecuteBackActionOnUIThread(boolean executeBackActionOnUIThread) {
        this.executeBackActionOnUIThread = executeBackActionOnUIThread;
    }

    public void setWorkspaceFromAnotherApp(String workspaceFromAnotherApp) {
        this.workspaceFromAnotherApp = workspaceFromAnotherApp;
    }

    public void setUserFromAnotherApp(String userFromAnotherApp) {
        this.userFromAnotherApp = userFromAnotherApp;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean mustFinishWhenStartAnotherActivity() {
        return false;
    }

}
