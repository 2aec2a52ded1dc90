/*
 * Every minute, when AgentService allows automatic sync, checks for pending outgoing records and
 * sends them. Pending activity historicals or task conferences trigger a BackgroundSyncController
 * sync with no listener. Ready media are handed to MediaSyncController for asynchronous sending
 * only when neither of those is pending. startTimer must run before onDestroyService, which
 * cancels the timer that startTimer created. Unlike ReceiveBackgroundData, no wake lock is taken
 * here.
 */
package com.cyvavik.umovandroid.androidservice.backgroundsyncdata;

import android.content.Context;

import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.SyncHeaderService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskConferenceService;
import com.cyvavik.umovandroid.sync.BackgroundSyncController;
import com.cyvavik.umovandroid.sync.MediaSyncController;

import java.util.Timer;
import java.util.TimerTask;

public class SendBackgroundData {

    private static final int ONE_MINUTE = 1000 * 60;

    private Context context;
    private Timer timer;
    private ActivityHistoricalReadyToBeSentService activityHistoricalReadyToBeSentService;
    private SyncHeaderService syncHeaderService;
    private TaskConferenceService taskConferenceService;
    private MediaHistoricalReadyToBeSentService mediaHistoricalReadyToBeSentService;
    private SystemParametersService systemParametersService;

    private AgentService agentService;

    public SendBackgroundData(Context context) {
        this.context = context;
        activityHistoricalReadyToBeSentService = new ActivityHistoricalReadyToBeSentService(context);
        syncHeaderService = new SyncHeaderService(context);
        taskConferenceService = new TaskConferenceService(context);
        mediaHistoricalReadyToBeSentService = new MediaHistoricalReadyToBeSentService(context);
        systemParametersService = new SystemParametersService(context);

        agentService = new AgentService(context);
    }

    public void startTimer() {
        timer = new Timer();

        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                if (agentService.agentCanDoAutomaticSync(systemParametersService.getSystemParameters())) {
                    sendHistoricals();
                }
            }
        };

        // The one-minute period is fixed and does not follow the automatic sync period that
        // ReceiveBackgroundData uses.
        timer.schedule(doAsynchronousTask, ONE_MINUTE, ONE_MINUTE);
    }

    private void sendHistoricals() {
        // Both counts are taken before branching, so a tick with either kind pending runs a single
        // sync.
        boolean hasHistoricalsToSend = hasHistoricalsToSend();
        boolean hasTaskConference = hasTaskConference();

        if (hasHistoricalsToSend || hasTaskConference) {
            SyncHeader syncHeader = syncHeaderService.createHeader(23,
                    false);
            new BackgroundSyncController(context, syncHeader, null).sync();
        } else if (hasMediaReadyToSent()) {
            MediaSyncController.getInstance(context).sendMediasAsynchronously();
        }
    }

    private boolean hasMediaReadyToSent() {
        return mediaHistoricalReadyToBeSentService.getRecordsCountThatCanBeSent() > 0;
    }

    private boolean hasHistoricalsToSend() {
        return activityHistoricalReadyToBeSentService.getRecordsCount() > 0;
    }

    private boolean hasTaskConference() {
        return taskConferenceService.getRecordsCount() > 0;
    }

    public void onDestroyService() {
        timer.cancel();
    }

}
