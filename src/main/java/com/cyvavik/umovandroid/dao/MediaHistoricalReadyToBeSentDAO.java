/*
 * Maps MediaHistorical objects to rows of MEDIAHISTORICALREADYTOBESENT and finds which of those
 * rows may go out. Its columns differ from PHOTOHISTORICAL: it keeps syncCounter and names the
 * identifier column mediaIdentifier, but stores no photo bytes or completed flag, so
 * readFromCursor leaves those model fields unset. retrieveRecordsThatCanBeSent and
 * getRecordsCountThatCanBeSent apply the same filter, one returning rows and the other their
 * count. Their two SQL strings must be kept identical for the count to match the rows.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.MediaHistorical;

public class MediaHistoricalReadyToBeSentDAO extends DAO<MediaHistorical> {

    public MediaHistoricalReadyToBeSentDAO(Context context){
        super("MEDIAHISTORICALREADYTOBESENT", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(MediaHistorical mediaHistorical , ContentValues values) {
        // The id is written even when it is 0.
        values.put("id", mediaHistorical.getId() );
        values.put("taskId", mediaHistorical.getTaskId() );
        values.put("activityId", mediaHistorical.getActivityId() );
        values.put("activityHistoricalId", mediaHistorical.getActivityHistoricalId() );
        values.put("syncCounter", mediaHistorical.getSyncCounter() );
        // The model identifier goes to mediaIdentifier, the column the send queries compare
        // against the other ready-to-be-sent tables.
        values.put("mediaIdentifier", mediaHistorical.getIdentifier());
        values.put("photoNumber", mediaHistorical.getMediaNumber() );
        values.put("imageByFieldImage", mediaHistorical.isMediaByMediaField());
        values.put("bytesSent", mediaHistorical.getBytesSent());
        values.put("lastPackageSent", mediaHistorical.getLastPackageSent());
        values.put("mediaType", mediaHistorical.getMediaType());
        values.put("fileNameWithPath", mediaHistorical.getFileNameWithPath());
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(MediaHistorical mediaHistorical){
        return new Criteria("id",mediaHistorical.getId());
    }

    @Override
    protected MediaHistorical readFromCursor(Cursor c) {
        MediaHistorical mediaHistorical = new MediaHistorical();
        mediaHistorical.setId( c.getLong(c.getColumnIndex("id")) );
        mediaHistorical.setTaskId( c.getLong(c.getColumnIndex("taskId")) );
        mediaHistorical.setActivityId( c.getLong(c.getColumnIndex("activityId")) );
        mediaHistorical.setActivityHistoricalId( c.getLong(c.getColumnIndex("activityHistoricalId")) );
        mediaHistorical.setSyncCounter( c.getLong(c.getColumnIndex("syncCounter")) );
        mediaHistorical.setIdentifier(c.getString(c.getColumnIndex("mediaIdentifier")));
        mediaHistorical.setMediaNumber( c.getInt(c.getColumnIndex("photoNumber")) );
        mediaHistorical.setMediaByMediaField( c.getInt(c.getColumnIndex("imageByFieldImage")) == 1 );
        mediaHistorical.setBytesSent( c.getInt(c.getColumnIndex("bytesSent")) );
        mediaHistorical.setLastPackageSent( c.getInt(c.getColumnIndex("lastPackageSent")) );
        mediaHistorical.setMediaType( c.getInt(c.getColumnIndex("mediaType")) );
        mediaHistorical.setFileNameWithPath( c.getString(c.getColumnIndex("fileNameWithPath"))  );

        return mediaHistorical;
    }



    /**
     * Returns true when at least one row has the given activityHistoricalId, taking the number
     * from the inherited getRecordsCount.
     */
    public boolean thereAreMediaHistoricalsReadyToBeSentByActivityHistorical(long activityHistoricalId){
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId);
        int count = this.getRecordsCount(criteria);
        return count > 0 ;
    }

    /**
     * Selects rows whose mediaIdentifier appears neither in
     * FIELDHISTORICALREADYTOBESENT.mediaIdentifier nor in
     * ACTIVITYHISTORICALREADYTOBESENT.photoIdentifier. For example, a row with identifier X is
     * skipped while an activity row with photoIdentifier X exists, and it is selected once no such
     * row remains in either table.
     */
    public DataResult<MediaHistorical> retrieveRecordsThatCanBeSent(){
        StringBuilder queryBySQL = new StringBuilder();
        queryBySQL.append("select * from MEDIAHISTORICALREADYTOBESENT as MH ");
        queryBySQL.append("where ");
        queryBySQL.append("not exists (select 1 from FIELDHISTORICALREADYTOBESENT as FH where MH.mediaIdentifier = FH.mediaIdentifier) ");
        queryBySQL.append("and ");
        queryBySQL.append("not exists (select 1 from ACTIVITYHISTORICALREADYTOBESENT as AH where MH.mediaIdentifier = AH.photoIdentifier)");

        return doQueryBySQL(queryBySQL.toString());
    }


    /**
     * Counts rows with the same two NOT EXISTS conditions as retrieveRecordsThatCanBeSent, through
     * getRecordsCountBySQL.
     */
    public int getRecordsCountThatCanBeSent(){
        StringBuilder queryBySQL = new StringBuilder();
        queryBySQL.append("select count(*) from MEDIAHISTORICALREADYTOBESENT as MH ");
        queryBySQL.append("where ");
        queryBySQL.append("not exists (select 1 from FIELDHISTORICALREADYTOBESENT as FH where MH.mediaIdentifier = FH.mediaIdentifier) ");
        queryBySQL.append("and ");
        queryBySQL.append("not exists (select 1 from ACTIVITYHISTORICALREADYTOBESENT as AH where MH.mediaIdentifier = AH.photoIdentifier)");

        return getRecordsCountBySQL(queryBySQL.toString());
    }



    /**
     * Uses the same four conditions as the PHOTOHISTORICAL audio lookup, except that the
     * identifier is matched on mediaIdentifier, and returns only the first row of the result.
     */
    public MediaHistorical retrieveAudioFromActivityTaskByActivityHistorical(ActivityHistorical activityHistorical){
        Criteria criteria = new Criteria("activityHistoricalId", activityHistorical.getId());
        criteria.and("imageByFieldImage", false);
        criteria.and("mediaIdentifier", activityHistorical.getIdentifier());
        criteria.and("mediaType", 1);
        return retrieve(criteria).getFirstElementFromQueryResult();
    }




}
