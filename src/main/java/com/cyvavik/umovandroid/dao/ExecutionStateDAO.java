/*
 * Saves and restores an ExecutionState in the EXECUTIONSTATE table as seven id columns: task,
 * activity, section, subgroup, item, grouping duplicate item and activity historical.
 * setContentValuesToCreateOrUpdate and readFromCursor must stay column for column in step, so a
 * new field needs a put and a matching read. No id or key column is written, and the compare
 * criteria carry no column condition.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ExecutionState;

public class ExecutionStateDAO extends DAO<ExecutionState> {
    public ExecutionStateDAO(Context context) {
        super("EXECUTIONSTATE", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(ExecutionState executionState, ContentValues values) {
        // Every id is written as given, including 0; there is no skip for unset values here.
        values.put("incompleteItemTaskId", executionState.getIncompleteItemTaskId());
        values.put("incompleteItemActivityId", executionState.getIncompleteItemActivityId());
        values.put("incompleteItemSectionId", executionState.getIncompleteItemSectionId());
        values.put("incompleteItemSubgroupId", executionState.getIncompleteItemSubgroupId());
        values.put("incompleteItemId", executionState.getIncompleteItemId());
        values.put("incompleteGroupingDuplicateItemId", executionState.getIncompleteGroupingDuplicateItemId());
        values.put("incompleteActivityHistoricalId", executionState.getIncompleteActivityHistoricalId());

    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(ExecutionState generalItem) {
        // Built with no column or value, so comparison is not keyed on any field of the state.
        return new Criteria();
    }

    @Override
    protected ExecutionState readFromCursor(Cursor cursor) {
        ExecutionState executionState = new ExecutionState();

        // Each read uses the same column name as the matching put above; a rename must change both
        // places.
        executionState.setIncompleteItemTaskId(cursor.getLong(cursor.getColumnIndex("incompleteItemTaskId")));
        executionState.setIncompleteItemActivityId(cursor.getLong(cursor.getColumnIndex("incompleteItemActivityId")));
        executionState.setIncompleteItemSectionId(cursor.getLong(cursor.getColumnIndex("incompleteItemSectionId")));
        executionState.setIncompleteItemSubgroupId(cursor.getLong(cursor.getColumnIndex("incompleteItemSubgroupId")));
        executionState.setIncompleteItemId(cursor.getLong(cursor.getColumnIndex("incompleteItemId")));
        executionState.setIncompleteGroupingDuplicateItemId(cursor.getLong(cursor.getColumnIndex("incompleteGroupingDuplicateItemId")));
        executionState.setIncompleteActivityHistoricalId(cursor.getLong(cursor.getColumnIndex("incompleteActivityHistoricalId")));

        return executionState;
    }


}
