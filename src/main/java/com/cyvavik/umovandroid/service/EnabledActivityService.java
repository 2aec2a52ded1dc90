package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.EnabledActivityDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.EnabledActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * CRUD service for enabled activities with two list helpers: one builds a selection list headed by
 * an "all" entry, and one turns ids into sorted descriptions.
 */
public class EnabledActivityService extends CrudService<EnabledActivity> {

    public EnabledActivityService(Context context) {
        super(new EnabledActivityDAO(context));
    }

    public DataResult<EnabledActivity> retrieveAllForAnaliticalQueryList() {
        DataResult<EnabledActivity> result = retrieveAll();
        // The placeholder has id -1 and the localized "all" text, and it is inserted at index 0 of
        // the retrieved list.
        EnabledActivity enabledActivity = new EnabledActivity();
        enabledActivity.setId(-1L);
        enabledActivity.setDescription(LanguageService.getValue(getContext(), "activeActivities.all"));
        result.getQueryResult().add(0, enabledActivity);
        return result;
    }

    public List<String> getActivitiesDescriptions(List<Long> enabledActivitiesId) {
        List<String> descriptions = new ArrayList<>();
        // Ids with no record are skipped, and duplicate ids give duplicate descriptions; the
        // result is sorted in natural String order.
        for (Long enabledActivityId : enabledActivitiesId) {
            EnabledActivity enabledActivity = retrieveById(enabledActivityId);
            if (enabledActivity != null) {
                descriptions.add(enabledActivity.getDescription());
            }
        }
        Collections.sort(descriptions);
        return descriptions;
    }
}
