package com.cyvavik.umovandroid.expressions;

import android.content.Context;

import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.ServiceProvider;

public class CustomEntityEntryManipulator {

    private CustomEntityEntryService customEntityEntryService;
    private Context context;
    private TaskExecutionManager taskExecutionManager;
    private CustomFieldValueService customFieldValueService;
    private static CustomEntityEntry currentEntry;

    public CustomEntityEntryManipulator(Context context, TaskExecutionManager taskExecutionManager) {

        this.customEntityEntryService = new ServiceProvider(context).getService(CustomEntityEntryService.class);
        this.context = context;
        this.taskExecutionManager = taskExecutionManager;
        this.customFieldValueService = new ServiceProvider(context).getService(CustomFieldValueService.class);
    }

    public CustomEntityEntry getCurrent() {
        return getCurrentCustomEntityEntry();
    }

    public static CustomEntityEntry getCurrentCustomEntityEntry() {
        return currentEntry;
    }

    public static void setCurrentCustomEntityEntry(CustomEntityEntry currentCustomEntityEntry) {
        CustomEntityEntryManipulator.currentEntry = currentCustomEntityEntry;
    }

    /**
     * This method retrieves, if it exists, the value of field on a record of some entity.
     *
     * @param entityAlternativeId entity alternative id
     * @param fieldAlternativeId field alternative id
     * @param matchFieldAlternativeId alternative id of the field used to find the record
     * @param matchFieldValue value the matching field must have
     * @return the value of the field
     */
    public String getValueOfFieldOfEntry(String entityAlternativeId, String fieldAlternativeId, String matchFieldAlternativeId, String matchFieldValue){
        return customEntityEntryService.retrieveByCustomEntityIdAndValueOfField(entityAlternativeId, fieldAlternativeId, matchFieldAlternativeId, matchFieldValue);

    }


}
