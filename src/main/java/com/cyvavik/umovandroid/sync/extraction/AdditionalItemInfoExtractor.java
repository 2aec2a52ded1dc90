/*
 * Applies server records to the additional item info table. Each record either queues its id for
 * deletion or creates or updates its row. The id set loaded at the start decides between create
 * and update, and grows as rows are created.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.AdditionalItemInfo;
import com.cyvavik.umovandroid.service.AdditionalItemInfoService;
import com.cyvavik.umovandroid.service.CrudService;

import java.util.HashSet;

public class AdditionalItemInfoExtractor extends EntityExtractor {

    private AdditionalItemInfoService additionalItemInfoService;
    private HashSet<Long> ids;

    public AdditionalItemInfoExtractor(Context context){
        additionalItemInfoService = new AdditionalItemInfoService(context);
    }

    @Override
    public CrudService getService() {
        return additionalItemInfoService;
    }

    @Override
    public void onExtractBegin() {
        // Snapshot of stored ids, taken once; rows created during this extraction are added to
        // it.
        ids = additionalItemInfoService.retrieveAllIds();
    }

    @Override
    public void extractRecord(RecordData recordData) {
        AdditionalItemInfo entity = new AdditionalItemInfo();
        // Layout: id, location id, section id, item id, info text, then a 1/0 delete flag.
        entity.setId(recordData.getNextLong());
        entity.setLocationId(recordData.getNextLong());
        entity.setSectionId(recordData.getNextLong());
        entity.setItemId(recordData.getNextLong());
        entity.setInfo(recordData.getNextString());
        if (recordData.getNextBooleanAs1Or0()){
            // Only queued through the base class here; the row is not removed directly.
            super.addIdToBeDeleted(entity.getId());
        }else{
            createOrUpdate(entity);
        }
    }

    protected void createOrUpdate(AdditionalItemInfo entity) {

        if (ids.contains(entity.getId())){
            additionalItemInfoService.update(entity);
        }else{
            additionalItemInfoService.create(entity);
            // Keeps the set current so a repeated id in the same batch becomes an update. A first
            // record with id 7 creates the row, and a second record with id 7 updates it.
            ids.add(entity.getId());
        }
    }

}
