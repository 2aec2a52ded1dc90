/*
 * Sends pending data before the app switches to a user and workspace handed over by another app.
 * The sync listener decides what follows. A successful sync with an OK status clears local data
 * and chains ActionVerifyPermissions with the incoming workspace and user. Any other outcome shows
 * a connection error message and finishes the activity once that message is dismissed.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.service.ClearDataService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.sync.SyncListener;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionSendDataWhenChangeUserFromAnotherApp extends ActionSync {

    private String workspaceFromAnotherApp;
    private String userFromAnotherApp;

    public ActionSendDataWhenChangeUserFromAnotherApp(Activity activity, String workspaceFromAnotherApp, String userFromAnotherApp) {
        super(activity, false, 21, true);
        this.workspaceFromAnotherApp = workspaceFromAnotherApp;
        this.userFromAnotherApp = userFromAnotherApp;
    }

    @Override
    protected SyncListener getSyncListener() {
        return new SyncListener() {

            @Override
            public void onSyncBegin() {

            }

            @Override
            public void onSyncEnd(final boolean success, final SyncResult result, boolean runAsSeparateAction) {

                // The branch runs inside runAndCheckResult, so its message or next action is
                // written to this action's result.
                runAndCheckResult(new Runnable() {

                    @Override
                    public void run() {
                        // Both the success flag and the result's status must be OK. A sync that
                        // reports success but carries a non-OK status still takes the error
                        // branch.
                        if (success && result.isStatusOk()) {
                            clearDataAndGoToPermissionsVerification();
                        } else {
                            getResult().setMessage(new ActionMessage(LanguageService.getValue(getActivity(), "general.message"),
                                    getActivity().getString(R.string.httpConnectionErrorMessage),
                                    ActionMessageType.SIMPLE,
                                    new ActionMessage.ActionMessageCallback() {

                                @Override
                                public void onMessageDismissed(boolean confirmResult) {
                                    getResult().setFinishActivity(true);
                                }
                            }));
                        }
                    }
                });
            }

            @Override
            public String getDataOnlineQuery() {
                return null;
            }

            @Override
            public ActionBehavior getActionBehavior() {
                return null;
            }
        };
    }

    private void clearDataAndGoToPermissionsVerification() {
        // Local data is released before the next action is built, so permission verification for
        // the new user starts after the clearing step has run.
        new ClearDataService(getActivity()).releaseForClearData();
        ActionVerifyPermissions actionVerifyPermissions =
                new ActionVerifyPermissions(getActivity(), false, workspaceFromAnotherApp, userFromAnotherApp);
        getResult().setNextAction(actionVerifyPermissions);
    }
}
