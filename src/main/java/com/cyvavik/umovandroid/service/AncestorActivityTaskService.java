/*
 * Stores links from an activity task to its ancestor activity tasks. Links are read by task id and
 * link type and deleted by task id; update is blocked, so links are only created or removed.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.AncestorActivityTaskDAO;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.AncestorActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.type.AncestorActivityTaskType;

import java.util.ArrayList;
import java.util.List;

public class AncestorActivityTaskService extends CrudService<AncestorActivityTask> {

    public AncestorActivityTaskService(Context context) {
        super(new AncestorActivityTaskDAO(context));
    }

    public DataResult<AncestorActivityTask> retrieveByActivityTaskIdAndType(long activityTaskId, AncestorActivityTaskType type) {
        return ((AncestorActivityTaskDAO)getDAO()).retrieveByActivityTaskIdAndType(activityTaskId, type);
    }

    /**
     * Always throws a RuntimeException, so an existing link cannot be changed through this
     * service.
     */
    @Override
    public DataResult<AncestorActivityTask> update(AncestorActivityTask object) {
        throw new RuntimeException("method not allowed");
    }

    public DataResult<AncestorActivityTask> deleteByActivityTaskId(long activityTaskId) {
        return ((AncestorActivityTaskDAO)getDAO()).deleteByActivityTaskId(activityTaskId);
    }

    /**
     * Collects the ancestor ids of the links typed OBSTRUCT_EXECUTION for the given task, in query
     * order. Returns an empty list when there are none.
     */
    public List<Long> retrieveObstructiveActivitiesIds(ActivityTask activityTask) {
        DataResult<AncestorActivityTask> obstructiveActivities = retrieveByActivityTaskIdAndType(activityTask.getId(), AncestorActivityTaskType.OBSTRUCT_EXECUTION);
        List<Long> obstructiveActivitiesList = new ArrayList<>();
        for (AncestorActivityTask ancestor : obstructiveActivities.getQueryResult()) {
            obstructiveActivitiesList.add(ancestor.getAncestorActivityTaskId());
        }
        return obstructiveActivitiesList;
    }
}
