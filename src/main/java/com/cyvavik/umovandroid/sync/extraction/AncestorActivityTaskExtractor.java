/*
 * Inserts one ancestor link per server record: the activity task id, its ancestor activity task
 * id, and the link type parsed from an int identifier. Every record is created; nothing is
 * updated, deleted or cleared first. This class overrides neither onExtractBegin nor onExtractEnd.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.AncestorActivityTask;
import com.cyvavik.umovandroid.service.AncestorActivityTaskService;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.type.AncestorActivityTaskType;

public class AncestorActivityTaskExtractor extends EntityExtractor {

    private AncestorActivityTaskService ancestorActivityTaskService;

    public AncestorActivityTaskExtractor(Context context){
        ancestorActivityTaskService = new AncestorActivityTaskService(context);
    }

    @Override
    public CrudService getService() {
        return ancestorActivityTaskService;
    }

    @Override
    public void extractRecord(RecordData recordData) {
        AncestorActivityTask entity = new AncestorActivityTask();
        entity.setActivityTaskId(recordData.getNextLong());
        entity.setAncestorActivityTaskId(recordData.getNextLong());
        entity.setType(AncestorActivityTaskType.parseByIdentifier(recordData.getNextInt()));
        // A plain create; no existence check is made here.
        ancestorActivityTaskService.create(entity);
    }

}
