package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Task;

/**
 * Stemac environment: mode 1 ("detail" on the task screen) hands the current task to another app
 * chosen by the user; mode 2 (drawer "Aplicativos") opens the device's app chooser.
 */
public class ActionStemac extends ActionBehavior {

	private static final long serialVersionUID = 1L;

	private int mode;

	public ActionStemac(Activity activity, int mode) {
		super(activity, false);
		this.mode = mode;
	}

	@Override
	public void run() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		if (mode == 1) {
			Task task = TaskExecutionManager.getInstance().getCurrentTask();
			if (task != null) {
				intent.putExtra("task", task.getAlternativeId());
			}
		}

		getResult().setIntent(Intent.createChooser(intent, null));
	}
}
