/*
 * Persists links between a task and its activity tasks in the TASKACTIVITYTASKRELATIONSHIP table.
 * Each row carries executed, finalized, mandatory and keep-on-mobile flags. Entities are mapped to
 * columns for full writes and rebuilt from cursors. The targeted update methods write only the
 * flags they name. Lookups mix Criteria-based retrieve, update and delete calls from the base DAO
 * with hand-built SQL counts and queries that concatenate numeric ids into the statement text.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.TaskActivityTaskRelationship;

public class TaskActivityTaskRelationshipDAO extends DAO<TaskActivityTaskRelationship> {

   /**
    * SQLite matches table names case-insensitively, so the raw SQL below, which spells it
    * TaskActivityTaskRelationship, addresses this same table.
    */
   private static final String tableName = "TASKACTIVITYTASKRELATIONSHIP";

   public TaskActivityTaskRelationshipDAO(Context context) {
      super(tableName, context);
   }

   /**
    * Writes every persisted column, including both key ids, so a full create or update replaces
    * all four flags with the entity's values; SQLite stores the booleans as 1 or 0.
    */
   @Override protected void setContentValuesToCreateOrUpdate(TaskActivityTaskRelationship object, ContentValues contentValues) {
      contentValues.put("taskId", object.getTaskId());
      contentValues.put("activityTaskId", object.getActivityTaskId());
      contentValues.put("executed", object.isExecuted());
      contentValues.put("finalized", object.isFinalized());
      contentValues.put("mandatoryActivityTaskOnTaskRelationship", object.isMandatoryActivityTaskOnTaskRelationship());
      contentValues.put("activityTaskKeepOnMobile", object.isActivityTaskKeepOnMobile());
   }

   /**
    * Columns supplied for ordering: task first, then activity task within each task.
    */
   @Override protected String[] getOrderByCollumnNames() {
      return new String[] { "taskId", "activityTaskId" };
   }

   /**
    * A relationship is identified by the pair of task id and activity task id, not by either one
    * alone.
    */
   @Override protected Criteria getDefaultCriteriaToCompare(TaskActivityTaskRelationship object) {
      return new Criteria("taskId", object.getTaskId()).and(new Criteria("activityTaskId", object.getActivityTaskId()));
   }

   /**
    * Each flag is rebuilt by comparing the stored integer with 1, so 0 or any other number yields
    * false.
    */
   @Override protected TaskActivityTaskRelationship readFromCursor(Cursor cursor) {
      TaskActivityTaskRelationship result = new TaskActivityTaskRelationship();

      result.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
      result.setActivityTaskId(cursor.getLong(cursor.getColumnIndex("activityTaskId")));
      result.setExecuted(cursor.getInt(cursor.getColumnIndex("executed")) == 1);
      result.setFinalized(cursor.getInt(cursor.getColumnIndex("finalized")) == 1);
      result.setMandatoryActivityTaskOnTaskRelationship(cursor.getInt(cursor.getColumnIndex("mandatoryActivityTaskOnTaskRelationship")) == 1);
      result.setActivityTaskKeepOnMobile(cursor.getInt(cursor.getColumnIndex("activityTaskKeepOnMobile")) == 1);

      return result;
   }

   public DataResult<TaskActivityTaskRelationship> retrieveByTaskIdAndActivityId(long taskId, long activityId) {
      // Both conditions are ANDed, so only rows for that exact pair come back; activityId is
      // matched against the activityTaskId column.
      Criteria criteria = new Criteria("taskId", taskId).and("activityTaskId", activityId);
      return retrieve(criteria);
   }

   public DataResult<TaskActivityTaskRelationship> deleteByTaskId(long taskId) {
      // Removes every relationship of the task in one statement, whatever its flags.
      Criteria criteria = new Criteria("taskId", taskId);
      return delete(criteria);
   }

   public DataResult<TaskActivityTaskRelationship> retrieveByTaskId(long taskId) {
      Criteria criteria = new Criteria("taskId", taskId);
      return retrieve(criteria);
   }

   public DataResult<TaskActivityTaskRelationship> retrieveNonFinalizedByTaskId(long taskId) {
      // Uses not-equal rather than equal-to-0, so any finalized value other than 1 counts as not
      // finalized.
      Criteria criteria = new Criteria("taskId", taskId).and("finalized", "<>", 1);
      return retrieve(criteria);
   }

   public DataResult<TaskActivityTaskRelationship> retrieveExecutedByTaskId(long taskId) {
      Criteria criteria = new Criteria("taskId", taskId).and("executed", true);
      return retrieve(criteria);
   }

   /**
    * Sets executed and the keep-on-mobile flag for one task and activity pair, leaving finalized
    * and the mandatory flag as stored; if no row matches, nothing changes.
    */
   public DataResult<TaskActivityTaskRelationship> updateToExecuted(long taskId, long activityTaskId, boolean activityTaskKeepOnMobile) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("executed", true);
      contentValues.put("activityTaskKeepOnMobile", activityTaskKeepOnMobile);
      Criteria criteria = new Criteria("taskId", taskId).and(new Criteria("activityTaskId", activityTaskId));

      return update(contentValues, criteria);
   }

   /**
    * Same as updateToExecuted but also sets finalized, so afterwards the pair no longer counts
    * toward getNotFinalizedActivitiesCountOnTask.
    */
   public DataResult<TaskActivityTaskRelationship> updateToExecutedAndFinalized(long taskId, long activityTaskId, boolean activityTaskKeepOnMobile) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("executed", true);
      contentValues.put("finalized", true);
      contentValues.put("activityTaskKeepOnMobile", activityTaskKeepOnMobile);
      Criteria criteria = new Criteria("taskId", taskId).and(new Criteria("activityTaskId", activityTaskId));

      return update(contentValues, criteria);
   }

   /**
    * Clears executed only; a row that is already finalized stays finalized and still drops out of
    * the non-finalized queries.
    */
   public DataResult<TaskActivityTaskRelationship> updateToNotExecuted(long taskId, long activityTaskId, boolean activityTaskKeepOnMobile) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("executed", false);
      contentValues.put("activityTaskKeepOnMobile", activityTaskKeepOnMobile);
      Criteria criteria = new Criteria("taskId", taskId).and(new Criteria("activityTaskId", activityTaskId));

      return update(contentValues, criteria);
   }

   public boolean isThereSomeNotFinalizedActivityOnTask(long taskId) {
      return getNotFinalizedActivitiesCountOnTask(taskId) > 0;
   }

   public int getNotFinalizedActivitiesCountOnTask(long taskId) {
      // The count runs over all matching rows; limit 1 only caps the single aggregate row, so a
      // task with 3 unfinalized activities returns 3.
      return getRecordsCountBySQL("select count(*) from TaskActivityTaskRelationship where taskId = " + taskId + " and finalized <> 1 limit 1");
   }

   public boolean isThereSomeExecutedActivity(long taskId) {
      // Counts the task's executed rows regardless of the keep-on-mobile flag.
      return getRecordsCountBySQL("select count(*) from TaskActivityTaskRelationship where executed = 1 and taskId = " + taskId) > 0;
   }

   public boolean taskHasSomeExecution(long taskId) {
      // Unlike isThereSomeExecutedActivity, rows whose activityTaskKeepOnMobile is 1 are ignored,
      // so a task whose only executed activity is kept on mobile returns false.
      return getRecordsCountBySQL("select count(*) from TaskActivityTaskRelationship where executed = 1 and activityTaskKeepOnMobile = 0 and taskId = " + taskId) > 0;
   }

   public DataResult<TaskActivityTaskRelationship> retrieveSomeExecutedActivityOnAnotherTask(long taskId) {
      // A not in clause with a single value acts like taskId <> taskId, returning executed rows
      // that are not kept on mobile from every other task.
      return doQueryBySQL("select * from TaskActivityTaskRelationship where executed = 1 and activityTaskKeepOnMobile = 0 and taskId not in(" + taskId + ")");
   }

   public DataResult<TaskActivityTaskRelationship> retrieveSomeExecutedActivityOnAnotherTaskByActivityType(long taskId, long activityTypeId) {
      // The table must be aliased TAR because the appended fragment refers to TAR.activityTaskId;
      // only rows whose activity task has the given activity type remain.
      String sql = "select * from TaskActivityTaskRelationship TAR " +
         "where TAR.executed = 1 and activityTaskKeepOnMobile = 0 and TAR.taskId <> " + taskId + addJoinWithActivityTaskVerifyExecutionSimultaneousByActivityType(activityTypeId);

      return doQueryBySQL(sql);
   }

   /**
    * The fragment starts with " and" and names alias TAR, so it is only valid appended to the
    * WHERE clause of a query that aliases this table as TAR; it keeps activity tasks whose
    * ActivityTask row has the given activityTypeId.
    */
   public String addJoinWithActivityTaskVerifyExecutionSimultaneousByActivityType(long activityTypeId) {
      String sql = " and TAR.activityTaskId IN (select AT.id from ActivityTask AT where AT.activityTypeId = " + activityTypeId + ")";
      return sql;
   }

   public void changeTaskId(long oldTaskId, long newTaskId) {
      // Moves every relationship of oldTaskId to newTaskId in one update and leaves the flags
      // untouched; the DataResult from update is discarded.
      ContentValues contentValues = new ContentValues();
      contentValues.put("taskId", newTaskId);
      update(contentValues, new Criteria("taskId", oldTaskId));
   }

   /**
    * Like changeTaskId, but also overwrites executed and finalized on every moved row with the
    * same two values.
    */
   public void updateTaskIdAndFlagsByTaskId(long oldTaskId, long newTaskId, boolean executed, boolean finalized) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("taskId", newTaskId);
      contentValues.put("executed", executed);
      contentValues.put("finalized", finalized);
      update(contentValues, new Criteria("taskId", oldTaskId));
   }

   public boolean isThereSomeRelationship(long activityTaskId, long taskId, boolean isFinalized) {
      // Matches one exact pair with finalized 1 or 0 as isFinalized selects; with isFinalized
      // false it looks for finalized = 0, so a stored value other than 0 or 1 matches neither
      // case.
      return getRecordsCountBySQL("select count(*) from TaskActivityTaskRelationship where taskId = " + taskId + " and activityTaskId = " + activityTaskId + " and finalized = " + (isFinalized ? 1 : 0) + " limit 1") > 0;
   }

   public int getExecutedActivitiesCountOnTask(long taskId) {
      // Includes activities kept on mobile, unlike taskHasSomeExecution, which excludes them.
      return getRecordsCountBySQL("select count(*) from TaskActivityTaskRelationship where taskId = " + taskId + " and executed = 1");
   }
}
