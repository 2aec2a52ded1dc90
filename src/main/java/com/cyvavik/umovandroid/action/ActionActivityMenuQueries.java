/*
 * Looks up the agent's custom fields with their values and hands back an intent for the queries
 * list screen through the action result rather than starting it here. The action carries a
 * DowntimeConstraint from construction.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.model.CustomFieldImpl;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.view.ActivityQueriesListNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer "Queries": opens the queries list, with the agent's custom fields and their values for the
 * custom fields query.
 */
public class ActionActivityMenuQueries extends LinkedAction {


    public ActionActivityMenuQueries(Activity activity) {
        super(activity, false);
        addConstraint(new DowntimeConstraint(getActivity()));
    }

    @Override
    public void doAction() {
        CustomFieldService customFieldService = new CustomFieldService(getActivity());
        // The agent's custom fields query result is passed on with false as the second argument,
        // and the values come back as one list.
        List<CustomFieldImpl> customFields = customFieldService.getCustomFieldsAllTypesWithValues(
                customFieldService.retrieveAgentCustomFields().getQueryResult(), false);

        Intent intent = new Intent(getActivity(), ActivityQueriesListNew.class);
        // The list is copied into an ArrayList because Intent.putExtra takes a Serializable, which
        // ArrayList is and the List interface is not.
        intent.putExtra("customFields", new ArrayList<CustomFieldImpl>(customFields));
        // The intent is only stored on the result, so starting the screen is left to whatever runs
        // this action.
        getResult().setIntent(intent);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
