/*
 * Chooses where to go after an activity task finishes without an online sync: the task list, the
 * same activity again, or the flow that restarts the task. The current task, activity type and
 * activity task are captured in the constructor. That way the branches in doAction do not depend
 * on the manager after clearExecution has run. The choice depends first on historicals awaiting
 * mandatory sync, then on the activity task's execution type.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.TaskService;

public class ActionOfflineFlowAfterFinalizeActivityTask extends LinkedAction {


    private Task currentTask;
    private ActivityType currentActivityType;
    private ActivityTask currentActivityTask;
    private TaskService taskService;
    private ActivityHistoricalReadyToBeSentService activityHistoricalReadyToBeSentService;

    public ActionOfflineFlowAfterFinalizeActivityTask(Activity activity) {
        super(activity, true);
        // Captured at construction, before doAction calls clearExecution, so the values below stay
        // available to every branch.
        currentTask = TaskExecutionManager.getInstance().getCurrentTask();
        currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();
        currentActivityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
        taskService = new TaskService(getActivity());
        activityHistoricalReadyToBeSentService = new ActivityHistoricalReadyToBeSentService(getActivity());
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {
        // Execution is cleared before branching; restartActivity puts the captured task and
        // activity task back into the manager afterwards.
        TaskExecutionManager.clearExecution();

        if(activityHistoricalReadyToBeSentService.thereAreHistoricalsWaitingForMandatorySync()){
            // Se houver algum historico aguardando sincronização obrigatória, retornar para a lista de tarefas.
            showTasks();
            return;
        }
        // Type 0 repeats the activity when it loops, and otherwise restarts the task unless its
        // first activity runs automatically. Type 1 drops the task from memory and shows the list.
        // Type 2 restarts the task unless it no longer exists. Any other value sets no next
        // action.
        switch (currentActivityTask.getExecutionType()) {
            case 0:
                if (currentActivityTask.isLoopExecution()) {
                    restartActivity();
                } else {
                    // When the task's first activity runs automatically, going back to the list is
                    // chosen instead of restarting the task.
                    if (taskService.mustExecuteFirstActivityAutomaticallyForTask(currentTask)) {
                        showTasks();
                    } else {
                        restartTask();
                    }
                }
                break;

            case 1:
                taskService.removeTaskFromMemory(currentTask, currentActivityType);
                showTasks();
                break;

            case 2:
                if (wasTaskRemoved()) {
                    // Remove da memoria a tarefa que não existe mais
                    taskService.removeTaskFromMemory(currentTask, currentActivityType);
                    showTasks();
                } else {
                    restartTask();
                }
                break;
        }
    }

    private void showTasks() {
        getResult().setNextAction(new ActionShowTasks(getActivity(), ActionShowTasks.FLOW_BACK));
    }

    private void restartTask() {
        getResult().setNextAction(new ActionFlowAfterCancelSuspendOrFinalizeActivityTask(getActivity(), currentTask, currentActivityTask));
    }

    /**
     * Re-installs the captured task and activity task as current, then starts the activity again,
     * using the Stemac action when AgentService reports that environment.
     */
    private void restartActivity() {
        TaskExecutionManager.getInstance().setCurrentTask(currentTask);
        TaskExecutionManager.getInstance().setCurrentActivityTask(currentActivityTask);

        if (new AgentService(getActivity()).isStemacEnvironment()) {
            getResult().setNextAction(new ActionExecuteActivityTaskStemac(getActivity()));
        } else {
            getResult().setNextAction(new ActionExecuteActivityTask(getActivity()));
        }
    }

    private boolean wasTaskRemoved() {
        // An empty query result is taken as the task having been removed: a size of 0 returns
        // true, and any other size returns false.
        return taskService.retrieve(currentTask).getQueryResult().size() == 0;
    }
}
