/*
 * Maps activity types to and from the ACTIVITYTYPE table and adds two read queries. Enum fields
 * are stored as their identifiers and parsed back with each type's parseByIdentifier, so the write
 * and read sides must stay symmetric. One query filters through Criteria, and the other runs a raw
 * join from an activity type down to a single task.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.type.ActivityTypeStructuralFunctionsType;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;

public class ActivityTypeDAO extends DAO<ActivityType>{

    public ActivityTypeDAO(Context context) {
        super("ACTIVITYTYPE", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate( ActivityType activityType, ContentValues contentValues) {

        //Id zero não é gravado, para que o banco gere um novo.
        if ( activityType.getId() != 0 )
            contentValues.put("id", activityType.getId());

        // The four enum fields below are written through getIdentifier, so none of them may be
        // null when a type is saved.
        contentValues.put("description", activityType.getDescription());
        contentValues.put("showTaskList", activityType.isShowTaskList());
        contentValues.put("urlIconDownload", activityType.getUrlIconDownload() );
        contentValues.put("taskExhibitionField1", activityType.getTaskExhibitionField1() );
        contentValues.put("taskExhibitionField2", activityType.getTaskExhibitionField2() );
        contentValues.put("taskExhibitionField3", activityType.getTaskExhibitionField3() );
        contentValues.put("taskExhibitionField4", activityType.getTaskExhibitionField4() );
        contentValues.put("showHeaderDataLocationAndTask", activityType.isShowHeaderDataLocationAndTask());
        contentValues.put("viewTypeTaskOnListOrGrid", activityType.getViewTypeTaskOnListOrGrid().getIdentifier() );
        // The structural function is read back with getString, unlike the other enums, which are
        // read with getInt.
        contentValues.put("structuralFunction", activityType.getStructuralFunction().getIdentifier() );
        contentValues.put("viewTaskType", activityType.getTaskViewType().getIdentifier() );
        contentValues.put("exhibitionOrder", activityType.getExhibitionOrder() );
        contentValues.put("activityTaskViewType", activityType.getActivityTaskViewType().getIdentifier() );
        contentValues.put("tasksCanBeScripted", activityType.isTasksCanBeScripted() );
        contentValues.put("showCountTasksByActivityType", activityType.isShowCountTasksByActivityType() );
        contentValues.put("calculateTraveledDistance", activityType.isCalculateTraveledDistance() );
        contentValues.put("showMapOptionInTask", activityType.isShowMapOptionInTask());
        contentValues.put("showAnaliticalQueryOptionInTask", activityType.isShowAnaliticalQueryOptionInTask());

    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(ActivityType activityType ) {

        Criteria whereClause = new Criteria( "id", activityType.getId() );

        return whereClause;
    }

    /**
     * Rebuilds an ActivityType from the current cursor row; flag columns count as true only when
     * they hold 1.
     */
    @Override
    protected ActivityType readFromCursor(Cursor cursor) {

        ActivityType activityType = new ActivityType();

        activityType.setId( cursor.getLong( cursor.getColumnIndex("id") ) );
        activityType.setDescription( cursor.getString( cursor.getColumnIndex("description") ) );
        activityType.setShowTaskList( cursor.getInt( cursor.getColumnIndex("showTaskList") ) == 1);
        activityType.setUrlIconDownload( cursor.getString( cursor.getColumnIndex("urlIconDownload") ) );
        activityType.setTaskExhibitionField1( cursor.getString( cursor.getColumnIndex("taskExhibitionField1") ) );
        activityType.setTaskExhibitionField2( cursor.getString( cursor.getColumnIndex("taskExhibitionField2") ) );
        activityType.setTaskExhibitionField3( cursor.getString( cursor.getColumnIndex("taskExhibitionField3") ) );
        activityType.setTaskExhibitionField4( cursor.getString( cursor.getColumnIndex("taskExhibitionField4") ) );
        activityType.setShowHeaderDataLocationAndTask( cursor.getInt( cursor.getColumnIndex("showHeaderDataLocationAndTask") ) == 1);
        // Each enum column goes through parseByIdentifier, which reverses the getIdentifier call
        // used in setContentValuesToCreateOrUpdate.
        activityType.setViewTypeTaskOnListOrGrid( ViewTaskOnListOrGridType.parseByIdentifier( cursor.getInt( cursor.getColumnIndex("viewTypeTaskOnListOrGrid")) ) );
        activityType.setStructuralFunction( ActivityTypeStructuralFunctionsType.parseByIdentifier( cursor.getString( cursor.getColumnIndex("structuralFunction")) ) );
        activityType.setTaskViewType( TaskViewType.parseByIdentifier( cursor.getInt( cursor.getColumnIndex("viewTaskType")) ));
        activityType.setExhibitionOrder( cursor.getInt( cursor.getColumnIndex("exhibitionOrder") ) );
        activityType.setActivityTaskViewType( ActivityTaskViewType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("activityTaskViewType")) ) );
        activityType.setTasksCanBeScripted( cursor.getInt( cursor.getColumnIndex("tasksCanBeScripted") ) == 1 );
        activityType.setShowCountTasksByActivityType( cursor.getInt( cursor.getColumnIndex("showCountTasksByActivityType") ) == 1 );
        activityType.setCalculateTraveledDistance( cursor.getInt( cursor.getColumnIndex("calculateTraveledDistance") ) == 1 );
        activityType.setShowMapOptionInTask( cursor.getInt(cursor.getColumnIndex("showMapOptionInTask")) == 1 );
        activityType.setShowAnaliticalQueryOptionInTask( cursor.getInt(cursor.getColumnIndex("showAnaliticalQueryOptionInTask")) == 1 );

        return activityType;
    }

    @Override
    protected String[] getOrderByCollumnNames() {

        return new String[]{ "exhibitionOrder", "description" };
    }

    /**
     * Returns every type whose structuralFunction differs from the
     * MENU_LATERAL_STRUCTURAL_FUNCTION identifier, in the default order.
     */
    public DataResult<ActivityType> retrieveAllWithoutMenuLateralStructuralFunction() {

        Criteria criteria = new Criteria( "structuralFunction", "<>", ActivityTypeStructuralFunctionsType.MENU_LATERAL_STRUCTURAL_FUNCTION.getIdentifier() );

        DataResult<ActivityType> activityTypes = this.retrieve( criteria );

        return activityTypes;

    }

    public DataResult<ActivityType> retrieveAllActivityTypeFromTask( String idTask ){
        // Só ids numéricos entram no SQL; qualquer outro valor não encontra registros.
        String safeIdTask = idTask != null && idTask.matches("-?\\d+") ? idTask : "NULL";

        // The id is put straight into the SQL text, so "42" yields "WHERE TASK.id = 42", while a
        // non-numeric value yields "TASK.id = NULL", a comparison that is never true in SQL.
        String whereTask = "JOIN TASK ON TASK.id = TASKACTIVITYTASKRELATIONSHIP.taskId " +
                           "WHERE TASK.id = "+safeIdTask+" ";

            // The join runs from type to activity task, to the task relationship, to the task.
            // DISTINCT keeps a type that is used by several activity tasks of the same task to a
            // single row, and the ORDER BY matches getOrderByCollumnNames.
            String sql = "SELECT DISTINCT ACTIVITYTYPE.* FROM ACTIVITYTYPE " +
                         "JOIN ACTIVITYTASK ON ACTIVITYTYPE.id = ACTIVITYTASK.activityTypeId " +
                         "JOIN TASKACTIVITYTASKRELATIONSHIP ON ACTIVITYTASK.id = TASKACTIVITYTASKRELATIONSHIP.activityTaskId " +
                        whereTask +
                        "ORDER BY exhibitionOrder, description";

            // Selecting ACTIVITYTYPE.* gives each row the columns that readFromCursor reads.
            return  this.doQueryBySQL(sql);

    }

}
