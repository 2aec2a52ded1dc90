/*
 * Searches the tasks of the current activity type by a typed value and either reports that nothing
 * matched or lists the matches for the user to pick. run performs the query and shows the message
 * or the list. onSelectItemAlertList is the list's callback and forwards the picked task to
 * ActionSelectTask.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.TaskService;

import java.util.List;

public class ActionActivityTasksSearchByTaskDescriptionOrLocationAlternativeId extends ActionBehavior {

    private String value;
    private ActivityTypeService activityTypeService;

    public ActionActivityTasksSearchByTaskDescriptionOrLocationAlternativeId(Activity activity, boolean canProcessInBackground, String value) {
        super(activity, canProcessInBackground);

        this.activityTypeService = new ActivityTypeService(getActivity());
        this.value = value;
    }

    @Override
    public void run() {
        // Blank or whitespace-only input does nothing at all; value must not be null because trim
        // is called on it. The untrimmed value is what gets searched.
        if (!TextUtils.isEmpty(value.trim())) {
            List<Task> tasks = new TaskService(getActivity())
                    .searchTasks(value, TaskExecutionManager.getInstance().getCurrentActivityType()).getQueryResult();

            if (tasks.isEmpty()) {
                showMessage(LanguageService.getValue(getActivity(),"message.taskNotFound"));
            }
            else {
                showAlertList(tasks, LanguageService.getValue(getActivity(),"searchItemByAlternativeCode.resultTitle"), false, false);
            }

        }
    }

    @Override
    protected void onSelectItemAlertList(Object pSelectedItem, int pIndex) {
        // The selected item is cast to Task, which relies on the list having been built from the
        // search result above.
        executeProxyAction(new ActionSelectTask(getActivity(), (Task) pSelectedItem, false));
    }
}
