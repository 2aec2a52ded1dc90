/*
 * Gathers activity task ids from the server, one long per record. It deletes them in a single call
 * once extraction ends and the base class has finished its own end step.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.CrudService;

import java.util.ArrayList;
import java.util.List;

public class ActivityTaskDeleteExtractor extends EntityExtractor {

    private ActivityTaskService activityTaskService;
    private List<Long> ids;

    public ActivityTaskDeleteExtractor(Context context){
        activityTaskService = new ActivityTaskService(context);
    }

    @Override
    public CrudService getService() {
        return activityTaskService;
    }

    @Override
    public void onExtractBegin() {
        // Reset at each start so only this extraction's ids are deleted.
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
        // Called even when no records arrived, with an empty list.
        activityTaskService.deleteActivitiesByIds(ids);
    }
}
