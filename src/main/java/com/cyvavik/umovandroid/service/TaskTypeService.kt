/*
 * Provides CRUD access to TaskType through TaskTypeDAO, and adds a query that returns the set of
 * ids read from the centralId column.
 */
package com.cyvavik.umovandroid.service

import android.content.Context
import com.cyvavik.umovandroid.dao.TaskTypeDAO
import com.cyvavik.umovandroid.model.TaskType
import java.util.HashSet

class TaskTypeService(context: Context) : CrudService<TaskType>(TaskTypeDAO(context)) {

    fun retrieveAllIds(): HashSet<Long> {
        return dao.retrieveAllIds("centralId")
    }
}
