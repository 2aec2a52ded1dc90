/*
 * Runs sync automatically on a java.util.Timer. A singleton owns the Timer, and start schedules a
 * fresh AutomaticSync task on it. Each tick checks that no sync is running and that both the
 * current screen and the agent allow it, then posts an ActionAutomaticSync to the current
 * activity's handler. stop cancels the timer, releaseInstance stops and drops the singleton, and
 * resetAutomaticSync rebuilds it from system parameters. verifySyncNow lets the foreground start a
 * sync at once, halting the timer first.
 */
package com.cyvavik.umovandroid.sync;

import android.app.Activity;
import android.content.Context;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.ActionAutomaticSync;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.SyncService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.ActivityActivitiesNew;
import com.cyvavik.umovandroid.view.ActivityListMessages;
import com.cyvavik.umovandroid.view.ActivityTaskNew;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;
import com.cyvavik.umovandroid.view.lib.ViewController;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

import java.util.Timer;
import java.util.TimerTask;

public class AutomaticSync extends TimerTask {
    /**
     * Created lazily by getInstance and cleared by releaseInstance; the timer field that start and
     * stop manage belongs to this instance.
     */
    private static AutomaticSync instance;
    private Timer timer;

    private AutomaticSync() {
        super();
    }

    public static AutomaticSync getInstance() {
        if (instance == null) {
            instance = new AutomaticSync();
        }
        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    @Override
    public void run() {
        boolean synchronizing = SyncController.isSynchronizing();
        boolean synchronize = canSynchronizeAutomatically(ViewController.getCurrentActivity());
        if (mustSynchronize(synchronizing, synchronize)) {
            doAutomaticSync();
        }
    }

    public void start(int PERIOD_MINUTES) {
        stop();
        // A zero or negative period turns automatic sync off: the old timer is already cancelled,
        // so nothing stays scheduled.
        if (PERIOD_MINUTES <= 0) {
            return;
        }
        // SyncService turns minutes into the period that Timer reads as milliseconds, used both as
        // the first delay and as the repeat interval.
        long period = new SyncService().getPeriod(PERIOD_MINUTES);
        timer = new Timer();
        // A new task is scheduled each time because a TimerTask can be scheduled only once; the
        // singleton just holds the timer.
        timer.schedule(new AutomaticSync(), period, period);
    }

    public void stop() {
        if (timer != null) {
            // Timer.cancel drops every pending run, though a run that is already executing
            // finishes.
            timer.cancel();
            timer = null;
        }
    }

    private void doAutomaticSync() {
        doAutomaticSync(ViewController.getCurrentActivity());
    }

    public void verifySyncNow(Activity currentActivity) {
        SyncService syncService = new SyncService();
        if (syncService.mustDoForegroundAutomaticSync(currentActivity)) {
            // The timer is stopped so it cannot fire during this sync, and nothing here restarts
            // it.
            stop();
            doAutomaticSync(currentActivity);
        }
    }

    private void doAutomaticSync(final Activity tempCurrentActivity) {
        ((TTActivityBase)tempCurrentActivity).getHandler().post(new Runnable() {
            @Override
            public void run() {
                UMovApplication application = (UMovApplication)tempCurrentActivity.getApplication();
                // The flags come from the screen: task lists return to the list afterwards, and
                // the single task and activities screens do not send data.
                ActionAutomaticSync actionAutomaticSync = new ActionAutomaticSync(tempCurrentActivity, backToTasksList(tempCurrentActivity), syncMustSendData(tempCurrentActivity), application.isAppInForeground());
                actionAutomaticSync.executeSafety();

            }
        });
    }

    protected boolean canSynchronizeAutomatically(Activity currentActivity) {
        // Only task lists, a single task, the activities screen and the message list allow
        // automatic sync; the agent and system parameters must also allow it.
        boolean screenAllowed = currentActivity instanceof ActivityTasksNew || currentActivity instanceof ActivityTasksMD
                || currentActivity instanceof ActivityTaskNew || currentActivity instanceof ActivityActivitiesNew
                || currentActivity instanceof ActivityListMessages;

        AgentService agentService = new AgentService(ViewController.getCurrentActivity());
        SystemParametersService systemParametersService = new SystemParametersService(ViewController.getCurrentActivity());
        return screenAllowed && agentService.agentCanDoAutomaticSync(systemParametersService.getSystemParameters());

    }

    protected boolean syncMustSendData(Activity currentActivity) {
        // For example, on ActivityTaskNew this gives false, so the sync does not send data; on
        // ActivityTasksMD it gives true.
        return !(currentActivity instanceof ActivityTaskNew || currentActivity instanceof ActivityActivitiesNew);
    }

    protected boolean backToTasksList(Activity currentActivity) {
        return currentActivity instanceof ActivityTasksNew || currentActivity instanceof ActivityTasksMD ;
    }

    public void resetAutomaticSync(Context context) {
        // Releasing first cancels the old timer, so two timers never tick at once. The rebuilt
        // singleton, not this instance, gets the new timer.
        AutomaticSync.releaseInstance();
        SystemParametersService systemParametersService = new SystemParametersService(context);
        SystemParameters sp = systemParametersService.getSystemParameters();
        // The timer is started only when background send-and-receive is off; otherwise no timer is
        // left after the release.
        if (!sp.isSendAndReceiveDataInBackground()) {
            AutomaticSync.getInstance().start(sp.getAutomaticSyncPeriod());
        }
    }

    protected boolean mustSynchronize(boolean synchronizing, boolean canSynchronize) {
        // For example, with no sync running and the screen allowed this gives true; if a sync is
        // already running it gives false.
        return !synchronizing && canSynchronize;
    }
}
