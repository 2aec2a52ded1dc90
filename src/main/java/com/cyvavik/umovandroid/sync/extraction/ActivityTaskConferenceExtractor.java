/*
 * Collects the activity task ids sent by the server, one long per record. After the base
 * end-of-extraction step, it passes the whole list to the service, which decides which activities
 * must be activated.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.CrudService;

import java.util.ArrayList;
import java.util.List;

public class ActivityTaskConferenceExtractor extends EntityExtractor {

    private ActivityTaskService activityTaskService;
    private List<Long> ids;

    public ActivityTaskConferenceExtractor(Context context){
        activityTaskService = new ActivityTaskService(context);
    }

    @Override
    public CrudService getService() {
        return activityTaskService;
    }

    @Override
    public void onExtractBegin() {
        // A fresh list for each extraction, so ids from an earlier run never carry over.
        // Duplicates are kept, in the order they arrive.
        ids = new ArrayList<>();
    }

    @Override
    public void extractRecord(RecordData recordData) {
        long id = recordData.getNextLong();
        ids.add(id);
    }

    @Override
    public void onExtractEnd() {
        super.onExtractEnd();
        // Runs after super.onExtractEnd, with an empty list if no records came.
        activityTaskService.verifyActivitiesThatMustBeActivated(ids);
    }
}
