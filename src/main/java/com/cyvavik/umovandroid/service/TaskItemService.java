/*
 * Thin service over TaskItemDAO for task-item rows; the constructor casts the DAO once and keeps
 * it in a field, so the task-specific queries below call it without casting each time.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.TaskItemDAO;
import com.cyvavik.umovandroid.model.TaskItem;

import java.util.HashSet;

public class TaskItemService extends CrudService<TaskItem> {
    private TaskItemDAO itemDao;

    public TaskItemService(Context ctx) {
        super(new TaskItemDAO(ctx));
        itemDao = (TaskItemDAO) getDAO();
    }

    public boolean hasItemsOnTask(long taskId) {
        return itemDao.hasItemsOnTask(taskId);

    }

    public long getIdByTaskAndItem(long taskFK, long itemFK) {
        return itemDao.getIdByTaskAndItem(taskFK, itemFK);

    }

    public HashSet<Long> retrieveAllIds() {
        // Passes the column name "id" to the DAO, and the result is a set, so duplicate ids
        // collapse.
        return itemDao.retrieveAllIds("id");
    }
}
