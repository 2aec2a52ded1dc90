/*
 * Collects the central task ids sent during sync. It clears the tasks-to-show list before
 * extraction and, at the end, passes every collected id to deleteOtherTasks with its flag set to
 * false.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.TaskService;

import java.util.ArrayList;
import java.util.List;

public class TaskConferenceExtractor extends EntityExtractor {

    private TaskService taskService;
    private List<Long> centralIds;

    public TaskConferenceExtractor(Context context) {
        taskService = new TaskService(context);
        centralIds = new ArrayList<Long>();
    }

    @Override
    public CrudService getService() {
        return taskService;
    }

    @Override
    public void extractRecord(RecordData record) {
        // Only the id column is consumed, and nothing is written per record.
        centralIds.add(record.getNextLong());
    }

    @Override
    public void onExtractBegin() {
        taskService.clearTasksToShowOnActivityTasks();
    }

    @Override
    public void onExtractEnd() {
        taskService.deleteOtherTasks(centralIds, false);
    }

}
