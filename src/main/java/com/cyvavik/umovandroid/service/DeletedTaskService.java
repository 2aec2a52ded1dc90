package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.DeletedTaskDAO;
import com.cyvavik.umovandroid.model.DeletedTask;

/**
 * Tasks removed on the device, kept until the server is told.
 */
public class DeletedTaskService extends CrudService<DeletedTask> {

    public DeletedTaskService(Context context) {
        super(new DeletedTaskDAO(context));
    }
}
