/*
 * Assembles the text payload of a sync by running the entity generators in a fixed order over one
 * shared buffer, and later deletes or marks the historicals that were included. The clear methods
 * use the id lists filled during generation, so they rely on the matching generate call having run
 * first on the same instance. Conference data has its own generate and clear pair.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.sync.SyncOptions;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.ConfirmReadMessageService;
import com.cyvavik.umovandroid.service.DuplicatedTaskHistoricalService;
import com.cyvavik.umovandroid.service.FieldHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.InfoHistoricalService;
import com.cyvavik.umovandroid.service.LocationDataHistoricalService;
import com.cyvavik.umovandroid.service.LocationQueryForNewTaskService;
import com.cyvavik.umovandroid.service.MessageHistoricalService;
import com.cyvavik.umovandroid.service.NewTaskConfirmationService;
import com.cyvavik.umovandroid.service.TaskConferenceService;
import com.cyvavik.umovandroid.service.TaskExecutionHistoricalService;
import com.cyvavik.umovandroid.service.UMovTroublesOnExecutionLogService;

import java.util.List;

public class HistoricalManager {

    private Context context;

    /**
     * Ids of the rows included by the last generateData call; null until that call reaches the
     * matching generator.
     */
    private List<Long> fieldHistoricalIds;
    private List<Long> activityHistoricalIds;
    private List<Long> taskExecutionHistoricalIds;
    private List<Long> duplicatedTaskHistoricalIds;
    private List<Long> locationDataHistoricalIds;
    private List<Long> infoHistoricalIds;
    private List<Long> confirmReadMessageIds;
    private List<Long> messageHistoricalIds;

    public HistoricalManager(Context context) {
        this.context = context;
    }

    /**
     * Lighter payload with only the header, the PDA activities-task entity and the info
     * historicals, and no transaction or error handling, so exceptions reach the caller.
     */
    public String generateBasicDataForBackgroundSyncOnlyReceiveData(SyncHeader syncHeader) {

        StringBuilder syncData = new StringBuilder();

        generateSyncHeaderData(syncData, syncHeader);
        generatePDAActivitiesTaskData(syncData);
        generateInfoHistoricalData(syncData);

        return syncData.toString();
    }

    private void generateSyncHeaderData(StringBuilder syncData, SyncHeader syncHeader) {
        SyncHeaderSync syncHeaderSync = new SyncHeaderSync(syncData, syncHeader);
        syncHeaderSync.generateEntityData();
    }

    private void generateInfoHistoricalData(StringBuilder syncData) {
        InfoHistoricalSync infoHistoricalSync = new InfoHistoricalSync(syncData, context);
        infoHistoricalSync.generateEntityData();

        // Both generate paths set this, so the last one run decides which info historicals are
        // deleted.
        infoHistoricalIds = infoHistoricalSync.getInfoHistoricalsIdsToBeDeletedAfterSent();
    }

    private void generatePDAActivitiesTaskData(StringBuilder syncData) {
        PDAActivitiesTaskSync pdaActivitiesSync = new PDAActivitiesTaskSync(syncData, context);
        pdaActivitiesSync.generateEntityData();
    }

    // stat 23: background sync that only sends data
    private boolean isBackgroundSyncOnlySendDataStat(SyncHeader syncHeader) {
        return syncHeader.getStat() == 23;
    }

    public String generateData(SyncHeader syncHeader, SyncOptions syncOptions) {

        StringBuilder syncData = new StringBuilder();

        boolean isBackgroundSyncOnlySendDataStat = isBackgroundSyncOnlySendDataStat(syncHeader);

        // A database transaction is opened only for stat 23; for any other stat dbManager stays
        // null, and the same flag skips both the begin and the end call.
        DataBaseManager dbManager = null;

        if (isBackgroundSyncOnlySendDataStat)
            dbManager = DataBaseManager.getInstance(context);

        try {

            if (isBackgroundSyncOnlySendDataStat)
                dbManager.beginDatabaseTransaction();

            // Generators append in call order, so this sequence is the entity order of the
            // payload, header first.
            generateSyncHeaderData(syncData, syncHeader);

            FieldHistoricalSync fieldHistoricalSync = new FieldHistoricalSync(syncData, context);
            fieldHistoricalSync.generateEntityData();
            fieldHistoricalIds = fieldHistoricalSync.getFieldHistoricalsIdsToBeDeletedAfterSent();

            ActivityHistoricalSync activityHistoricalSync = new ActivityHistoricalSync(syncData, context);
            activityHistoricalSync.generateEntityData();
            activityHistoricalIds = activityHistoricalSync.getActivityHistoricalsIdsToBeDeletedAfterSent();

            TaskExecutionHistoricalSync taskExecutionHistoricalSync = new TaskExecutionHistoricalSync(syncData, context);
            taskExecutionHistoricalSync.generateEntityData();
            taskExecutionHistoricalIds = taskExecutionHistoricalSync.getTaskExecutionHistoricalsIdsToBeDeletedAfterSent();

            DuplicatedTaskHistoricalSync duplicatedTaskHistoricalSync = new DuplicatedTaskHistoricalSync(syncData, context);
            duplicatedTaskHistoricalSync.generateEntityData();
            duplicatedTaskHistoricalIds = duplicatedTaskHistoricalSync.getDuplicatedTaskHistoricalsIdsToBeDeletedAfterSent();

            LocationDataHistoricalSync locationDataHistoricalSync = new LocationDataHistoricalSync(syncData, context);
            locationDataHistoricalSync.generateEntityData();
            locationDataHistoricalIds = locationDataHistoricalSync.getLocationDataHistoricalsIdsToBeDeletedAfterSent();

            generateInfoHistoricalData(syncData);

            ConfirmReadMessageSync confirmReadMessageSync = new ConfirmReadMessageSync(syncData, context);
            confirmReadMessageSync.generateEntityData();
            confirmReadMessageIds = confirmReadMessageSync.getConfirmReadMessageIdsToBeDeletedAfterSent();

            MessageHistoricalSync messageHistoricalSync = new MessageHistoricalSync(syncData, context);
            messageHistoricalSync.generateEntityData();
            messageHistoricalIds = messageHistoricalSync.getMessageHistoricalsIdsToBeDeletedAfterSent();

            generatePDAActivitiesTaskData(syncData);

            // These generators keep no ids; of them, only the new-task confirmation is reset, in
            // clearHistoricalData.
            new NewTaskConfirmationSync(syncData, context).generateEntityData();
            new ChangePasswordHistoricalSync(syncData, context).generateEntityData();
            new InfoSync(syncData, context).generateEntityData();

            // The route entity is added only when options are present and the route id is
            // positive.
            if (syncOptions != null && syncOptions.getRouteId() > 0)
                new GuideSync(syncData, syncOptions).generateEntityData();

            // Stat 20 adds the location query for a new task and stat 22 adds settings; other
            // stats add neither.
            switch (syncHeader.getStat()) {

                case 20:
                    new LocationQueryForNewTaskSync(syncData).generateEntityData();
                    break;
                case 22:
                    new SettingsSync(syncData, context).generateEntityData();
                    break;
            }

            UMovTroublesOnExecutionLogService troublesLogService = new UMovTroublesOnExecutionLogService(context);
            if (troublesLogService.logFileExists())
                new UMovTroublesOnExecutionLogSync(syncData, troublesLogService).generateEntityData();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure discards everything generated so far and returns a single ERROR entity
            // carrying the exception text, e.g. ERROR=0|java.lang.NullPointerException^*; id lists
            // set before the failure are kept.
            syncData = new StringBuilder("ERROR=0|").append(e.toString()).append("^*");
        } finally {

            // The transaction opened for stat 23 is ended whether or not generation failed.
            if (isBackgroundSyncOnlySendDataStat)
                dbManager.endDataBaseTransaction();
        }

        return syncData.toString();
    }

    /**
     * Builds a separate payload holding only the task conference entity; it shares no buffer or
     * ids with generateData.
     */
    public String generateConferenceData() {
        StringBuilder syncData = new StringBuilder();
        new TaskConferenceSync(syncData, context).generateEntityData();

        return syncData.toString();
    }

    /**
     * Uses the ids captured by generateData: each service receives its list, message historicals
     * are marked as sent rather than deleted, and the troubles log file is removed.
     */
    public void clearHistoricalData() {
        new NewTaskConfirmationService(context).setNewTaskConfirmation(null);
        new LocationQueryForNewTaskService().setLocationQueryForNewTask(null);
        new FieldHistoricalReadyToBeSentService(context).deleteSentHistoricals(fieldHistoricalIds);
        new ActivityHistoricalReadyToBeSentService(context).deleteSentHistoricals(activityHistoricalIds);
        new LocationDataHistoricalService(context).deleteSentHistoricals(locationDataHistoricalIds);
        // Task execution historicals go through deleteSentAndCompletedHistoricals, the only call
        // here named for completed rows as well.
        new TaskExecutionHistoricalService(context).deleteSentAndCompletedHistoricals(taskExecutionHistoricalIds);
        new DuplicatedTaskHistoricalService(context).deleteSentHistoricals(duplicatedTaskHistoricalIds);
        new InfoHistoricalService(context).deleteSentHistoricals(infoHistoricalIds);
        new ConfirmReadMessageService(context).deleteSentHistoricals(confirmReadMessageIds);
        new MessageHistoricalService(context).updateMessageHistoricalToAlreadySend(messageHistoricalIds);
        new UMovTroublesOnExecutionLogService(context).deleteLogFile();
    }

    /**
     * Counterpart of generateBasicDataForBackgroundSyncOnlyReceiveData, whose only id-tracked
     * entity is the info historicals, so only those are deleted.
     */
    public void clearHistoricalsForBackgroundSyncOnlyReceiveData() {

        new InfoHistoricalService(context).deleteSentHistoricals(infoHistoricalIds);
    }

    /**
     * Deletes all task conference rows through the service instead of a tracked id list.
     */
    public void clearHistoricalTaskConference() {
        new TaskConferenceService(context).deleteAll();
    }
}
