/*
 * Builds a chooser of up to two add options, one to create a location and one to create a task,
 * and hands it to the result as an option adapter titled with the general add label. Each option
 * carries its drawable, translated label and the action to run when picked. The feature toggle is
 * read once in the constructor.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SimpleOptionModel;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.ArrayList;
import java.util.List;

public class ActionAddNewLocationOrNewTask extends LinkedAction {

    private SystemParameters systemParameters;
    private FeatureToggle featureToggle;

    public ActionAddNewLocationOrNewTask(Activity pActivity, SystemParameters systemParameters) {
        super(pActivity, false);
        this.systemParameters = systemParameters;
        this.featureToggle = new FeatureToggleService().getFeatureToggle();
    }

    @Override
    public void doAction() {
        List<SimpleOptionModel> options = new ArrayList<>();

        // Location creation depends only on the system parameters.
        if (systemParameters.canCreateLocation()) {
            SimpleOptionModel option = new SimpleOptionModel();
            option.setResourceImageId(R.drawable.new_location);
            option.setDescription(LanguageService.getValue(getActivity(), "listTasks.action.createNewLocal"));
            option.setAction(new ActionCreationNewLocationByActivityTemplateOrNormalFlow(getActivity(), true));

            options.add(option);
        }

        // The task option appears when either the system parameters allow task creation or the
        // feature toggle enables agent-based task creation; for example, canCreateTask false with
        // the toggle on still adds it.
        if (systemParameters.canCreateTask() || featureToggle.isEnableTaskCreationAccordingToTheAgent()) {
            SimpleOptionModel option = new SimpleOptionModel();
            option.setResourceImageId(R.drawable.new_task);
            option.setDescription(LanguageService.getValue(getActivity(), "listTasks.action.includeTask"));
            option.setAction(new ActionActivityTasksAddNewTask(getActivity()));

            options.add(option);
        }

        // If neither condition holds, the adapter is built from an empty list and is still passed
        // to the result.
        SimpleOptionAdapter adapter = new SimpleOptionAdapter(getActivity(), options);

        getResult().setSimpleOptionAdapter(adapter, LanguageService.getValue(getActivity(),"general.add"), true);
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }
}
