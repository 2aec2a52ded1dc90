/*
 * Tells the user that dangerous permissions were denied. When the message is dismissed, the
 * permission check runs again in the context given by requestCode. The two two-factor values are
 * not used here; they are only passed to the permissions service.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionShowDangerousPermissionsDeniedByUserMessage extends LinkedAction {

    /**
     * Stored only so the dismissal callback can pass them to
     * MarshmallowOrHigherVersionDangerousPermissionsService.
     */
    private String  twoFactorAuthenticationEnvironmentFromAnotherApp, twoFactorAuthenticationUserFromAnotherApp;
    private int requestCode;

    public ActionShowDangerousPermissionsDeniedByUserMessage(Activity activity, int requestCode,
                                                             String twoFactorAuthenticationEnvironmentFromAnotherApp, String twoFactorAuthenticationUserFromAnotherApp) {
        super(activity);
        this.requestCode = requestCode;
        this.twoFactorAuthenticationEnvironmentFromAnotherApp = twoFactorAuthenticationEnvironmentFromAnotherApp;
        this.twoFactorAuthenticationUserFromAnotherApp = twoFactorAuthenticationUserFromAnotherApp;
    }

    @Override
    public void doAction() {

        String message = getActivity().getResources().getString(R.string.permissionsDeniedByUser);

        // The title is empty, and concatenating with "" passes the text as a String.
        getResult().setMessage(new ActionMessage("", "" + message,
                ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {

            @Override
            public void onMessageDismissed(final boolean answerIsYes) {

                MarshmallowOrHigherVersionDangerousPermissionsService marshmallowOrHigherVersionDangerousPermissionsService =
                        new MarshmallowOrHigherVersionDangerousPermissionsService(getActivity(), twoFactorAuthenticationEnvironmentFromAnotherApp, twoFactorAuthenticationUserFromAnotherApp);

                // Code 1000 repeats the check made after app start, with true passed to it. Code
                // 2000 repeats the check for the task screen. Any other code does nothing after
                // dismissal.
                switch(requestCode){
                    case 1000:
                        //verifica denovo as permissoes
                        marshmallowOrHigherVersionDangerousPermissionsService.verifyPermissionsAfterStartApp(true);
                        break;
                    case 2000:
                        //verifica denovo as permissoes
                        marshmallowOrHigherVersionDangerousPermissionsService.verifyPermissionsOnShowTasks();
                        break;
                }
            }
        }));
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }
}
