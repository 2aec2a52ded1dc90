/*
 * Builds a view intent for an image file and places it on the action result, so the device's image
 * viewer opens the file.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.File;

/**
 * Opens an image file in the device's image viewer.
 */
public class ActionShowImageOnAndroidImageViewer extends LinkedAction {

    private File file;

    public ActionShowImageOnAndroidImageViewer(Activity activity, File file) {
        super(activity, false);
        this.file = file;
    }

    @Override
    public void doAction() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file goes out as a URI made by UMovUtils, with read permission granted on it, so the
        // receiving viewer is allowed to read it.
        intent.setDataAndType(new UMovUtils(getActivity()).getUriForFile(getActivity(), file), "image/*");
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
