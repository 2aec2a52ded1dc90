/*
 * Extracts records from the server while the task screen blocks user input; nothing happens if a
 * sync is already running. On success, task confirmation starts on a background thread and the
 * task list is reloaded. If the material-design toggle changed during extraction, the action
 * instead chains to ActionShowTasks. A status failure re-enables input and sets either a
 * deprecated-device flow or the sync message as the result. An invalid login from inside the app
 * changes nothing here, and exceptions go to ClearDataService.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.DeviceChangedStatus;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.ClearDataService;
import com.cyvavik.umovandroid.service.ExtractionService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.SyncHeaderService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.sync.BackgroundSyncController;
import com.cyvavik.umovandroid.sync.SyncController;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

public class ActionExtractRecordsFromActivityTasks extends LinkedAction {
    private TaskService taskService;
    private ActivityTypeService activityTypeService;
    private ClearDataService clearDataService;
    private FeatureToggleService featureToggleService;
    /**
     * Captured at construction and compared after extraction, to detect that the extraction
     * switched the interface toggle.
     */
    private boolean uiVersionBeforeExtraction;

    public ActionExtractRecordsFromActivityTasks(Activity activity) {
        super(activity, false);
        this.taskService = new TaskService(getActivity());
        this.activityTypeService = new ActivityTypeService(getActivity());
        this.featureToggleService = new FeatureToggleService();
        this.uiVersionBeforeExtraction = this.featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface();
        this.clearDataService = new ClearDataService(getActivity());
    }

    @Override
    public void doAction() {
        // During a running sync the result stays empty, so the executer just ends the chain.
        if (!SyncController.isSynchronizing()) {
            showExtractionSnackBarAndDisableUserInteraction();

            try {

                ExtractionService extractionService = new ExtractionService(getActivity());
                SyncHeader syncHeader = new SyncHeader();
                syncHeader.setStat(-1);
                SyncResult syncResult = new SyncResult();
                extractionService.startExtraction(null, syncHeader, syncResult, null);

                // confirmTasksAfterExtraction only starts its thread, so the reload begins before
                // task confirmation has finished.
                if (syncResult.isStatusOk()) {

                    confirmTasksAfterExtraction();

                    reloadActivityTasksAndEnableUserInteraction();
                } else if (!syncResult.isInvalidLoginFromInsideApplication()) {
                    enableUserInteraction();
                    // A deprecated device chains to its own flow instead of showing the plain sync
                    // message.
                    if (syncResult.getDeviceChangedStatus().getStatus() == DeviceChangedStatus.Status.DEPRECATED_DEVICE) {
                        getResult().setNextAction(new ActionDeprecatedDeviceFlow(getActivity(), syncResult.getDeviceChangedStatus().getMessage()));
                    } else {
                        getResult().setMessage(syncResult.getMessage());
                    }
                }
            } catch (Exception e) {
                // Any exception from extraction or from starting confirmation ends here; input is
                // not re-enabled by this action.
                clearDataService.showMessageAndBackToStartAfterExtractionError(e.getMessage(), null);
            }
        }
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }

    /**
     * Both task screen types are handled. Any other activity gets no snackbar and no lock.
     */
    private void showExtractionSnackBarAndDisableUserInteraction() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof ActivityTasksNew) {
                    ((ActivityTasksNew) getActivity()).showExtractionSnackBarAndDisableUserInteraction();
                } else if (getActivity() instanceof ActivityTasksMD) {
                    ((ActivityTasksMD) getActivity()).showExtractionSnackBarAndDisableUserInteraction();
                }
            }
        });
    }

    private void enableUserInteraction() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof ActivityTasksNew) {
                    ((ActivityTasksNew) getActivity()).enableUserInteraction();
                } else if (getActivity() instanceof ActivityTasksMD) {
                    ((ActivityTasksMD) getActivity()).enableUserInteraction();
                }
            }
        });
    }

    /**
     * If the interface toggle changed, the current screen type no longer matches, so
     * ActionShowTasks becomes the next action. Otherwise, the old interface first prepares the
     * task data, then the current screen reloads on the UI thread. Reload exceptions are
     * swallowed.
     */
    private void reloadActivityTasksAndEnableUserInteraction() {
        if (uiVersionWasChanged()) {
            getResult().setNextAction(new ActionShowTasks(getActivity(), false));
        } else {
            if (featureToggleService.getFeatureToggle().isOldUIVersion()) {
                taskService.prepareDataForShowTasks(null);
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() instanceof ActivityTasksNew) {
                        try {
                            ((ActivityTasksNew) getActivity()).reloadTasksAfterDataExtraction();
                        } catch (Exception e) {
                            // reload failures are ignored
                        }
                    } else if (getActivity() instanceof ActivityTasksMD) {
                        try {
                            ((ActivityTasksMD) getActivity()).reloadTasksAfterDataExtraction();
                        } catch (Exception e) {
                            // reload failures are ignored
                        }
                    }
                }
            });
        }
    }

    /**
     * A true result means the toggle flipped during extraction, in either direction.
     */
    private boolean uiVersionWasChanged() {
        boolean currentUIVersion = featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface();
        return uiVersionBeforeExtraction != currentUIVersion;
    }

    /**
     * The confirmation sync runs on a new thread that is never joined, so doAction returns without
     * waiting for it and without seeing whether it fails.
     */
    private void confirmTasksAfterExtraction() {
        SyncHeader syncHeader = new SyncHeaderService(getActivity()).createHeader(24, true);

        final BackgroundSyncController syncController = new BackgroundSyncController(getActivity(), syncHeader, null);
        
        Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				syncController.confirmTasks();
			}
		});
        
        thread.start();
    }
}
