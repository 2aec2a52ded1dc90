package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.cyvavik.umovandroid.component.TTVideoRecorder;

/**
 * Opens the gallery to pick the video of a video field. The result comes back to the fields screen
 * under the field's order index.
 */
public class ActionPickVideoFromGallery extends LinkedAction {

    private TTVideoRecorder videoRecorder;

    public ActionPickVideoFromGallery(Activity activity, TTVideoRecorder videoRecorder) {
        super(activity, false);
        this.videoRecorder = videoRecorder;
    }

    @Override
    public void doAction() {
        videoRecorder.setLastSelectedVideoOption(1);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        getResult().setIntent(intent);
        getResult().setStartActivityForResult(true);
        getResult().setRequestCode(videoRecorder.getSectionField().getOrderIndex());
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
