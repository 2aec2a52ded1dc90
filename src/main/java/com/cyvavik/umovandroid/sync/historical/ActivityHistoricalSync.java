/*
 * Serializes the activity historicals that are ready to be sent into HISTORICOPESQUISA records
 * appended to the shared sync buffer. It also remembers each one's id so the caller can delete
 * those rows after sending. generateRecordsData walks the service's query result in order, writes
 * one record per historical, then records its id.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.UMovTroublesOnExecutionLogService;

import java.util.ArrayList;
import java.util.List;

public class ActivityHistoricalSync extends EntityHistoricalDataGenerator {

    private ActivityHistoricalReadyToBeSentService activityHistoricalService;
    /**
     * Filled during generateRecordsData; empty until that runs.
     */
    private List<Long> activityHistoricalIdsToBeDeleted;
    private UMovTroublesOnExecutionLogService troublesLogService;

    public ActivityHistoricalSync(StringBuilder syncData, Context ctx) {
        super("HISTORICOPESQUISA", syncData);
        activityHistoricalService = new ActivityHistoricalReadyToBeSentService(ctx);
        activityHistoricalIdsToBeDeleted = new ArrayList<>();
        troublesLogService = new UMovTroublesOnExecutionLogService(ctx);
    }

    @Override
    public void generateRecordsData() {

        for(ActivityHistorical activityHistorical: activityHistoricalService.retrieveHistoricalsReadyToBeSent().getQueryResult()) {

            addActivityHistoricalToRecords(activityHistorical);

            activityHistoricalIdsToBeDeleted.add(activityHistorical.getId());
        }
    }

    public void addActivityHistoricalToRecords(ActivityHistorical activityHistorical) {

        // Field order is the wire layout: the start and finish times appear twice, followed by two
        // empty fields, and booleans are sent as 1 or 0.
        HistoricalRecord record = new HistoricalRecord();
        record.addField(activityHistorical.getId());
        record.addField(activityHistorical.getTaskId());
        record.addField(activityHistorical.getActivityId());
        record.addField(activityHistorical.getDateAndTimeStart());
        record.addField(activityHistorical.getDateAndTimeFinish());
        // Only the identifier goes through protocol escaping and URL encoding; the other fields
        // are appended as they are.
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(activityHistorical.getIdentifier());
        record.addField(activityHistorical.getDateAndTimeStart());
        record.addField(activityHistorical.getDateAndTimeFinish());
        record.addField("");
        record.addField("");
        record.addField(activityHistorical.isChangeStatusToReturnedFromField() ? 1 : 0);
        record.addField(activityHistorical.isTaskUsingInternalId() ? 1 : 0);
        record.addField(activityHistorical.getSyncCounter());
        record.addField(activityHistorical.isRequestHistoricalApproval() ? 1 : 0);

        // Hands the historical to the troubles log service, whose method is named for a missing
        // activity-task audio file; the record is added regardless of that check.
        troublesLogService.saveLogWhenAudioFileOnActivityTaskDoesntExistsOnActivityHistorical(activityHistorical, "Audio Error: Audio file does not exists on data generation");

        addRecord(record);
    }

    public List<Long> getActivityHistoricalsIdsToBeDeletedAfterSent() {
        return activityHistoricalIdsToBeDeleted;
    }


}
