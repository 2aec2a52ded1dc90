package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.File;

/**
 * Plays a video file in the device's video player.
 */
public class ActionPlayVideoOnAndroidVideoPlayer extends LinkedAction {

    private String videoPath;

    public ActionPlayVideoOnAndroidVideoPlayer(Activity activity, String videoPath) {
        super(activity, false);
        this.videoPath = videoPath;
    }

    @Override
    public void doAction() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path is turned into a URI by the UMovUtils helper, and read permission is granted so
        // that the player app can open it.
        intent.setDataAndType(new UMovUtils(getActivity()).getUriForFile(getActivity(), new File(videoPath)), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getResult().setIntent(intent);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
