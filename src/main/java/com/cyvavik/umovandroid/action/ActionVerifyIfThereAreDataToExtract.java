package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.ExtractionService;
import com.cyvavik.umovandroid.service.SyncPackageService;
import com.cyvavik.umovandroid.sync.SyncController;

/**
 * With data received in background still waiting (stored sync packages), and no sync or
 * extraction running, goes on to extract them on the tasks screen.
 */
public class ActionVerifyIfThereAreDataToExtract extends LinkedAction {

    public ActionVerifyIfThereAreDataToExtract(Activity activity) {
        super(activity, false);
    }

    @Override
    public void doAction() {
        if (SyncController.isSynchronizing() || ExtractionService.isExtracting()) {
            return;
        }
        if (new SyncPackageService(getActivity()).retrieveAll(false).isOkAndNotEmpty()) {
            getResult().setNextAction(new ActionExtractRecordsFromActivityTasks(getActivity()));
        }
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
