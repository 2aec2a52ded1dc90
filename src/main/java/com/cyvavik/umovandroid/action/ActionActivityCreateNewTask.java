/*
 * Starts creating a new task, either by opening the location editor or by searching locations by
 * description. A search stores the description and search mode as the pending query for new tasks,
 * then runs a foreground sync with this object as listener. When the sync ends well, a single
 * match goes straight to the add-task confirmation. Any other count is offered as a list of
 * options, each leading to the same confirmation for its location.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter;
import com.cyvavik.umovandroid.model.LocationQueryForNewTask;
import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.model.LocationSearchMode;
import com.cyvavik.umovandroid.model.SimpleOptionModel;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LocationQueryForNewTaskService;
import com.cyvavik.umovandroid.service.LocationQueryResultService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class ActionActivityCreateNewTask extends LinkedAction implements SyncListener {
    /**
     * These are the values for locationOrigin; the field defaults to 0, which matches neither.
     */
    public static final int SEARCH_LOCATION = 1;
    public static final int CREATE_NEW_LOCATION = 2;

    private int locationOrigin = 0;

    private String locationDescription;
    private LocationSearchMode locationSearchMode;

    public ActionActivityCreateNewTask(Activity activity, int locationOrigin, String locationDescription, LocationSearchMode locationSearchMode) {
        super(activity, true);
        this.locationOrigin = locationOrigin;
        // The description and search mode are kept only for a search, so for every other origin
        // they stay null.
        if (locationOrigin == SEARCH_LOCATION) {
            this.locationDescription = locationDescription;
            this.locationSearchMode = locationSearchMode;
        }
    }

    @Override
    public void doAction() {
        // Only CREATE_NEW_LOCATION skips the search. Any other origin, including 0, goes through
        // the empty-description check, which then fails because no description was stored.
        if (locationOrigin == CREATE_NEW_LOCATION) {
            getResult().setNextAction(ActionEditLocation.createActionForCreateLocation(getActivity(), false));
        } else {
            if (validateEmptyValue()) {
                LocationQueryForNewTask locationQueryTask = new LocationQueryForNewTask();

                if (locationDescription != null) {
                    locationQueryTask.setSearchMode(locationSearchMode);
                    locationQueryTask.setLocalDescription(locationDescription);

                    new LocationQueryForNewTaskService().setLocationQueryForNewTask(locationQueryTask);

                    // This object is the listener, so the results are handled in onSyncEnd.
                    new ForegroundSyncController(getActivity(), getProcessingDialog(), 20, this).sync();
                }
            }
        }

    }

    /**
     * Returns false for a null or empty description and sets the localized warning as the result
     * message.
     */
    private boolean validateEmptyValue() {
        boolean result = true;
        if (TextUtils.isEmpty(locationDescription)) {
            result = false;
            getResult().setMessage(LanguageService.getValue(getActivity(), "message.locationSearchEmptyDescription"));
        }
        return result;
    }

    @Override
    public ActionBehavior getActionBehavior() {
        return null;
    }

    @Override
    public String getDataOnlineQuery() {
        return null;
    }

    @Override
    public void onSyncBegin() {

    }

    @Override
    public void onSyncEnd(boolean isSuccess, SyncResult result, boolean isConnected) {
        // A failed sync or a status that is not ok leaves the result untouched, so nothing further
        // happens.
        if (isSuccess && result.isStatusOk()) {
            LocationQueryResultService locationQueryResultService = new LocationQueryResultService();
            List<LocationQueryResult> locationsResults = locationQueryResultService.retrieveLocationQueryResults();
            // One result skips the choice. Zero results give an empty option list, and two or more
            // give one row each.
            if (locationsResults.size() == 1) {
                getResult().setNextAction(new ActionConfirmAddNewTask(getActivity(), locationsResults.get(0), true, null));
            } else {
                getResult().setSimpleOptionAdapter(getSimpleOptionAdapter(locationsResults), LanguageService.getValue(getActivity(), "menu.locals"), true);
            }
        }
    }

    /**
     * Each row shows the new-task icon, the location description and address, and carries its own
     * confirmation action for that location.
     */
    private SimpleOptionAdapter getSimpleOptionAdapter(List<LocationQueryResult> locationsResults) {
        List<SimpleOptionModel> options = new ArrayList<SimpleOptionModel>();
        for (LocationQueryResult locationQueryResult : locationsResults) {
            SimpleOptionModel simpleOptionModel = new SimpleOptionModel();
            simpleOptionModel.setResourceImageId(R.drawable.new_task);
            simpleOptionModel.setDescription(locationQueryResult.getDescription());
            simpleOptionModel.setDetails(locationQueryResult.getLocationAddress());
            simpleOptionModel.setAction(new ActionConfirmAddNewTask(getActivity(), locationQueryResult, true, null));
            options.add(simpleOptionModel);
        }
        SimpleOptionAdapter simpleOptionAdapter = new SimpleOptionAdapter(getActivity(), options);
        return simpleOptionAdapter;
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
