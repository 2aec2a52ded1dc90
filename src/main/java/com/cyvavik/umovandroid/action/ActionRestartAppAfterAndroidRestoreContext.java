package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Agent;

/**
 * Used when Android recreates a screen whose in-memory execution state could not be restored:
 * the current agent is kept and the app starts again from the splash screen.
 */
public class ActionRestartAppAfterAndroidRestoreContext extends LinkedAction {

    private Agent agent;

    public ActionRestartAppAfterAndroidRestoreContext(Activity activity, Agent agent) {
        super(activity, false);
        this.agent = agent;
    }

    @Override
    public void doAction() {
        TaskExecutionManager.clearExecution();
        if (agent != null) {
            TaskExecutionManager.getInstance().setCurrentAgent(agent);
        }
        getResult().setNextAction(new ActionResetApp(getActivity()));
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
