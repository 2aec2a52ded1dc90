/*
 * Asks the user to confirm, then deletes the media file whose path is stored as a component's
 * answer. Once that succeeds it also deletes the backup copy, clears the answer and its field
 * history, and tells the page manager that the user changed a value. doAction only attaches a
 * confirmation message to the action result, and the deletion runs later in that message's
 * callback on the UI thread. Undo and state saving do nothing.
 */
package com.cyvavik.umovandroid;

import android.app.Activity;
import android.widget.Toast;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.BackupPhotosInPublicDirectoryService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

public class ActionDeleteFileFromSectionField extends LinkedAction{

    /**
     * Both the source of the file path to delete and the field whose answer is cleared afterwards.
     */
    private TTComponent component;
    private UMovUtils utils;
    private BackupPhotosInPublicDirectoryService backupService;

    public ActionDeleteFileFromSectionField(Activity activity,
                                            TTComponent component) {
        super(activity);
        this.component = component;

        utils = new UMovUtils(getActivity());
        backupService = new BackupPhotosInPublicDirectoryService(getActivity());
    }

    @Override
    public void doAction() {

        ActionMessage.ActionMessageCallback callback = new ActionMessage.ActionMessageCallback() {

            @Override
            public void onMessageDismissed(boolean result) {
                // A false result means the user declined, so nothing is deleted or changed.
                if (result) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String filePath = component.getAnswer();

                            // Nothing else is cleared unless the file deletion succeeds; on
                            // failure the component keeps its path and only a long toast reports
                            // the error.
                            if (utils.deleteFile(filePath)) {

                                backupService.deleteBackupPhoto(filePath);

                                try {
                                    // An empty answer leaves the field with no reference to the
                                    // deleted path.
                                    component.setAnswer("");
                                } catch (FieldManipulationException e) {
                                }

                                // Drops the field's history entry both in memory and in the
                                // database, for the current task execution.
                                new FieldHistoricalService(getActivity()).removeFieldHistoricalFromMemoryAndDatabaseByFieldHistoricalId(component, TaskExecutionManager.getInstance());

                                // Records the change as made by the user and marks that a manual
                                // page feed happened, as it would after a manual edit.
                                FieldsPagesManager.getInstance().onValueChangedByUser();
                                FieldsPagesManager.getInstance().setManualPageFeedOccurred(true);
                            } else {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.mediaFileSystemDeleteErrorMessage), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        };

        // The callback travels inside the message, so the deletion waits until the message is
        // dismissed with a true result.
        getResult().setMessage(new ActionMessage("", getActivity().getString(R.string.confirmDeleteMedia), ActionMessageType.CONFIRMATION, callback));
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
