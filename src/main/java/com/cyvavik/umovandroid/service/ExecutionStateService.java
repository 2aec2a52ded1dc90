/*
 * Keeps the single stored record of which task, activity, section, item group, item and activity
 * historical were left unfinished, behind a static cache shared by every instance.
 * getExecutionState loads it once, from the first stored record. When the table is empty, it
 * builds and saves a new record from the older SystemParameters values instead. The setters and
 * clear methods all change that cached object and save it at once, and releaseExecutionState drops
 * the cache so the next read reloads it.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ExecutionStateDAO;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;

public class ExecutionStateService extends CrudService<ExecutionState> {

    /**
     * Static, so every instance reads and changes the same object until releaseExecutionState
     * clears it.
     */
    private static ExecutionState cachedExecutionState;

    public ExecutionStateService(Context context) {
        super(new ExecutionStateDAO(context));
    }

    /**
     * The class lock guards the shared static cache across instances, because the method's own
     * lock covers only this instance.
     */
    public synchronized ExecutionState getExecutionState() {
        synchronized (ExecutionStateService.class) {
            if (cachedExecutionState == null) {
                // An empty table means no record was saved yet, so one is built from
                // SystemParameters, saved, and becomes the cached record.
                if (getRecordsCount() == 0) {
                    cachedExecutionState = this.convertFromOldSystemParametersData();
                } else {
                    cachedExecutionState = retrieveAll().getQueryResult().get(0);
                }
            }
            return cachedExecutionState;
        }
    }

    public void saveExecutionState(ExecutionState parExecutionState) {
        createOrUpdate(parExecutionState);
    }

    public void setTaskAndActivityAsIncomplete(Task parTask, ActivityTask parActivityTask, ActivityHistorical parActivityHistorical) {
        // Consultation activities are never recorded as incomplete.
        if (!parActivityTask.isConsultation()) {
            ExecutionState state = this.getExecutionState();
            state.setIncompleteItemTaskId(parTask.getId());
            state.setIncompleteItemActivityId(parActivityTask.getId());
            state.setIncompleteActivityHistoricalId(parActivityHistorical.getId());
            saveExecutionState(state);
        }
    }

    public void setSectionItemGroupAndItemAsIncomplete(ActivityTask parActivityTask, Section parSection, ItemGroup parItemGroup, Item parItem, ActivityHistorical parActivityHistorical) {
        if (!parActivityTask.isConsultation()) {
            ExecutionState state = this.getExecutionState();
            state.setIncompleteItemSectionId(parSection.getId());
            state.setIncompleteItemSubgroupId(parItemGroup.getId());
            state.setIncompleteItemId(parItem.getId());
            state.setIncompleteActivityHistoricalId(parActivityHistorical.getId());
            saveExecutionState(state);
        }
    }

    public void clearIncompleteActivityInformation() {
        ExecutionState state = this.getExecutionState();
        // Zero is the value these methods use for no incomplete entry.
        state.setIncompleteItemTaskId(0);
        state.setIncompleteItemActivityId(0);
        state.setIncompleteItemSectionId(0);
        state.setIncompleteItemSubgroupId(0);
        state.setIncompleteItemId(0);
        state.setIncompleteActivityHistoricalId(0);
        saveExecutionState(state);
    }

    public void clearIncompleteSectionSubgroupAndItemInformation() {
        ExecutionState state = this.getExecutionState();
        // Removes the suspended section, item group and item for the stored activity and task
        // before their ids are zeroed. The task, activity and historical ids are kept.
        SuspendedActivityAndTaskService suspendedActivityAndTaskService = new SuspendedActivityAndTaskService(this.getContext());
        suspendedActivityAndTaskService.removeIncompletedSectionItemGroupAndItem(state.getIncompleteItemActivityId(), state.getIncompleteItemTaskId());
        state.setIncompleteItemSectionId(0);
        state.setIncompleteItemSubgroupId(0);
        state.setIncompleteItemId(0);
        saveExecutionState(state);
    }

    /**
     * Copies the five incomplete task, activity, section, item group and item ids from
     * SystemParameters into a new state, which is saved before it is returned.
     */
    public ExecutionState convertFromOldSystemParametersData() {
        ExecutionState state = new ExecutionState();
        SystemParameters systemParameters = this.getServiceProvider().getService(SystemParametersService.class).getSystemParameters();
        state.setIncompleteItemTaskId(systemParameters.getTaskIncompletedFill());
        state.setIncompleteItemActivityId(systemParameters.getActivityIncompletedFill());
        state.setIncompleteItemSectionId(systemParameters.getSectionIncompletedFill());
        state.setIncompleteItemSubgroupId(systemParameters.getItemGroupIncompletedFill());
        state.setIncompleteItemId(systemParameters.getItemIncompletedFill());
        saveExecutionState(state);
        return state;
    }

    /**
     * Not synchronized, and clears only the cache, not the stored record.
     */
    public static void releaseExecutionState() {
        cachedExecutionState = null;
    }
}
