/*
 * Runs a free-text task search for the fragment's activity type and shows the result in
 * TaskFragmentMD. doAction first stores basic fields through SearchTaskAndLocationFieldsService,
 * then sets the task display mode to 1. It then queries TaskService and passes the list to the
 * fragment, with only the final redraw posted to the UI thread.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.fragment.materialdesign.TaskFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.SearchTaskAndLocationFieldsService;
import com.cyvavik.umovandroid.service.TaskService;

import java.util.List;

public class ActionSearchTasksMD extends LinkedAction {

    private TaskFragmentMD taskFragment;
    private TaskService taskService;
    private String queryValue;
    private List<Task> tasks;

    public ActionSearchTasksMD(Activity activity, TaskFragmentMD taskFragment, String queryValue) {
        super(activity);
        this.taskFragment = taskFragment;
        this.queryValue = queryValue;
        taskService = new TaskService(getActivity());
    }

    @Override
    public void doAction() {

        SearchTaskAndLocationFieldsService searchTaskAndLocationFieldsService = new SearchTaskAndLocationFieldsService(getActivity());
        searchTaskAndLocationFieldsService.storeBasicFields();

        // This is a static call on TaskExecutionManager, not on its singleton instance.
        TaskExecutionManager.setModeShowTasks(1);
        tasks = taskService.searchTasks(queryValue, taskFragment.getActivityType()).getQueryResult();
        loadResultFromTaskSearch();
    }

    private void loadResultFromTaskSearch() {
        // The task list is handed over on the calling thread. Only showTasks runs on the UI
        // thread.
        taskFragment.setTasks(tasks);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskFragment.showTasks();
            }
        });
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }

}
