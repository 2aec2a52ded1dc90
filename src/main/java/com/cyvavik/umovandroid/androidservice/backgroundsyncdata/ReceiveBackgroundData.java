/*
 * Periodically runs a background sync, once per configured automatic sync period. startTimer takes
 * a partial wake lock and schedules a task. On each tick, if AgentService allows automatic sync
 * under the current parameters, the task runs a BackgroundSyncController. onDestroyService cancels
 * the timer and releases the lock, so each startTimer call must be paired with one
 * onDestroyService call.
 */
package com.cyvavik.umovandroid.androidservice.backgroundsyncdata;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.cyvavik.umovandroid.action.ActionVerifyIfThereAreDataToExtract;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.SyncHeaderService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.sync.BackgroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.lib.ViewController;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

import java.util.Timer;
import java.util.TimerTask;

public class ReceiveBackgroundData {

    private static final int ONE_MINUTE = 1000 * 60;

    private Context context;
    private Timer timer;
    private SyncHeaderService syncHeaderService;
    private SystemParametersService systemParametersService;
    /**
     * Partial wake lock, held from startTimer until onDestroyService.
     */
    private PowerManager.WakeLock receiveBackgroundDataBackgroundSyncWakeLock;
    private AgentService agentService;

    public ReceiveBackgroundData(Context context) {
        super();
        this.context = context;
        syncHeaderService = new SyncHeaderService(context);
        systemParametersService = new SystemParametersService(context);

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        receiveBackgroundDataBackgroundSyncWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "umov:receivebackgrounddata");

        agentService = new AgentService(context);
    }

    public void startTimer() {
        receiveBackgroundDataBackgroundSyncWakeLock.acquire();

        // Minutes become milliseconds, so a period of 15 gives 900000. Timer.schedule rejects a
        // period of zero or less, and manageService only starts the service when the period is
        // above zero.
        int automaticSyncPeriod = systemParametersService.getSystemParameters().getAutomaticSyncPeriod() * ONE_MINUTE;
        timer = new Timer();

        TimerTask doAsynchronousTask = new TimerTask() {

            @Override
            public void run() {

                // The parameters are read again on every tick, so a change to the agent's
                // permission takes effect without rebuilding the timer. A change of period does
                // not.
                if (agentService.agentCanDoAutomaticSync(systemParametersService.getSystemParameters())) {
                    doSynchronize();
                }
            }
        };

        timer.schedule(doAsynchronousTask, automaticSyncPeriod, automaticSyncPeriod);
    }

    private void doSynchronize() {
        SyncHeader syncHeader = syncHeaderService
                .createHeader(24, true);

        new BackgroundSyncController(context, syncHeader, new SyncListener() {
            @Override
            public void onSyncBegin() {
            }

            @Override
            public void onSyncEnd(boolean isErrorOnSync, SyncResult syncResult, boolean isCanceledByUser) {
                // Only a failed sync triggers any follow-up. When the visible activity is one of
                // the two task list screens, ActionVerifyIfThereAreDataToExtract runs on the
                // thread that delivers this callback.
                if (isErrorOnSync) {
                    Activity currentActivity = ViewController.getCurrentActivity();
                    if (currentActivity instanceof ActivityTasksNew || currentActivity instanceof ActivityTasksMD) {
                        new ActionVerifyIfThereAreDataToExtract(currentActivity).executeOnCurrentThread();
                    }
                }
            }

            @Override
            public String getDataOnlineQuery() {
                return null;
            }

            @Override
            public ActionBehavior getActionBehavior() {
                return null;
            }
        }).sync();
    }

    public void onDestroyService() {
        // The timer is cancelled first so no new tick starts once the lock is gone. The release
        // balances the single acquire in startTimer.
        timer.cancel();
        receiveBackgroundDataBackgroundSyncWakeLock.release();
    }

}
