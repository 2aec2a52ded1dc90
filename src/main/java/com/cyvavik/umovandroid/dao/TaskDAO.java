/*
 * Stores and queries Task rows in the local SQLite table TASK on top of a generic DAO base class.
 * Two readers turn cursor rows into Task objects, one with every column and one with a subset, and
 * setContentValuesToCreateOrUpdate turns a Task back into column values, so all three must agree
 * on column names. The other public methods build raw SQL strings that join TASK with the
 * task/activity-task relationship, activity task, activity type, custom field value and location
 * tables. These queries list tasks in a chosen order, group or filter them by activity type,
 * search them by text, and pick tasks for execution-radius checks or route schedules. The class
 * keeps no state of its own beyond what it hands to the base constructor.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.db.CursorReader;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SearchTaskAndLocationField;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.webrouter.WebRouterSchedule;
import com.cyvavik.umovandroid.model.webrouter.WebRouterServiceLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * Ties the generic DAO to Task. The protected overrides below supply the row mapping, the match
 * criteria and the default sort order that the base class declares; everything else is
 * task-specific SQL.
 */
public class TaskDAO extends DAO<Task> {

    public TaskDAO(Context context) {
        // "TASK" is the table name the base class works on. The hand-built queries below spell the
        // same table as TASK, task or Task, which SQLite treats as one name because identifiers
        // are case-insensitive.
        super("TASK", context);
    }

    /**
     * Full mapping of one cursor row, read by column name through CursorReader. Integer flag
     * columns become booleans only when they hold exactly 1, so 0, any other number and NULL all
     * read as false.
     */
    @Override
    protected Task readFromCursor(Cursor cursor) {
        CursorReader reader = new CursorReader(cursor);

        Task task = new Task();
        task.setId(reader.getLong("id"));
        task.setLocationId(reader.getLong("locationId"));
        task.setDateAndTime(reader.getString("dateAndTime"));
        task.setObservation(reader.getString("observation"));
        task.setPriority(reader.getInt("priority"));
        task.setCustomField1(reader.getString("customField1"));
        task.setCustomField2(reader.getString("customField2"));
        task.setCustomField3(reader.getString("customField3"));
        task.setCustomField4(reader.getString("customField4"));
        task.setCustomField5(reader.getString("customField5"));
        task.setCustomField6(reader.getString("customField6"));
        task.setCustomField7(reader.getString("customField7"));
        task.setCustomField8(reader.getString("customField8"));
        task.setCustomField9(reader.getString("customField9"));
        task.setCustomField10(reader.getString("customField10"));
        task.setDescription(reader.getString("description"));
        task.setOrdination(reader.getString("ordination"));
        // The same "== 1" test is used for every flag, matching the 1/0 values that
        // setContentValuesToCreateOrUpdate writes.
        task.setHasBeginExecutionHistorical(reader.getInt("hasBeginExecutionHistorical") == 1);
        task.setRecreateTaskAfterFinish(reader.getInt("recreateTaskAfterFinish") == 1);
        task.setUsingInternalId(reader.getInt("usingInternalId") == 1);
        task.setAcceleratedActivityTaskId(reader.getLong("acceleratedActivityTaskId"));
        task.setLocationDescription(reader.getString("locationDescription"));
        task.setLocationAddress(reader.getString("locationAddress"));
        task.setLocationAlternativeId(reader.getString("locationAlternativeId"));
        task.setUrlIconDownload(reader.getString("urlIconDownload"));
        // Rows from retrieveAllTasksGroupedByActivityType carry the activity type description
        // under the alias groupingFieldActivityType. When that column is present it replaces the
        // task's own groupingField, so the list is grouped by activity type. Rows from plain TASK
        // queries fall back to the stored groupingField.
        if (isColumnOnCursor(cursor, "groupingFieldActivityType")) {
            task.setGroupingField(reader.getString("groupingFieldActivityType"));
        } else {
            task.setGroupingField(reader.getString("groupingField"));
        }
        task.setMinutesOfToleranceBeforeDateTime(reader.getString("minutesOfToleranceBeforeDateTime"));
        task.setMinutesOfToleranceAfterDateTime(reader.getString("minutesOfToleranceAfterDateTime"));
        task.setValidateDateTime(reader.getInt("validateDateTime") == 1);
        // activityTypeId exists only in the grouped query's select list, so for other queries the
        // Task keeps whatever default it was constructed with.
        if (isColumnOnCursor(cursor, "activityTypeId")) {
            task.setActivityTypeId(reader.getLong("activityTypeId"));
        }
        task.setHasMandatoryActivity(reader.getInt("hasMandatoryActivity") == 1);
        // The searchable copies of the text columns are read here but not in
        // readSimplifiedFromCursor.
        task.setSearchableColumnWithoutAccentsAndCedilla(reader.getString("searchableColumnWithoutAccentsAndCedilla"));
        task.setStartDateAndTime(reader.getString("startDateAndTime"));
        task.setSearchableLocationAlternativeIdColumn(reader.getString("searchableLocationAlternativeIdColumn"));
        task.setSearchableLocationDescriptionColumn(reader.getString("searchableLocationDescriptionColumn"));
        task.setSearchableLocationAddressColumn(reader.getString("searchableLocationAddressColumn"));
        task.setSearchableObservationColumn(reader.getString("searchableObservationColumn"));
        task.setExpectedEndingDateAndTime(reader.getString("expectedEndingDateAndTime"));
        task.setTaskTypeId(reader.getLong("taskTypeId"));
        task.setAlternativeId(reader.getString("alternativeId"));
        task.setLocationCorporateName(reader.getString("locationCorporateName"));

        return task;
    }

    /**
     * Lighter mapping that reads columns by index lookup without CursorReader. Custom fields 1 to
     * 9, usingInternalId, hasBeginExecutionHistorical, the searchable columns, startDateAndTime
     * and alternativeId are never set here, so they keep the Task's default values.
     */
    @Override
    protected Task readSimplifiedFromCursor(Cursor cursor) {
        Task task = new Task();

        task.setId(cursor.getLong(cursor.getColumnIndex("id")));
        task.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        task.setLocationId(cursor.getLong(cursor.getColumnIndex("locationId")));
        task.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
        task.setDateAndTime(cursor.getString(cursor.getColumnIndex("dateAndTime")));
        task.setOrdination(cursor.getString(cursor.getColumnIndex("ordination")));
        task.setRecreateTaskAfterFinish(cursor.getInt(cursor.getColumnIndex("recreateTaskAfterFinish")) == 1);
        // Only this column uses getColumnIndexOrThrow, so a cursor without customField10 fails
        // here with IllegalArgumentException. The other lookups use getColumnIndex, which returns
        // -1 instead of throwing.
        task.setCustomField10(cursor.getString(cursor.getColumnIndexOrThrow("customField10")));
        task.setAcceleratedActivityTaskId(cursor.getLong(cursor.getColumnIndex("acceleratedActivityTaskId")));
        task.setObservation(cursor.getString(cursor.getColumnIndex("observation")));
        task.setLocationDescription(cursor.getString(cursor.getColumnIndex("locationDescription")));
        task.setLocationAddress(cursor.getString(cursor.getColumnIndex("locationAddress")));
        task.setLocationAlternativeId(cursor.getString(cursor.getColumnIndex("locationAlternativeId")));
        task.setUrlIconDownload(cursor.getString(cursor.getColumnIndex("urlIconDownload")));
        // Same grouping-field choice as in readFromCursor, so grouped and ungrouped queries work
        // with either reader.
        if (isColumnOnCursor(cursor, "groupingFieldActivityType")) {
            task.setGroupingField(cursor.getString(cursor.getColumnIndex("groupingFieldActivityType")));
        } else {
            task.setGroupingField(cursor.getString(cursor.getColumnIndex("groupingField")));
        }
        task.setMinutesOfToleranceBeforeDateTime(cursor.getString(cursor.getColumnIndex("minutesOfToleranceBeforeDateTime")));
        task.setMinutesOfToleranceAfterDateTime(cursor.getString(cursor.getColumnIndex("minutesOfToleranceAfterDateTime")));
        task.setValidateDateTime(cursor.getInt(cursor.getColumnIndex("validateDateTime")) == 1);
        if (isColumnOnCursor(cursor, "activityTypeId")) {
            task.setActivityTypeId(cursor.getLong(cursor.getColumnIndex("activityTypeId")));
        }
        task.setHasMandatoryActivity(cursor.getInt(cursor.getColumnIndex("hasMandatoryActivity")) == 1);
        task.setExpectedEndingDateAndTime(cursor.getString(cursor.getColumnIndex("expectedEndingDateAndTime")));
        task.setTaskTypeId(cursor.getLong(cursor.getColumnIndex("taskTypeId")));
        task.setLocationCorporateName(cursor.getString(cursor.getColumnIndex("locationCorporateName")));

        return task;
    }

    /**
     * Rows are identified by id alone. updateStartDateAndTimeAndHasExecutionHistoricalFlag also
     * uses this to target its partial update.
     */
    @Override
    protected Criteria getDefaultCriteriaToCompare(Task object) {
        return new Criteria("id", object.getId());
    }

    /**
     * Default sort used by the base class when no custom SQL is given: the ordination column.
     */
    @Override
    protected String[] getOrderByCollumnNames() {
        return new String[]{"ordination"};
    }

    /**
     * Writes every persisted column, including id, so a stored Task keeps the id it already
     * carries. The Boolean puts are bound by Android as 1 or 0, which is what the readers test
     * for. A Task loaded through the grouped query holds the activity type description as its
     * grouping field, and that is the value written to groupingField here.
     */
    @Override
    protected void setContentValuesToCreateOrUpdate(Task object, ContentValues values) {
        values.put("id", object.getId());
        values.put("locationId", object.getLocationId());
        values.put("dateAndTime", object.getDateAndTime());
        values.put("observation", object.getObservation());
        values.put("priority", object.getPriority());
        values.put("customField1", object.getCustomField1());
        values.put("customField2", object.getCustomField2());
        values.put("customField3", object.getCustomField3());
        values.put("customField4", object.getCustomField4());
        values.put("customField5", object.getCustomField5());
        values.put("customField6", object.getCustomField6());
        values.put("customField7", object.getCustomField7());
        values.put("customField8", object.getCustomField8());
        values.put("customField9", object.getCustomField9());
        values.put("customField10", object.getCustomField10());
        values.put("description", object.getDescription());
        values.put("ordination", object.getOrdination());
        values.put("hasBeginExecutionHistorical", object.hasBeginExecutionHistorical());
        values.put("recreateTaskAfterFinish", object.mustRecreateTaskAfterFinish());
        values.put("usingInternalId", object.isUsingInternalId());
        values.put("acceleratedActivityTaskId", object.getAcceleratedActivityTaskId());
        values.put("locationDescription", object.getLocationDescription());
        values.put("locationAddress", object.getLocationAddress());
        values.put("locationAlternativeId", object.getLocationAlternativeId());
        values.put("urlIconDownload", object.getUrlIconDownload());
        values.put("minutesOfToleranceBeforeDateTime", object.getMinutesOfToleranceBeforeDateTime());
        values.put("minutesOfToleranceAfterDateTime", object.getMinutesOfToleranceAfterDateTime());
        values.put("validateDateTime", object.getValidateDateTime());
        // hasMandatoryActivity is converted to 1/0 explicitly rather than put as a Boolean; both
        // forms end up as the same integer.
        values.put("hasMandatoryActivity", object.isHasMandatoryActivity() ? 1 : 0);
        values.put("groupingField", object.getGroupingField());
        values.put("searchableColumnWithoutAccentsAndCedilla", object.getSearchableColumnWithoutAccentsAndCedilla());
        values.put("startDateAndTime", object.getStartDateAndTime());
        values.put("searchableLocationAlternativeIdColumn", object.getSearchableLocationAlternativeIdColumn());
        values.put("searchableLocationDescriptionColumn", object.getSearchableLocationDescriptionColumn());
        values.put("searchableLocationAddressColumn", object.getSearchableLocationAddressColumn());
        values.put("searchableObservationColumn", object.getSearchableObservationColumn());
        values.put("expectedEndingDateAndTime", object.getExpectedEndingDateAndTime());
        values.put("taskTypeId", object.getTaskTypeId());
        values.put("alternativeId", object.getAlternativeId());
        values.put("locationCorporateName", object.getLocationCorporateName());
    }

    /**
     * Moves a task from its local id to the id assigned centrally. The row matching the old id
     * gets the new id and usingInternalId is stored as 0. For example, a row with id 17 and
     * centralId 9001 ends up with id 9001. Other tables that reference the task id are not touched
     * by this method.
     */
    public DataResult<Task> replaceIdWithCentralId(long id, long centralId) {
        Criteria criteria = new Criteria("id", id);
        ContentValues values = new ContentValues();

        values.put("id", centralId);
        // Clearing the flag marks the row as no longer using a locally generated id;
        // readFromCursor will then report isUsingInternalId as false.
        values.put("usingInternalId", false);

        return this.update(values, criteria);
    }

    /**
     * Counts the TASK rows whose locationId equals the argument; the query goes through the base
     * class's criteria counter.
     */
    public int getTasksCountForLocation(long locationId) {
        Criteria locationCriteria = new Criteria("locationId", locationId);
        return getRecordsCount(locationCriteria);
    }

    public DataResult<Task> getTasksForLocation(long locationId) {
        Criteria locationCriteria = new Criteria("locationId", locationId);
        return this.retrieve(locationCriteria);
    }

    /**
     * Returns every task whose id is not in the given list, for example the tasks not already
     * shown.
     */
    public DataResult<Task> retrieveOtherTasks(List<Long> ids) {
        Criteria criteria = new Criteria("id", "NOT IN", ids);
        return this.retrieve(criteria);
    }

    /**
     * Lists all tasks from TASK without joins. The sort keys are, in order: the normalised
     * grouping field, then ordination, then the optional columns chosen by ordinationWay. The
     * first key is appended with no direction, so it always sorts ascending (SQL's default), even
     * when typeOrdination is DESC.
     */
    public DataResult<Task> retrieveAllTasksWithoutGroupedByActivityType(int ordinationWay, int ordinationMode, String typeOrdination) {

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM TASK ");
        sql.append("ORDER BY ");
        sql.append(addOrderByGroupingField());

        // Default ORDER BY.
        sql.append(",");
        // The columns are qualified as task.x even though the FROM clause says TASK with no alias;
        // this works because SQLite matches table names case-insensitively.
        sql.append("task");
        sql.append(".");
        sql.append("ordination");
        sql.append("  ");
        // typeOrdination is pasted into the SQL as-is, so it must be a valid sort direction such
        // as ASC or DESC.
        sql.append(typeOrdination);

        // ordinationWay selects the extra sort keys: 1 location description, 2 location address, 3
        // observation, 4 date then priority, 5 priority then date. Any other value adds nothing.
        // For example, way 4 with DESC yields "... task.ordination  DESC, task.dateAndTime DESC,
        // task.priority DESC".
        switch (ordinationWay) {
            case 1:
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("locationDescription");
                sql.append(" ");
                // LOCALIZED is Android's locale-aware SQLite collation, so accented text sorts by
                // the device's language rules rather than byte order. It is applied only to the
                // three text columns, not to date or priority.
                sql.append(" COLLATE LOCALIZED");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(" ");
                break;
            case 2:
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("locationAddress");
                sql.append(" ");
                sql.append(" COLLATE LOCALIZED");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(" ");
                break;
            case 3:
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("observation");
                sql.append(" ");
                sql.append(" COLLATE LOCALIZED");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(" ");
                break;
            case 4:
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("dateAndTime");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("priority");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(" ");
                break;
            case 5:
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("priority");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("dateAndTime");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(" ");
                break;
        }

        // No bind arguments are needed because every value is already inside the SQL string.
        // ordinationMode and the true flag are handed on to the base class unchanged.
        return doQueryBySQL(sql.toString(), null, ordinationMode, true);
    }

    /**
     * Lists tasks through their activity tasks. The result has one row per distinct combination of
     * task and activity type, so a task linked to two activity types appears under each of them.
     * The LEFT JOIN keeps activity tasks whose type row is missing, which gives a NULL group.
     * SQLite sorts NULL first in ascending order, so those tasks come before the named groups.
     */
    public DataResult<Task> retrieveAllTasksGroupedByActivityType(int ordinationWay, int ordinationMode, String typeOrdination) {

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT ");
        sql.append("activityType.description AS groupingFieldActivityType, ");
        sql.append("activityType.id AS activityTypeId, ");
        sql.append("task.* ");
        sql.append("FROM TASK task ");
        sql.append("INNER JOIN TASKACTIVITYTASKRELATIONSHIP taskActivityTaskRelationship ON task.id = taskActivityTaskRelationship.taskId ");
        sql.append("INNER JOIN ACTIVITYTASK activityTask ON taskActivityTaskRelationship.activityTaskId = activityTask.id ");
        sql.append("LEFT JOIN ACTIVITYTYPE activityType ON activityTask.activityTypeId = activityType.id ");
        // Hides a task link only when the link is marked executed (1) and the activity task's
        // executionType is 2; every other combination is listed.
        sql.append("WHERE NOT(taskActivityTaskRelationship.executed == 1 AND activityTask.executionType == 2) ");
        sql.append("ORDER BY ");
        // Sorting first by the aliased type description keeps each group together, and the group
        // order follows typeOrdination. Inside a group, ordinationWay adds the same keys as in the
        // ungrouped list, but without the ordination column.
        sql.append("groupingFieldActivityType");

        sql.append(" ");
        sql.append(typeOrdination);

        switch (ordinationWay) {
            case 1:
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("locationDescription");
                sql.append(" ");
                sql.append(" COLLATE LOCALIZED");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(" ");
                break;
            case 2:
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("locationAddress");
                sql.append(" ");
                sql.append(" COLLATE LOCALIZED");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(" ");
                break;
            case 3:
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("observation");
                sql.append(" ");
                sql.append(" COLLATE LOCALIZED");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(" ");
                break;
            case 4:
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("dateAndTime");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("priority");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(" ");
                break;
            case 5:
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("priority");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("dateAndTime");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(" ");
                break;
        }

        return doQueryBySQL(sql.toString(), null, ordinationMode, true);
    }

    /**
     * Lists the tasks linked to a single activity type, using comma joins with the WHERE
     * conditions acting as join conditions. It applies the same executed/executionType exclusion
     * as the grouped list. activityTypeId is a long appended directly, so no quoting is needed.
     * Unlike the other two listings, there is no ORDER BY at all unless ordinationWay is 1 to 5.
     */
    public DataResult<Task> retrieveTasksFilteredByActivityType(long activityTypeId, int ordinationWay, int ordinationMode, String typeOrdination) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT Task.* FROM ").append("task");
        sql.append(" AS Task, ");
        sql.append("taskActivityTaskRelationship");
        sql.append(" AS TaskActivityTaskRelationship, ");
        sql.append("activityTask");
        sql.append(" AS ActivityTask ");
        sql.append("WHERE ");

        sql.append("Task").append(".").append("id");
        sql.append(" == ");
        sql.append("TaskActivityTaskRelationship").append(".").append("taskId");

        sql.append(" ").append("AND").append(" ");

        sql.append("TaskActivityTaskRelationship").append(".").append("activityTaskId");
        sql.append(" == ");
        sql.append("ActivityTask").append(".").append("id");

        sql.append(" ").append("AND").append(" ");

        sql.append("ActivityTask").append(".").append("activityTypeId");
        sql.append(" = ");
        sql.append(activityTypeId);

        sql.append(" AND ");
        // The lower-case names taskActivityTaskRelationship and activityTask here resolve to the
        // aliases declared above, because SQLite compares names case-insensitively.
        sql.append("NOT (")
                .append("taskActivityTaskRelationship").append(".").append("executed")
                .append(" == 1 AND ")
                .append("activityTask").append(".").append("executionType")
                .append(" == ").append(2)
                .append(")");
        sql.append(" ");

        switch (ordinationWay) {
            case 1:
                sql.append("ORDER BY ");
                sql.append("task").append(".").append("locationDescription");
                sql.append(" ");
                sql.append(" COLLATE LOCALIZED");
                sql.append(" ");
                sql.append(typeOrdination);
                break;
            case 2:
                sql.append("ORDER BY ");
                sql.append("task").append(".").append("locationAddress");
                sql.append(" ");
                sql.append(" COLLATE LOCALIZED");
                sql.append(" ");
                sql.append(typeOrdination);
                break;
            case 3:
                sql.append("ORDER BY ");
                sql.append("task").append(".").append("observation");
                sql.append(" ");
                sql.append(" COLLATE LOCALIZED");
                sql.append(" ");
                sql.append(typeOrdination);
                break;
            case 4:
                sql.append("ORDER BY ");
                sql.append("task").append(".").append("dateAndTime");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("priority");
                sql.append(" ");
                sql.append(typeOrdination);
                break;
            case 5:
                sql.append("ORDER BY ");
                sql.append("task").append(".").append("priority");
                sql.append(" ");
                sql.append(typeOrdination);
                sql.append(", ");
                sql.append("task");
                sql.append(".");
                sql.append("dateAndTime");
                sql.append(" ");
                sql.append(typeOrdination);
                break;
        }
        return doQueryBySQL(sql.toString(), null, ordinationMode, true);
    }

    /**
     * Answers whether any task is linked to the activity type, without the executed filter used by
     * the listings. The inner "limit 1" stops at the first match, so the outer count is only 0 or
     * 1.
     */
    public boolean hasTasksOnActivityType(long activityTypeId) {
        StringBuilder sql = new StringBuilder();
        sql.append("select count(1) from(");
        sql.append("select 1 from ").append("task");
        sql.append(" AS Task, ");
        sql.append("taskActivityTaskRelationship");
        sql.append(" AS TaskActivityTaskRelationship, ");
        sql.append("activityTask");
        sql.append(" AS ActivityTask ");
        sql.append("where ");
        sql.append("Task.id == TaskActivityTaskRelationship.taskId ");
        sql.append("and ");
        sql.append("TaskActivityTaskRelationship.activityTaskId == ActivityTask.id ");
        sql.append("and ");
        sql.append("ActivityTask.activityTypeId = ").append(activityTypeId).append(" ");
        sql.append("limit 1");
        sql.append(")");
        return this.getRecordsCountBySQL(sql.toString()) > 0;
    }

    /**
     * Returns tasks linked to at least one activity task whose activityTypeId is 0. DISTINCT
     * collapses tasks that have several such links into one row.
     */
    public DataResult<Task> retrieveTasksWithoutActivityType() {
        StringBuilder rawQuery = new StringBuilder();
        rawQuery.append("SELECT DISTINCT TASK.* ")
                .append("FROM ACTIVITYTASK  ")
                .append("JOIN TASKACTIVITYTASKRELATIONSHIP ").append("ON ACTIVITYTASK.").append("id").append(" = TASKACTIVITYTASKRELATIONSHIP.").append("activityTaskId").append(" ")
                .append("JOIN TASK ")
                .append("ON TASK.").append("id").append(" = TASKACTIVITYTASKRELATIONSHIP.").append("taskId").append(" ")
                .append("WHERE ACTIVITYTASK.").append("activityTypeId").append(" = ").append(0).append(" ");
        return doQueryBySQL(rawQuery.toString());
    }

    /**
     * Builds a query prefix that ends in ") AND ", so the caller must append a condition right
     * after it; searchTasks appends the text-search condition. Filtering with "Task.id in
     * (subquery)" returns each task once without needing DISTINCT.
     */
    private String getSQLSearchTasksFilteredByActivityType(long activityTypeId) {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT Task.* FROM ").append("task");
        sql.append(" AS Task ");
        sql.append("WHERE ");

        sql.append("Task").append(".").append("id");
        sql.append(" in ");
        sql.append("(");
        sql.append("select ").append("TaskActivityTaskRelationship").append(".").append("taskId");
        sql.append(" from ").append("taskActivityTaskRelationship");
        sql.append(" AS TaskActivityTaskRelationship, ");
        sql.append("activityTask");
        sql.append(" AS ActivityTask ");
        sql.append("WHERE ");

        sql.append("TaskActivityTaskRelationship").append(".").append("activityTaskId");
        sql.append(" == ");
        sql.append("ActivityTask").append(".").append("id");

        sql.append(" ").append("AND").append(" ");

        sql.append("ActivityTask").append(".").append("activityTypeId");
        sql.append(" = ");
        sql.append(activityTypeId);

        sql.append(") AND ");

        return sql.toString();
    }

    /**
     * Runs a free-text search over the chosen fields. Doubling single quotes keeps the text inside
     * the SQL string literal, so "O'Neil" becomes o''neil after lowercasing. With no activity type
     * the prefix ends in "WHERE ", otherwise it ends in ") AND "; either way the parenthesised
     * condition completes it. maxRecordsToReturn goes in the slot where the listings pass
     * ordinationMode.
     */
    public DataResult<Task> searchTasks(final String textToSearch, final List<SearchTaskAndLocationField> fieldsSelected, final ActivityType activityType, int maxRecordsToReturn) {

        String upperCaseText = textToSearch.replace("'", "''");
        // The lowercase text matches lower(CFV.externalValue) in the custom-field condition.
        // SQLite's LIKE already ignores case for ASCII letters on the static columns.
        upperCaseText = upperCaseText.toLowerCase();

        StringBuilder sql = new StringBuilder();
        if (activityType == null) {
            sql.append("SELECT * FROM task Task WHERE ");
        } else {
            sql.append(getSQLSearchTasksFilteredByActivityType(activityType.getId()));
        }
        sql.append(getSearchTasksSQLStatement(upperCaseText, fieldsSelected));
        sql.append(" ORDER BY Task.description");

        return doQueryBySQL(sql.toString(), null, maxRecordsToReturn, true);
    }

    /**
     * Joins the static-field conditions and the custom-field condition with OR and wraps them in
     * parentheses, so the whole result acts as one term after the WHERE or AND prefix. For
     * example, static fields description and observation, no custom fields and text "pump" give
     * "(description LIKE '%pump%' OR observation LIKE '%pump%')".
     */
    private String getSearchTasksSQLStatement(String textToSearch, final List<SearchTaskAndLocationField> fieldsSelected) {
        StringBuilder condition = new StringBuilder("");

        for (SearchTaskAndLocationField field : fieldsSelected) {
            if (field.isStaticField()) {
                // getFieldId of a static field is used directly as a column name of the Task
                // table.
                condition.append(field.getFieldId() + " LIKE '%" + textToSearch + "%' OR ");
            }
        }
        String customFieldCondition = getSearchTasksSQLStatementFromTaskAndLocationCustomFields(textToSearch, fieldsSelected);
        // When a custom-field condition exists, it follows the last " OR " directly, so that
        // separator stays and is needed.
        if (customFieldCondition.length() > 0) {
            condition.append(customFieldCondition);
        } else {
            // Drops the trailing " OR ".
            final int endIndex = condition.toString().length() - 4;
            condition = new StringBuilder(condition.toString().substring(0, endIndex));
        }

        return "(" + condition.toString() + ")";

    }

    /**
     * Groups the selected custom fields by origin into comma-separated id lists; one field can
     * land in both lists. If either list is non-empty, it builds a single EXISTS test over
     * customFieldValue. Task fields match on CFV.entityId = Task.id and location fields match on
     * Task.locationId. It returns an empty string when no custom field is selected, and the caller
     * checks for that.
     */
    private String getSearchTasksSQLStatementFromTaskAndLocationCustomFields(String textToSearch, final List<SearchTaskAndLocationField> fieldsSelected) {
        StringBuilder condition = new StringBuilder("");

        String fieldsIdsFromTask = "";
        String fieldsIdsFromLocation = "";
        for (SearchTaskAndLocationField field : fieldsSelected) {
            if (field.isCustomField()) {
                if (field.isCustomFieldWithOriginFromTask()) {
                    fieldsIdsFromTask += field.getFieldId() + ",";
                }
                if (field.isCustomFieldWithOriginFromLocation()) {
                    fieldsIdsFromLocation += field.getFieldId() + ",";
                }
            }
        }

        if (fieldsIdsFromTask.length() > 0 || fieldsIdsFromLocation.length() > 0) {
            condition.append("exists(select 1 from customFieldValue CFV where (");
            if (fieldsIdsFromTask.length() > 0) {
                // substring drops the trailing comma, turning "3,7," into "3,7".
                condition.append("(CFV.entityId = Task.id and CFV.customFieldId in (" + fieldsIdsFromTask.substring(0, fieldsIdsFromTask.length() - 1) + ")) ");
                if (fieldsIdsFromLocation.length() > 0) {
                    condition.append("or ");
                }
            }

            if (fieldsIdsFromLocation.length() > 0) {
                condition.append("(CFV.entityId = Task.locationId and CFV.customFieldId in (" + fieldsIdsFromLocation.substring(0, fieldsIdsFromLocation.length() - 1) + ")) ");
            }

            // The lowercase LIKE applies to whichever id branch matched. For example, task ids 3
            // and 7, location id 12 and text "x" give "exists(select 1 from customFieldValue CFV
            // where ((CFV.entityId = Task.id and CFV.customFieldId in (3,7)) or (CFV.entityId =
            // Task.locationId and CFV.customFieldId in (12)) ) and lower(CFV.externalValue) LIKE
            // '%x%') ".
            condition.append(") and lower(CFV.externalValue) LIKE '%" + textToSearch + "%') ");
        }

        return condition.toString();
    }

    /**
     * count(*) always yields a single row, so "limit 1" does not change the count; the method only
     * tests whether it is above zero.
     */
    public boolean isThereTaskWithId(long id) {
        String sql = "select count(*) from Task where id = " + id + " limit 1";
        return this.getRecordsCountBySQL(sql) > 0;
    }

    /**
     * Picks the tasks that need an execution-radius check. A task qualifies when it is linked to
     * one of the given activity tasks through a link with finalized = 0, has a value for the
     * radius custom field (matched by that field's central id), and has a location with a
     * non-empty geoCoordinate. Location is joined on centralId, not on its local id. Results are
     * ordered by priority.
     */
    public DataResult<Task> retrieveTasksThatExecuteBasedOnExecutionRadius(CustomField executionRadiusCustomField, List<ActivityTask> listActivitiesWithRadiusRestriction) {
        String sql = "select distinct Task.* from Task inner join TaskActivityTaskRelationship, CustomFieldValue, Location on Task.id = TaskActivityTaskRelationship.taskId and Task.id = CustomFieldValue.entityId and Task.locationId = Location.centralId where TaskActivityTaskRelationship.activityTaskId in (" + createInStatementWithActivitiesIds(listActivitiesWithRadiusRestriction) + ") and CustomFieldValue.customFieldId = " + executionRadiusCustomField.getCentralId() + " and TaskActivityTaskRelationship.finalized = 0 and Location.geoCoordinate <> '' order by Task.priority";
        return this.doQueryBySQL(sql);
    }

    /**
     * Joins the activity task ids with ", ", so ids 4 and 9 give "4, 9". An empty list gives an
     * empty string, which makes the caller's "in ()"; SQLite accepts that and matches no rows.
     */
    private String createInStatementWithActivitiesIds(List<ActivityTask> listActivitiesWithRadiusRestriction) {
        StringBuilder idsValues = new StringBuilder();
        for (ActivityTask activityTask : listActivitiesWithRadiusRestriction) {
            if (idsValues.length() > 0) {
                idsValues.append(", ");
            }
            idsValues.append(activityTask.getId());
        }
        return idsValues.toString();
    }

    /**
     * Partial update: only startDateAndTime and the execution-history flag are written, and the
     * row is found by id, so every other column keeps its stored value.
     */
    public DataResult<Task> updateStartDateAndTimeAndHasExecutionHistoricalFlag(Task task) {
        ContentValues values = new ContentValues();
        values.put("startDateAndTime", task.getStartDateAndTime());
        values.put("hasBeginExecutionHistorical", task.hasBeginExecutionHistorical());
        return update(values, getDefaultCriteriaToCompare(task));
    }

    /**
     * Turns the task sort preference into the SQL keyword DESC or ASC for the route schedule
     * query.
     */
    private String getOrderByTypeAscOrDscFromRetrieveTasks(SystemParameters systemParameterValues) {
        String sortType;
        if (systemParameterValues.isOrderByTasksForDesc()) {
            sortType = "DESC";
        } else {
            sortType = "ASC";
        }
        return sortType;
    }

    /**
     * Builds route schedules from tasks joined to their Location through centralId. When activity
     * types are shown, a task is kept only if at least one of its activity types has
     * tasksCanBeScripted = 1. The sort order comes from the same ordination setting as the task
     * list, and the position in that order becomes each schedule's priority.
     */
    public List<WebRouterSchedule> getWebRouterSchedules(SystemParameters systemParameterValues) {
        List<WebRouterSchedule> schedules = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("select Task.id, Location.centralId, Location.description, Task.locationAddress, Location.geocoordinate, Task.dateAndTime, Task.expectedEndingDateAndTime ");
        sql.append("from Task, Location ");
        sql.append("where Task.locationId = Location.centralId ");
        if (systemParameterValues.isShowActivityType()) {
            sql.append("and exists ");
            sql.append("(select 1 from ActivityTask, TaskActivityTaskRelationship, ActivityType ");
            sql.append("where TaskActivityTaskRelationship.taskId = Task.id ");
            sql.append("and TaskActivityTaskRelationship.activityTaskId = ActivityTask.id ");
            sql.append("and ActivityTask.activityTypeId = ActivityType.id ");
            sql.append("and ActivityType.tasksCanBeScripted = 1) ");
        }
        // As in the task list, an ordination outside 1 to 5 adds no order.
        sql.append(systemParameterValues.getOrdinationWayTask() >= 1 && systemParameterValues.getOrdinationWayTask() <= 5 ? "order by " : "");
        switch (systemParameterValues.getOrdinationWayTask()) {
            case 1:
                sql.append("Task.locationDescription ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameterValues)).append(", ");
                sql.append("Task.locationDescription ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameterValues));
                break;
            case 2:
                sql.append("Task.locationAddress ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameterValues));
                break;
            case 3:
                sql.append("Task.observation ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameterValues));
                break;
            case 4:
                sql.append("Task.dateAndTime ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameterValues)).append(", ");
                sql.append("Task.priority ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameterValues));
                break;
            case 5:
                sql.append("Task.priority ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameterValues)).append(", ");
                sql.append("Task.dateAndTime ").append(getOrderByTypeAscOrDscFromRetrieveTasks(systemParameterValues));
                break;
        }

        // The cursor is closed in the finally block even when reading or date conversion throws,
        // and an empty result gives an empty list.
        Cursor cursor = getCursorFromSQL(sql.toString());
        try {
            if (cursor.moveToFirst()) {
                int priorityOrder = 0;
                DateFormatter dateFormatter = new DateFormatter();
                do {
                    WebRouterSchedule schedule = new WebRouterSchedule();
                    schedule.setServicelocal(new WebRouterServiceLocal());

                    schedule.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    // Priorities count from 1 in cursor order, so the third row gets priority 3.
                    // The order therefore follows the ORDER BY built above, not the task's own
                    // priority column.
                    schedule.setPriority(++priorityOrder);
                    // A null or empty dateAndTime becomes "". Otherwise the internal format is
                    // split into a database date and a database time joined by a single space;
                    // expectedEndingDateAndTime below is handled the same way.
                    String startDateAndTime = cursor.getString(cursor.getColumnIndex("dateAndTime"));
                    if (TextUtils.isEmpty(startDateAndTime)) {
                        schedule.setStartDateAndTime("");
                    } else {
                        schedule.setStartDateAndTime(
                                dateFormatter.convertStringInternalFormatToStringDateDBFormat(startDateAndTime)
                                        + " " +
                                        dateFormatter.convertStringInternalFormatToStringTimeDBFormat(startDateAndTime));
                    }

                    String endDateAndTime = cursor.getString(cursor.getColumnIndex("expectedEndingDateAndTime"));
                    if (TextUtils.isEmpty(endDateAndTime)) {
                        schedule.setFinishDateAndTime("");
                    } else {
                        schedule.setFinishDateAndTime(dateFormatter.convertStringInternalFormatToStringDateDBFormat(endDateAndTime) + " " + dateFormatter.convertStringInternalFormatToStringTimeDBFormat(endDateAndTime));
                    }

                    // The service local is built from the Location side: its central id, its
                    // description and its coordinates. The address comes from the task's copied
                    // locationAddress column rather than from Location.
                    schedule.getServicelocal().setId(cursor.getLong(cursor.getColumnIndex("centralId")));
                    schedule.getServicelocal().setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    schedule.getServicelocal().setGeoposition(cursor.getString(cursor.getColumnIndex("geoCoordinate")));
                    schedule.getServicelocal().setAddress(cursor.getString(cursor.getColumnIndex("locationAddress")));
                    schedules.add(schedule);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return schedules;
    }

    // Sorts grouping values in dd/MM/yyyy format as yyyy-MM-dd.
    public String addOrderByGroupingField() {
        // The LIKE pattern uses "_", which matches exactly one character, so only ten-character
        // values with slashes in positions 3 and 6 are rewritten. substr is 1-based: characters 7
        // to 10 become the year, 4 to 5 the month and 1 to 2 the day. Rewritten values then sort
        // chronologically as text, and any other value is sorted unchanged. The expression refers
        // to task.groupingField, so the calling query must expose a table or alias named task.
        return "CASE " +
                "WHEN task." + "groupingField" + " like  '__/__/____' " +
                "THEN " +
                "(substr(task." + "groupingField" + ", 7, 4) " +
                "|| " +
                "'-' " +
                "|| " +
                "substr(task." + "groupingField" + ", 4, 2) " +
                "|| " +
                "'-' " +
                "|| " +
                "substr(task." + "groupingField" + ", 1, 2)) " +
                "ELSE " +
                "task." + "groupingField" + " " +
                "END";
    }

}
