package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.MediaHistoricalService;

import java.util.List;

/**
 * Back on a fields page that has a previous page: drops the media captured on this page and not
 * saved, then shows the previous page (going back, so empty pages are skipped backwards).
 */
public class ActionActivityFieldsBackToPreviousPage extends LinkedAction {

	private int currentPage;
	private List<TTComponent> mediaComponents;
	private boolean mustBackToSectionsAndConference;

	public ActionActivityFieldsBackToPreviousPage(Activity activity, int currentPage) {
		super(activity, true);
		this.currentPage = currentPage;
	}

	@Override
	public void doAction() {
		if (mediaComponents != null) {
			new MediaHistoricalService(getActivity()).deleteMediaFileWithoutFieldHistorical(mediaComponents, TaskExecutionManager.getInstance());
		}

		ActionShowFields actionShowFields = new ActionShowFields(getActivity(), currentPage - 1, ActionShowFields.MODE_GOING_BACK, true,
				TaskExecutionManager.getInstance().getCurrentSection());
		actionShowFields.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
		getResult().setNextAction(actionShowFields);
	}

	public void setMediaComponents(List<TTComponent> mediaComponents) {
		this.mediaComponents = mediaComponents;
	}

	public void setMustBackToSectionsAndConference(boolean mustBackToSectionsAndConference) {
		this.mustBackToSectionsAndConference = mustBackToSectionsAndConference;
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
