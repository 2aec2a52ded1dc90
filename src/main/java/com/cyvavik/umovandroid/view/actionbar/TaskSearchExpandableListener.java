/*
 * Configures the shared action-bar search for the task list. The hint comes from LanguageService,
 * the input type and barcode settings come from the parameter services, and the keyboard view is
 * TASKS. A search starts ActionActivityTasksSearchByTaskDescriptionOrLocationAlternativeId.
 */
package com.cyvavik.umovandroid.view.actionbar;

import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.ActionActivityTasksSearchByTaskDescriptionOrLocationAlternativeId;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.KeyboardViewToConfigure;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class TaskSearchExpandableListener extends ActionBarSearchExpandListener {

	public TaskSearchExpandableListener(TTActionBarActivity actionBarActivity) {
		super(actionBarActivity);
	}

	@Override
	protected String getInputHint() {
		return LanguageService.getValue(this.getActionBarActivity(), "task.searchTasks");
	}

	@Override
	protected int getInputType(MobileParametersService mobileParametersService) {
		return mobileParametersService.getTasksSearchInputType();
	}

	@Override
	protected KeyboardViewToConfigure getKeyboardViewToConfigure() {
		return KeyboardViewToConfigure.TASKS;
	}

	@Override
	protected int getBarcodeScannerSearchDrawable(SystemParametersService systemParametersService) {
		return systemParametersService.getResourceIDDefaultBarcodeScanner(1);
	}

	@Override
	protected int getBarcodeScannerSearchMode(SystemParameters systemParameters) {
		return systemParameters.getBarcodeScannerModeTaskSearch();
	}

	@Override
	public void doSearch(String textToSearch, PopupMenu advancedOptions) {

		// Blank input only turns off background processing: "  " trims to "" and gives false,
		// while the untrimmed text is still passed on. textToSearch must not be null, and
		// SearchBar.doSearch never passes null.
		boolean canProcessInBackground = !TextUtils.isEmpty(textToSearch.trim());

		new ActionActivityTasksSearchByTaskDescriptionOrLocationAlternativeId(this.getActionBarActivity(), canProcessInBackground, textToSearch).execute();
	}
}
