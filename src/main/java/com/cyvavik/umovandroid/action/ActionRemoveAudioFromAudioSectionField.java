/*
 * Deletes the recorded audio of an audio section field after the user confirms. On confirmation it
 * stops and releases the player, deletes the file, clears the field's answer and its historical,
 * marks the page as changed by the user, and refreshes the recorder layout. If the file cannot be
 * deleted, a toast is shown instead. UI updates go through runOnUiThread.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.widget.Toast;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.TTAudioRecorder;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

public class ActionRemoveAudioFromAudioSectionField extends LinkedAction {

    private TTAudioRecorder audioRecorderSectionField;

    public ActionRemoveAudioFromAudioSectionField(Activity activity, TTAudioRecorder audioRecorderSectionField) {
        super(activity);
        this.audioRecorderSectionField = audioRecorderSectionField;
    }

    @Override
    public void doAction() {
        getResult().setMessage(new ActionMessage("", getActivity().getResources().getString(R.string.deleteAudioConfirmation), ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {

            @Override
            public void onMessageDismissed(boolean okOrClose) {
                // Answering no or closing the dialog leaves the audio, answer and historical
                // untouched.
                if (okOrClose) {

                    // Captures the file path before the answer is cleared below.
                    String audioFile = audioRecorderSectionField.getAnswer();

                    // Playback is stopped and the player released before the file is deleted.
                    audioRecorderSectionField.getAudioPlayerAndRecorderService().stopAudio();
                    audioRecorderSectionField.getAudioPlayerAndRecorderService().releasePlayer();

                    UMovUtils umovUtils = new UMovUtils(getActivity());
                    // The answer and historical are removed only after a successful deletion; on
                    // failure the field keeps both.
                    if (umovUtils.deleteFile(audioFile)) {
                        // An exception from setAnswer is swallowed, so historical removal and the
                        // page updates still run.
                        try {
                            audioRecorderSectionField.setAnswer("");
                        } catch (Exception e) {
                        }
                        new FieldHistoricalService(getActivity()).removeFieldHistoricalFromMemoryAndDatabaseByFieldHistoricalId(audioRecorderSectionField, TaskExecutionManager.getInstance());
                        // Reports the removal as a user change and flags a manual page feed on the
                        // shared pages manager.
                        FieldsPagesManager.getInstance().onValueChangedByUser();
                        FieldsPagesManager.getInstance().setManualPageFeedOccurred(true);

                        showRecorderOrPlayerLayout();
                    } else {
                        showDeleteFileErrorMessage();
                    }
                }
            }

        }));
    }

    private void showRecorderOrPlayerLayout() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioRecorderSectionField.showRecorderOrPlayerLayout();
            }
        });
    }

    private void showDeleteFileErrorMessage() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.mediaFileSystemDeleteErrorMessage), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void undoAction() {
        //Nothing to do here
    }

    @Override
    public void saveStateForRestore() {
        //Nothing to do here
    }

}
