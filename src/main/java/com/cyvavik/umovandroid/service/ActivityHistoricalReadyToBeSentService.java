/*
 * Copies a finished ActivityHistorical into ready-to-be-sent storage, together with its field and
 * media historicals, then answers queries about what is waiting and deletes records that were sent
 * or moved. moveDataHistoricalsToReadyToBeSentAndCompleteOthersHistoricalsTypes stamps the sync
 * counter and finish time, copies the activity, copies its field and media records with that
 * counter, closes geopositions, adds an info historical, and then checks that the copies exist.
 * deleteMovedHistoricals removes the originals from the regular tables afterwards.
 * moveHistoricalsFromOldCompletedStructureToReadyToBeSentStructure runs the copy and delete for
 * every completed historical inside one database transaction.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ActivityHistoricalReadyToBeSentDAO;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.MediaHistorical;

import java.util.Calendar;
import java.util.List;

public class ActivityHistoricalReadyToBeSentService extends CrudService<ActivityHistorical> {

    /**
     * Typed handle on the DAO given to super, used for its ready-to-be-sent queries.
     */
    private ActivityHistoricalReadyToBeSentDAO readyToBeSentDao;
    /**
     * Kept for the troubles log service in deleteMovedHistoricals; the other helper services are
     * built from getContext().
     */
    private Context context;

    public ActivityHistoricalReadyToBeSentService(Context context) {
        super(new ActivityHistoricalReadyToBeSentDAO(context));

        this.context = context;

        readyToBeSentDao = (ActivityHistoricalReadyToBeSentDAO) getDAO();
    }

    public boolean thereAreActivityHistoricalsToBeSent() {
        return (readyToBeSentDao.getRecordsCount() > 0);
    }

    public DataResult<ActivityHistorical> retrieveHistoricalsReadyToBeSent() {
        return readyToBeSentDao.retrieveAll();
    }

    /**
     * Always passes true, so each activity record is deleted too and the caller gets a fixed
     * success result.
     */
    public DataResult<ActivityHistorical> deleteHistoricalsAndChildsByActivityHistoricals(List<ActivityHistorical> activityHistoricals) {
        return deleteHistoricalsAndChildren(activityHistoricals, true);
    }

    /**
     * For each historical, deletes its ready-to-be-sent field historicals and its info historicals
     * by id. When removePersistentChilds is true, the activity record is also deleted, and the
     * method returns success (true, null, null) whatever each delete did. When it is false,
     * activity records stay and the DAO's deleteBackgroundHistoricals result is returned instead.
     * With an empty list, true returns success after doing nothing, while false still runs
     * deleteBackgroundHistoricals. No transaction is opened here.
     */
    protected DataResult<ActivityHistorical> deleteHistoricalsAndChildren(List<ActivityHistorical> activityHistoricals, boolean  removePersistentChilds) {
        FieldHistoricalReadyToBeSentService fieldHistoricalReadyToBeSentService = new FieldHistoricalReadyToBeSentService(getContext());
        InfoHistoricalService infoHistoricalService = new InfoHistoricalService(getContext());

        for (ActivityHistorical activityHistorical : activityHistoricals) {
            fieldHistoricalReadyToBeSentService.deleteByActivityHistorical(activityHistorical.getId());
            infoHistoricalService.deleteByActivityHistoricalId(activityHistorical.getId());

            if (removePersistentChilds) {
                delete(activityHistorical);
            }
        }

        if (removePersistentChilds) {
            return new DataResult<ActivityHistorical>(true, null, null);
        }
        else {
            return readyToBeSentDao.deleteBackgroundHistoricals();
        }
    }

    public boolean thereIsActivityHistoricalReadyToBeSent(long id) {
        return readyToBeSentDao.thereIsActivityHistoricalReadyToBeSent(id);
    }

    /**
     * True when the DAO reports at least one historical still waiting for a mandatory sync.
     */
    public boolean thereAreHistoricalsWaitingForMandatorySync() {
        int count = readyToBeSentDao.getHistoricalsWaitingForMandatorySyncCount();
        return count > 0;
    }

    public boolean thereAreHistoricalsReadyToBeSentByTaskId(long id) {
        return readyToBeSentDao.thereAreHistoricalsReadyToBeSentByTaskId(id);
    }

    /**
     * Only changes the object in memory; the caller must persist it afterwards. The sync counter
     * comes from the SyncCounterAndVerbasService singleton, and the finish time is now, in the
     * internal date format.
     */
    private void setSyncCounterAndDateAndTimeFinish(ActivityHistorical activityHistorical) {
        SyncCounterAndVerbasService syncCounterAndVerbasService = SyncCounterAndVerbasService.getInstance(getContext());

        long syncCounter = syncCounterAndVerbasService.getSyncCounter();

        DateFormatter dateFormatter = new DateFormatter();
        String dateTimeFinish = dateFormatter.convertDateAndTimeToStringInternalFormat(Calendar.getInstance().getTime());

        activityHistorical.setSyncCounter(syncCounter);
        activityHistorical.setDateAndTimeFinish(dateTimeFinish);
    }

    /**
     * Returns true only when the activity copy and its field historicals are found in
     * ready-to-be-sent storage, plus its media historicals when any existed. The originals are not
     * removed here.
     */
    public boolean moveDataHistoricalsToReadyToBeSentAndCompleteOthersHistoricalsTypes(ActivityHistorical activityHistorical) {
        FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getContext());
        FieldHistoricalReadyToBeSentService fieldHistoricalReadyToBeSentService = new FieldHistoricalReadyToBeSentService(getContext());
        MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(getContext());

        MediaHistoricalReadyToBeSentService mediaHistoricalReadyToBeSentService
                = new MediaHistoricalReadyToBeSentService(getContext());

        GeoPositionHistoricalService geoPositionHistoricalService = new GeoPositionHistoricalService(getContext());
        InfoHistoricalService infoHistoricalService = new InfoHistoricalService(getContext());


        // Must run before create so the copy carries the stamps, and before the loops below, which
        // copy activityHistorical.getSyncCounter() onto every child.
        setSyncCounterAndDateAndTimeFinish(activityHistorical);


        // The checks at the end look this copy up by activityHistorical.getId().
        create(activityHistorical, false);

        // Each field historical is read from the regular store, given the activity's sync counter
        // and created in the ready-to-be-sent store.
        List<FieldHistorical> fieldHistoricals = fieldHistoricalService.retrieveByActivityHistorical(activityHistorical.getId()).getQueryResult();
        for (FieldHistorical fieldHistorical : fieldHistoricals) {
            fieldHistorical.setSyncCounter(activityHistorical.getSyncCounter());
            fieldHistoricalReadyToBeSentService.create(fieldHistorical);
        }

        List<MediaHistorical> mediaHistoricals = mediaHistoricalService.retrieveByActivityHistorical(activityHistorical.getId()).getQueryResult();
        for (MediaHistorical mediaHistorical : mediaHistoricals) {
            mediaHistorical.setSyncCounter(activityHistorical.getSyncCounter());
            mediaHistoricalReadyToBeSentService.create(mediaHistorical);
        }


        // Geopositions are matched by the activity's identifier string, not by its id.
        geoPositionHistoricalService.updateToActivityCompleteByIdentifier(activityHistorical.getIdentifier(), true);
        infoHistoricalService.createInfoHistoricalWhenFinishActivity(activityHistorical.getId());


        boolean ok = thereIsActivityHistoricalReadyToBeSent(activityHistorical.getId());

        // Unlike media, this check runs even when no field historicals were copied, so an activity
        // with none gets false if the service reports none.
        boolean thereAreFieldHistoricals
                = fieldHistoricalReadyToBeSentService.thereAreFieldHistoricalsReadyToBeSent(activityHistorical.getId());

        // Defaults to true so an activity with no media passes; the media lookup runs only when
        // media were copied. Example: 3 fields and 0 media gives ok && thereAreFieldHistoricals.
        boolean thereAreMediaHistoricals = true;
        if (!mediaHistoricals.isEmpty()) {
            thereAreMediaHistoricals = mediaHistoricalReadyToBeSentService.thereAreMediaHistoricalsReadyToBeSentByActivityHistorical(activityHistorical.getId());
        }

        if (ok && thereAreFieldHistoricals && thereAreMediaHistoricals) {
            return true;
        }

        return false;
    }

    public DataResult<ActivityHistorical> deleteSentHistoricals(List<Long> successActivityHistoricalIds) {
        return readyToBeSentDao.deleteSentHistoricals(successActivityHistoricalIds);
    }

    /**
     * Removes the regular-store originals once their copies exist. Field historicals are deleted
     * without firing the deletion listener, and media records without removing their files from
     * storage. Then the activity is deleted through ActivityHistoricalService, and the
     * ready-to-be-sent copy is read back and handed to the troubles log with the audio message.
     */
    public void deleteMovedHistoricals(ActivityHistorical activityHistorical) {
        FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getContext());
        fieldHistoricalService.deleteByActivityHistoricalWithoutTriggerDeletionListener(activityHistorical.getId());


        MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(getContext());
        mediaHistoricalService.deleteByActivityHistoricalWithoutRemoveMediaFilesOnStorage(activityHistorical.getId());

        ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());
        activityHistoricalService.delete(activityHistorical);

        // retrieveById goes through this service's ready-to-be-sent DAO, so it finds the copy even
        // though the regular record was just deleted.
        ActivityHistorical retrieveActivityHistorical = retrieveById(activityHistorical.getId());


        UMovTroublesOnExecutionLogService troublesOnExecutionLogService = new UMovTroublesOnExecutionLogService(context);

        troublesOnExecutionLogService.saveLogWhenAudioFileOnActivityTaskDoesntExistsOnActivityHistorical(retrieveActivityHistorical, "Audio Error: Audio file does not exists after to finalize execution");
    }

    /**
     * Unlike the finish path, this migration sets no sync counter or finish time, touches no geo
     * or info historicals, and checks nothing afterwards.
     */
    public void moveHistoricalsFromOldCompletedStructureToReadyToBeSentStructure() {
        // One transaction covers every historical. If an exception is thrown,
        // setTransactionSuccessful is skipped, and the finally block still ends the transaction.
        DataBaseManager.getInstance(getContext()).beginDatabaseTransaction();

        try {
            ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());
            FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getContext());

            FieldHistoricalReadyToBeSentService fieldHistoricalReadyToBeSentService = new FieldHistoricalReadyToBeSentService(getContext());
            MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(getContext());
            MediaHistoricalReadyToBeSentService mediaHistoricalReadyToBeSentService = new MediaHistoricalReadyToBeSentService(getContext());

            List<ActivityHistorical> activityHistoricals = activityHistoricalService.retrieveCompletedHistoricals().getQueryResult();

            for (ActivityHistorical activityHistorical : activityHistoricals) {

                create(activityHistorical, false);

                List<FieldHistorical> fieldHistoricals = fieldHistoricalService.retrieveByActivityHistorical(activityHistorical.getId()).getQueryResult();
                for (FieldHistorical fieldHistorical : fieldHistoricals) {

                    fieldHistoricalReadyToBeSentService.create(fieldHistorical);
                }

                List<MediaHistorical> mediaHistoricals = mediaHistoricalService.retrieveByActivityHistorical(activityHistorical.getId()).getQueryResult();
                for (MediaHistorical mediaHistorical : mediaHistoricals) {

                    mediaHistoricalReadyToBeSentService.create(mediaHistorical);
                }

                // Deletes the originals and writes the log entry for each historical as soon as
                // its children are copied.
                deleteMovedHistoricals(activityHistorical);

            }

            DataBaseManager.getInstance(getContext()).setTransactionSuccessful();
        }
        finally {
            DataBaseManager.getInstance(getContext()).endDataBaseTransaction();
        }
    }

    public DataResult<ActivityHistorical> retrieveByTaskId(long taskId) {
        return readyToBeSentDao.retrieveByTaskId(taskId);
    }

}
