package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;

import com.cyvavik.umovandroid.component.TTVideoRecorder;
import com.cyvavik.umovandroid.service.VideoService;
import com.cyvavik.umovandroid.view.ProcessingDialog;

/**
 * Result of a video recorded or picked for a video field: the video is read, compressed and set as the
 * field's answer (off the UI thread, with the processing dialog).
 */
public class ActionCompressVideoAndSetItAsComponentAnswer extends LinkedAction {

    private TTVideoRecorder videoRecorder;
    private Intent data;
    private ContentResolver contentResolver;

    public ActionCompressVideoAndSetItAsComponentAnswer(Activity activity, TTVideoRecorder videoRecorder, Intent data, ContentResolver contentResolver) {
        super(activity, true);
        this.videoRecorder = videoRecorder;
        this.data = data;
        this.contentResolver = contentResolver;
    }

    @Override
    public void doAction() {
        setProcessingDialogMode(ProcessingDialog.MODE_LOADING_AND_COMPRESSING_VIDEO);
        new VideoService(getActivity()).setVideoAsFieldAnswer(getActivity(), videoRecorder, data, contentResolver);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
