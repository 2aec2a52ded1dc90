/*
 * Turns a recorded or gallery-picked video into the answer of a TTVideoRecorder field. The
 * constructor prepares a videos folder under the app's internal files directory.
 * setVideoAsFieldAnswer reads the video through MediaHistoricalService, according to the
 * recorder's last selected option. On success it sets the file path as the answer and notifies
 * FieldsPagesManager on the UI thread. Otherwise it shows the result's message through
 * MaterialDesignShowMessageService.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.cyvavik.umovandroid.component.TTVideoRecorder;
import com.cyvavik.umovandroid.model.ReadBytesResult;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

import java.io.File;

public class VideoService {

    private Context context;
    private File videosDirectory;
    private UMovUtils uMovUtils;
    /**
     * Result of the most recent read; the UI-thread runnable in setVideoAsFieldAnswer reads this
     * field when it runs.
     */
    private ReadBytesResult lastReadResult;

    public VideoService(Context context) {
        this.context = context;
        // Any exception while building or creating the folder is swallowed, so construction goes
        // on and UMovUtils is still created.
        try {
            final String videosDirectoryName = "videos";
            videosDirectory = new File(this.context.getFilesDir().getAbsolutePath() + File.separator + videosDirectoryName);
            if (!videosDirectory.exists()) {
                videosDirectory.mkdir();
            }
        } catch (Exception e) {
            // failures while preparing the videos directory are ignored
        }

        uMovUtils = new UMovUtils(context);
    }

    public String getVideosDirectoryPath() {
        return videosDirectory.getAbsolutePath();
    }

    public void deleteAllVideoFiles() {
        uMovUtils.deleteDirectory(videosDirectory);
    }

    public void setVideoAsFieldAnswer(final Activity activity, final TTVideoRecorder recorder, Intent data, ContentResolver cr) {
        switch (recorder.getLastSelectedVideoOption()) {
            // Option 0 handles a recorded video. On failure it shows the result's message, if any,
            // and returns, so the success/error branch below does not run for it.
            case 0:
                MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(activity);
                lastReadResult = mediaHistoricalService.onVideoRecorded(data, cr);
                if (!lastReadResult.isSuccess()) {
                    showMessageWhenVideoRecordFails(activity, lastReadResult);
                    return;
                }
                break;
            // Option 1 handles a gallery pick; a failed read falls through to showErrorMessage
            // below.
            case 1:
                mediaHistoricalService = new MediaHistoricalService(activity);
                lastReadResult = mediaHistoricalService.onVideoPickedFromGalery(activity, data);
                break;
        }

        if (lastReadResult.isSuccess()) {
            // The answer is set and the page manager notified on the UI thread; exceptions there
            // are printed and not rethrown.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        (recorder).setAnswer(lastReadResult.getFilePath());
                        FieldsPagesManager.getInstance().onValueChangedByUser();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            String message = lastReadResult.getMessage();
            showErrorMessage(activity, message);
        }
    }

    private void showMessageWhenVideoRecordFails(final Activity activity, final ReadBytesResult result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown when the message is null or empty, whereas showErrorMessage
                // shows whatever it gets.
                if (result.getMessage() != null && !result.getMessage().isEmpty()) {
                    MaterialDesignShowMessageService
                            .getInstance(activity)
                            .showSimpleMessage(
                                    "",
                                    result.getMessage(),
                                    null,
                                    false,
                                    null);
                }
            }
        });
    }

    private void showErrorMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaterialDesignShowMessageService
                        .getInstance(activity)
                        .showSimpleMessage(
                                "",
                                message,
                                null,
                                false,
                                null);
            }
        });
    }
}
