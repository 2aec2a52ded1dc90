/*
 * Writes history answers onto the current task: the "observation" property, plus custom field
 * values keyed by the task id. The task is saved once at the end hook, only if a property was
 * updated.
 */
package com.cyvavik.umovandroid.service.retroalimentation;

import android.content.Context;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.service.TaskService;

import java.util.ArrayList;
import java.util.List;

public class TaskRetroalimentation extends EntityRetroalimentation {

    private TaskService taskService;

    public TaskRetroalimentation(Context context) {
        super(context);
        this.taskService = new TaskService(context);
    }

    @Override
    public void updateProperty(String propertyName, long fromSectionFieldId, ActivityHistorical activityHistorical, boolean mustDeleteToFieldValueWhenFromSectionFieldIsNull) {

        // Property sources are read against the default item id from system parameters rather than
        // the current item.
        RetroalimentationPropertyStatus retroalimentationPropertyStatus = getValueToUpdateProperty(activityHistorical, getDefaultItemId(), fromSectionFieldId, mustDeleteToFieldValueWhenFromSectionFieldIsNull);

        if (retroalimentationPropertyStatus.isMustDoPropertyRetroalimentation()) {

            switch (propertyName) {
                case "observation":
                    getCurrentTask().setObservation(retroalimentationPropertyStatus.getValue());
                    break;
            }

            // Set even when the property name matches no case, so the end hook still saves the
            // task.
            setSomePropertyWasUpdated(true);

        }

    }

    @Override
    public void onRetroalimentationFieldsStart() {
    }

    @Override
    public void onRetroalimentationFieldsEnd() {

        if (isSomePropertyWasUpdated()) {
            this.taskService.update(getCurrentTask());
        }

    }

    @Override
    public List<RecordIdAndItemId> getRecordIds(ActivityHistorical activityHistorical) {

        List<RecordIdAndItemId> recordIds = new ArrayList<>();

        RecordIdAndItemId recordIdAndItemId = new RecordIdAndItemId();
        // The record id comes from the manager's singleton instance, not from the manager set on
        // this handler.
        recordIdAndItemId.setRecordId(TaskExecutionManager.getInstance().getCurrentTask().getId());
        // When the rule's execution moment equals 2, the current item's ids locate the answers.
        // Otherwise the default item id is used and the grouping-duplicate id stays 0.
        if (getRetroalimentation().getExecutionMoment() == 2) {
            recordIdAndItemId.setItemId(getCurrentItem().getId());
            recordIdAndItemId.setGroupingDuplicateItemId(getCurrentItem().getGroupingDuplicateItemId());
        } else {
            recordIdAndItemId.setItemId(getDefaultItemId());
        }
        recordIds.add(recordIdAndItemId);

        return recordIds;
    }


}
