package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.TaskConferenceDAO;

/**
 * Ids of the tasks the server asked the device to confirm; they go back with the next sync.
 */
public class TaskConferenceService extends CrudService<Long> {

    public TaskConferenceService(Context context) {
        super(new TaskConferenceDAO(context));
    }
}
