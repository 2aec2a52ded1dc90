/*
 * Loads the task list for one activity type into a fragment through ITaskFragmentBehavior. It
 * first clears the fragment's search when TaskExecutionManager says that moving from the current
 * activity type calls for it. It then fetches tasks according to the global show-tasks mode,
 * stores them in the fragment and asks it to display them. The services and system parameters are
 * created once, in the constructor.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.fragment.ITaskFragmentBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskService;

import java.util.List;

public class ActionCreateTaskFragment extends LinkedAction {

    private ITaskFragmentBehavior taskFragmentBehavior;
    private ActivityType activityType;
    private List<Task> tasks;
    private SystemParameters systemParameters;
    private ActivityTypeService activityTypeService;
    private TaskService taskService;


    public ActionCreateTaskFragment(Activity activity, ITaskFragmentBehavior taskFragmentBehavior, ActivityType activityType) {
        super(activity);
        this.taskFragmentBehavior = taskFragmentBehavior;
        this.activityType = activityType;
        this.systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
        this.activityTypeService = new ActivityTypeService(getActivity());
        this.taskService = new TaskService(getActivity());
    }

    @Override
    public void doAction() {
        if (TaskExecutionManager.clearSearchWhenChangeActivityType(TaskExecutionManager.getInstance().getCurrentActivityType(), activityType)) {
            closeAndClearMaterialDesignSearchLayout();
        }

        // Mode 0 loads the default list capped by the list-limit parameter, and mode 1 runs a text
        // search using the stored search value. Any other mode leaves tasks unchanged, which is
        // null on a fresh instance.
        switch (TaskExecutionManager.getModeShowTasks()) {
            case 0:
                tasks = findTasks();
                break;

            case 1:
                tasks = taskService.searchTasks(TaskExecutionManager.getValueToFindOnTasksSearch(), activityType).getQueryResult();
                break;
        }

        loadTasksOnFragment();
    }

    /**
     * Posted to the UI thread because it changes the fragment's views.
     */
    private void closeAndClearMaterialDesignSearchLayout() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskFragmentBehavior.closeAndClearSearch();
            }
        });
    }

    private List<Task> findTasks() {
        return taskService.getTasksForMaterialDesignInterface(activityType, systemParameters.getLimitListTasks());
    }

    /**
     * setTasks runs on the calling thread before showTasks is posted to the UI thread, so the list
     * is already stored when display is requested.
     */
    private void loadTasksOnFragment() {
        taskFragmentBehavior.setTasks(tasks);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskFragmentBehavior.showTasks();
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
