package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.view.ActivityPermissions;

/**
 * Checks the storage permissions needed at app start. With all granted the flow enters the app
 * (ActionUMovEnter). Otherwise, when requestPermissions is set (permissions screen), Android is
 * asked for them and the answer arrives in onRequestPermissionsResult (request 1000); when it is
 * not set (splash), the permissions screen opens.
 */
public class ActionVerifyPermissions extends LinkedAction {

    private boolean requestPermissions;
    private String workspaceFromAnotherApp;
    private String userFromAnotherApp;

    public ActionVerifyPermissions(Activity activity, boolean requestPermissions, String workspaceFromAnotherApp, String userFromAnotherApp) {
        super(activity, false);
        this.requestPermissions = requestPermissions;
        this.workspaceFromAnotherApp = workspaceFromAnotherApp;
        this.userFromAnotherApp = userFromAnotherApp;
    }

    @Override
    public void doAction() {
        MarshmallowOrHigherVersionDangerousPermissionsService permissionsService =
                new MarshmallowOrHigherVersionDangerousPermissionsService(getActivity(), workspaceFromAnotherApp, userFromAnotherApp);

        if (permissionsService.verifyPermissionsAfterStartApp(requestPermissions)) {
            getResult().setNextAction(new ActionUMovEnter(getActivity(), workspaceFromAnotherApp, userFromAnotherApp));
        } else if (!requestPermissions) {
            Intent intent = new Intent(getActivity(), ActivityPermissions.class);
            intent.putExtra("workspace", workspaceFromAnotherApp);
            intent.putExtra("user", userFromAnotherApp);
            getResult().setIntent(intent);
            getResult().setFinishActivity(true);
        }
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
