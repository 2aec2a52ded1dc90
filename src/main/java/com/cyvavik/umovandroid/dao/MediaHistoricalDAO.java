/*
 * Maps MediaHistorical objects to and from rows of the PHOTOHISTORICAL table and adds queries for
 * that table. setContentValuesToCreateOrUpdate and readFromCursor are the write and read halves of
 * one column mapping, so a column added to one must be added to the other. The query methods build
 * Criteria and pass them to the inherited retrieve, update and delete, and a record is matched by
 * id by default. Audio and image rows share the table: the audio methods filter on mediaType 1 and
 * the activity task image lookup on mediaType 0.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.MediaHistorical;

public class MediaHistoricalDAO extends DAO<MediaHistorical> {

    public MediaHistoricalDAO(Context context){
        super("PHOTOHISTORICAL", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(MediaHistorical mediaHistorical , ContentValues values) {
        // An id of 0 is left out of the values, so the row's id is not taken from the model; any
        // non-zero id is written as it stands.
        if (mediaHistorical.getId() != 0){
            values.put("id", mediaHistorical.getId() );
        }
        values.put("taskId", mediaHistorical.getTaskId() );
        values.put("activityId", mediaHistorical.getActivityId() );
        // The model's old photo bytes go into the photo column and are read back with getBlob in
        // readFromCursor.
        values.put("photo", mediaHistorical.getOldPhoto() );
        values.put("photoIdentifier", mediaHistorical.getIdentifier());
        values.put("photoNumber", mediaHistorical.getMediaNumber() );
        values.put("activityHistoricalId", mediaHistorical.getActivityHistoricalId() );
        // Booleans are stored as flags, and readFromCursor turns them back into true only when the
        // column holds 1.
        values.put("imageByFieldImage", mediaHistorical.isMediaByMediaField());
        values.put("bytesSent", mediaHistorical.getBytesSent());
        values.put("lastPackageSent", mediaHistorical.getLastPackageSent());
        values.put("mediaType", mediaHistorical.getMediaType());
        values.put("fileNameWithPath", mediaHistorical.getFileNameWithPath());
        values.put("completed", mediaHistorical.isCompleted());
    }

    @Override
    protected String [] getOrderByCollumnNames() {
        // Column names returned for ordering results: photoNumber first, then id.
        String checkList [] = {"photoNumber", "id"};
        return checkList;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(MediaHistorical mediaHistorical){
        // The default match for an object is its id alone.
        return new Criteria("id",mediaHistorical.getId());
    }

    @Override
    protected MediaHistorical readFromCursor(Cursor c) {
        MediaHistorical mediaHistorical = new MediaHistorical();
        mediaHistorical.setId( c.getLong(c.getColumnIndex("id")) );
        mediaHistorical.setTaskId( c.getLong(c.getColumnIndex("taskId")) );
        mediaHistorical.setActivityId( c.getLong(c.getColumnIndex("activityId")) );
        mediaHistorical.setOldPhoto(c.getBlob(c.getColumnIndex("photo")));
        mediaHistorical.setIdentifier(c.getString(c.getColumnIndex("photoIdentifier")));
        mediaHistorical.setMediaNumber( c.getInt(c.getColumnIndex("photoNumber")) );
        mediaHistorical.setActivityHistoricalId( c.getLong(c.getColumnIndex("activityHistoricalId")) );
        // Any stored value other than 1 reads as false.
        mediaHistorical.setMediaByMediaField( c.getInt(c.getColumnIndex("imageByFieldImage")) == 1 );
        mediaHistorical.setBytesSent( c.getInt(c.getColumnIndex("bytesSent")) );
        mediaHistorical.setLastPackageSent( c.getInt(c.getColumnIndex("lastPackageSent")) );
        mediaHistorical.setMediaType( c.getInt(c.getColumnIndex("mediaType")) );
        mediaHistorical.setFileNameWithPath( c.getString(c.getColumnIndex("fileNameWithPath"))  );
        mediaHistorical.setCompleted(c.getInt(c.getColumnIndex("completed")) == 1);
        return mediaHistorical;
    }

    /**
     * Puts only taskId into the values, so every row holding taskIdWithUUID gets
     * taskIdWithCentralId and no other column is touched. For example, rows with taskId 5 become
     * rows with taskId 900 after a call with 5 and 900.
     */
    public DataResult<MediaHistorical> replaceTaskIdWithCentralId(long taskIdWithUUID, long taskIdWithCentralId){
        Criteria criteria = new Criteria("taskId", taskIdWithUUID);
        ContentValues values = new ContentValues();
        values.put("taskId", taskIdWithCentralId);
        return update(values, criteria);
    }

    /**
     * Narrows the rows by task and activity, then keeps only rows not flagged imageByFieldImage
     * that have mediaType 0.
     */
    public DataResult<MediaHistorical> retrieveActivityTaskImagesByTaskIdAndActivityTask(long taskId, long activityId){
        Criteria criteria = new Criteria("taskId", taskId);
        criteria.and(new Criteria("activityId", activityId));
        criteria.and(new Criteria("imageByFieldImage", false));
        criteria.and(new Criteria("mediaType", 0));
        return retrieve(criteria);
    }

    public DataResult<MediaHistorical> deleteByActivityHistoricalId(long activityHistoricalId ){
        Criteria criteria = new Criteria("activityHistoricalId",activityHistoricalId);
        return delete(criteria);
    }

    /**
     * Deletes the audio rows (mediaType 1) of the given activity historical that are not flagged
     * imageByFieldImage and whose photoIdentifier equals the activity historical's identifier.
     * retrieveAudioFromActivityTaskByActivityHistorical uses the same four conditions, so both
     * methods select the same rows.
     */
    public DataResult<MediaHistorical> deleteAudioByActivityTaskOnStartCancelOrSuspendActivityTask(ActivityHistorical activityHistorical){
        Criteria criteria = new Criteria("activityHistoricalId", activityHistorical.getId());
        criteria.and("imageByFieldImage", false);
        criteria.and("photoIdentifier", activityHistorical.getIdentifier());
        criteria.and("mediaType", 1);
        return delete(criteria);
    }

    public MediaHistorical retrieveAudioFromActivityTaskByActivityHistorical(ActivityHistorical activityHistorical){
        Criteria criteria = new Criteria("activityHistoricalId", activityHistorical.getId());
        criteria.and("imageByFieldImage", false);
        criteria.and("photoIdentifier", activityHistorical.getIdentifier());
        criteria.and("mediaType", 1);
        // Only the first matching row comes back, as chosen by getFirstElementFromQueryResult.
        return retrieve(criteria).getFirstElementFromQueryResult();
    }

    public DataResult<MediaHistorical> retrieveById(Long id){
        Criteria criteria = new Criteria("id", id);
        return retrieve(criteria);
    }

    public DataResult<MediaHistorical> retrieveByActivityHistorical(long id){
        Criteria criteria = new Criteria("activityHistoricalId", id);
        return retrieve(criteria);
    }

    /**
     * Não deleta as mídias do activity task no armazenamento
     */
    public boolean deleteByActivityHistoricalWithoutRemoveMediaFilesOnStorage(long activityTaskId){
        // Runs a raw SQL delete instead of the inherited delete, with the numeric id appended
        // directly into the statement. It returns only whether the query result is ok, not how
        // many rows were removed.
        String queryBySQL = "delete from PHOTOHISTORICAL " +
                "where activityHistoricalId = " + activityTaskId;
        return doQueryBySQL(queryBySQL).isOk();
    }

    public DataResult<MediaHistorical> retrieveCompleted(){
        // Selects the rows whose completed flag is set.
        Criteria criteria = new Criteria("completed", true);
        return retrieve(criteria);
    }

}
