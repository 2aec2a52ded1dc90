/*
 * Applies server records to the activity location mix table. Each record either queues its id for
 * deletion through the base extractor, or is updated or created depending on whether its id was
 * stored when extraction began.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityLocationMix;
import com.cyvavik.umovandroid.service.ActivityLocationMixService;
import com.cyvavik.umovandroid.service.CrudService;

import java.util.HashSet;

public class ActivityLocationMixExtractor extends EntityExtractor {

    private ActivityLocationMixService activityLocationMixService;
    private HashSet<Long> ids;

    public ActivityLocationMixExtractor(Context context){
        activityLocationMixService = new ActivityLocationMixService(context);
    }

    @Override
    public CrudService getService() {
        return activityLocationMixService;
    }

    @Override
    public void onExtractBegin() {
        // The id set is read once per extraction. Rows created later in the same extraction are
        // not added to it.
        ids = activityLocationMixService.retrieveAllIds();
    }

    @Override
    public void extractRecord(RecordData recordData) {
        ActivityLocationMix entity = new ActivityLocationMix();
        // Field order: id, activity task id, location id, mix id, then a 1/0 delete flag.
        entity.setId(recordData.getNextLong());
        entity.setActivityTaskId(recordData.getNextLong());
        entity.setLocationId(recordData.getNextLong());
        entity.setMixId(recordData.getNextLong());
        // Flagged records are only queued through addIdToBeDeleted; nothing is deleted here.
        if (recordData.getNextBooleanAs1Or0()){
            super.addIdToBeDeleted(entity.getId());
        }else{
            createOrUpdate(entity);
        }
    }

    private void createOrUpdate(ActivityLocationMix entity) {

        if (ids.contains(entity.getId())){
            activityLocationMixService.update(entity);
        }else{
            activityLocationMixService.create(entity);
        }
    }

}
