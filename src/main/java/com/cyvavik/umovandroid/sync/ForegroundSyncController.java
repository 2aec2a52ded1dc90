/*
 * A SyncController that reports a sync through a ProcessingDialog supplied by the caller. Its
 * callbacks switch the dialog between sending and extracting modes, drive a two-stage progress
 * bar, and show messages as Material dialogs or toasts. Constructors either take a ready
 * SyncHeader or build one from a sync id with SyncHeaderService, with counting on unless the last
 * constructor turns it off. The same dialog is given to the shared MediaSyncController, so media
 * transfer shows its progress there too.
 */
package com.cyvavik.umovandroid.sync;

import android.app.Activity;
import android.widget.Toast;

import com.cyvavik.umovandroid.action.ActionDeprecatedDeviceFlow;
import com.cyvavik.umovandroid.model.DeviceChangedStatus;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.sync.SyncOptions;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.SyncHeaderService;
import com.cyvavik.umovandroid.view.ProcessingDialog;

public class ForegroundSyncController extends SyncController {
    private ProcessingDialog processingDialog;
    private Activity activity;

    public ForegroundSyncController(Activity activity, ProcessingDialog processingDialog, SyncHeader syncHeader, SyncOptions syncOptions, SyncListener syncListener) {
        super(activity, syncHeader, syncOptions, syncListener);
        this.processingDialog = processingDialog;
        this.activity = activity;
    }

	public ForegroundSyncController(Activity activity, ProcessingDialog processingDialog, int syncId, SyncOptions syncOptions, SyncListener syncListener) {
        super(activity, new SyncHeaderService(activity).createHeader(syncId, true), syncOptions, syncListener);
		this.processingDialog = processingDialog;
        this.activity = activity;
    }

	public ForegroundSyncController(Activity activity, ProcessingDialog processingDialog, int syncId, SyncListener syncListener) {
        super(activity, new SyncHeaderService(activity).createHeader(syncId, true), null, syncListener);
		this.processingDialog = processingDialog;
        this.activity = activity;
	}

	public ForegroundSyncController(Activity activity, ProcessingDialog processingDialog, int syncId, SyncListener syncListener, boolean doCount) {
		// Unlike the other id-based constructors, this one lets the caller choose whether the
		// header counts.
		super(activity, new SyncHeaderService(activity).createHeader(syncId, doCount), null, syncListener);
		this.processingDialog = processingDialog;
        this.activity = activity;
	}

	protected void onStartSendingData() {
		this.processingDialog.setMode(ProcessingDialog.MODE_SENDING_DATA);
	}

    protected void onRetryingConnection(boolean start) {
        if (start) {
            // While retrying, a "connection.retrying" line is added under the sending text;
            // passing null when the retry ends removes it.
            this.processingDialog.setMode(ProcessingDialog.MODE_SENDING_DATA, "\n" + LanguageService.getValue(getContext(), "connection.retrying"), false);
        } else {
            this.processingDialog.setMode(ProcessingDialog.MODE_SENDING_DATA, null, false);
        }
    }

	protected void onSendingPackage(int totalReadSize) {
		// Sending is stage 0, so the value passed in becomes the progress without any offset.
		updateProgress(totalReadSize, 0);
	}

	protected void onEnding() {
	}

	protected void onExtractingData(int totalReadSize) {
		this.processingDialog.setMode(ProcessingDialog.MODE_EXTRACTING_DATA, null, false);
		// Extraction is stage 1, so its progress is shifted past the sending half of the bar.
		updateProgress(totalReadSize, 1);
	}

	protected void onMessage(String message) {
        MaterialDesignShowMessageService.getInstance(activity).showSimpleMessage("", message, null, false, null);
	}

    protected void onMessage(String message, String title, Runnable callback) {
        MaterialDesignShowMessageService.getInstance(activity).showSimpleMessage("", message, callback, false, null);
    }

	protected void onToastMessage(final String message) {
		// The toast is posted to the UI thread so this callback works when the sync calls it from
		// a worker thread.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
  protected void onDeprecatedDeviceDetected(DeviceChangedStatus status) {
		new ActionDeprecatedDeviceFlow(activity, status.getMessage()).executeOnCurrentThread();
	}

    @Override
    protected MediaSyncController createMediaSyncController() {
        MediaSyncController mediaSyncController = MediaSyncController.getInstance(this.getContext());
        // Sharing the dialog keeps media transfer progress in the same window as the rest of the
        // sync.
        mediaSyncController.setProcessingDialog(this.processingDialog);
        return mediaSyncController;
    }

    /**
     * The bar covers both stages, with a maximum of twice the package count. Sending fills 0 to n
     * and extracting fills n to 2n. For example, with 3 packages, extraction progress 2 shows as 5
     * of 6. With one package the maximum is 2, which is not above 2, so the bar is hidden.
     */
    private void updateProgress(int progress, int stage) {
		int numberOfPackages = syncResult.getPackagesCount();
		int max = numberOfPackages * 2;
		progress += numberOfPackages * stage;

		if (max > 2) {
			this.processingDialog.showProgress(progress, 1, max);
		} else {
			this.processingDialog.hideProgress();
		}
	}
}
