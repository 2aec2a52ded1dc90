/*
 * Handles an incoming push message by reading its "message" data entry, posting a local
 * notification and briefly waking the screen. When an app activity is on the activity stack and an
 * agent is logged in, the text is also shown in a dialog over the current activity. When no app
 * activity is on the stack, the text is stored on the task execution manager instead.
 */
package com.cyvavik.umovandroid;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import br.com.fenvilix.FenvilixMessagingListenerService;

import com.google.firebase.messaging.RemoteMessage;
import com.cyvavik.umovandroid.action.ActionShowNotificationDialog;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.LocalNotificationService;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.ViewController;

import java.util.Map;

public class UMovFenviLixListenerService extends FenvilixMessagingListenerService{

    @Override
    protected void handleMessage(RemoteMessage remoteMessage) {
        Bundle message = mapToBundle(remoteMessage.getData());
        // With no "message" key this is null, and null is passed on unchanged.
        String titulo = message.getString("message");

        new LocalNotificationService(getApplicationContext(), titulo, 4)
                .sendNotification();

        notifyScreen();

        // With an activity on the stack but no logged agent, the text is neither shown nor stored.
        if (new UMovUtils(this.getApplicationContext()).thereIsUMovMeActivityOnAndroidActivityStack()) {
            if(AgentService.isAgentLogged()) {
                new ActionShowNotificationDialog(ViewController.getCurrentActivity(), titulo).executeOnCurrentThread();
            }
        } else {
            TaskExecutionManager.getInstance().setPushNotificationMessage(titulo);
        }
    }

    /**
     * Copies every entry as a string extra; an empty map yields an empty bundle.
     */
    private Bundle mapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();

        for (Map.Entry<String, String> entrySet : map.entrySet()) {
            bundle.putString(entrySet.getKey(), entrySet.getValue());
        }

        return bundle;
    }

    private void notifyScreen(){
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, and ON_AFTER_RELEASE lets it
        // stay lit for a while after the release that follows at once. As a result, the lock
        // itself is held only for an instant.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "umov:powermanagernotification");
        wl.acquire();

        wl.release();
    }
}
