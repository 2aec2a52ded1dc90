/*
 * Maps TaskType objects to the TASKTYPE table through the generic DAO base, storing only centralId
 * and description.
 */
package com.cyvavik.umovandroid.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.cyvavik.umovandroid.db.Criteria
import com.cyvavik.umovandroid.model.TaskType

class TaskTypeDAO(context: Context?) : DAO<TaskType>("TASKTYPE", context) {
    override fun getDefaultCriteriaToCompare(taskType: TaskType?): Criteria {
        // centralId alone identifies a task type, the same column getKeyField names.
        return Criteria("centralId", taskType!!.centralId)
    }

    override fun setContentValuesToCreateOrUpdate(
        taskType: TaskType?,
        values: ContentValues?
    ) {
        values!!.put("centralId", taskType!!.centralId)
        values.put("description", taskType.description)
    }

    override fun readFromCursor(cursor: Cursor?): TaskType {
        val taskType = TaskType()
        taskType.centralId =
            cursor!!.getLong(cursor.getColumnIndex("centralId"))
        taskType.description =
            cursor.getString(cursor.getColumnIndex("description"))
        return taskType
    }

    override fun getOrderByCollumnNames(): Array<String> {
        // Names description as the only column to order by.
        return arrayOf<String>("description")
    }

    override fun getKeyField(): String {
        return "centralId"
    }
}
