/*
 * Thin CRUD service for ActivityLocationMix records, delegating lookups to its typed DAO.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ActivityLocationMixDAO;
import com.cyvavik.umovandroid.model.ActivityLocationMix;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.HashSet;

public class ActivityLocationMixService extends CrudService<ActivityLocationMix> {

    private ActivityLocationMixDAO activityLocationMixDao;

    public ActivityLocationMixService(Context context) {
        super(new ActivityLocationMixDAO(context));

        activityLocationMixDao = (ActivityLocationMixDAO) getDAO();
    }

    /**
     * Passes the column name "id" to the DAO; a HashSet holds each id at most once.
     */
    public HashSet<Long> retrieveAllIds() {
        return activityLocationMixDao.retrieveAllIds("id");
    }

    /**
     * Lookup by the pair of activity task id and location id.
     */
    public DataResult<ActivityLocationMix> retrieveByActivityTaskIdAndLocationId(long activityTaskId, long locationId) {
        return activityLocationMixDao.retrieveByActivityTaskIdAndLocationId(activityTaskId, locationId);
    }
}
