/*
 * Builds a share chooser for an image file. A null or missing file yields only a localized
 * message. Otherwise an ACTION_SEND intent carrying a content URI for the file becomes the result,
 * with the multimedia id as the chooser title.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.File;

/**
 * Shares the downloaded image of a multimedia field with another app.
 */
public class ActionGetAndShareMultimediaImage extends LinkedAction {

    private File file;
    private String multimediaId;

    public ActionGetAndShareMultimediaImage(Activity activity, File file, String multimediaId) {
        super(activity, false);
        this.file = file;
        this.multimediaId = multimediaId;
    }

    @Override
    public void doAction() {
        // A null reference and a path with no file on disk both stop here, and no intent is set.
        if (file == null || !file.exists()) {
            getResult().setMessage(LanguageService.getValue(getActivity(), "message.downloadMediaErrorWithoutMedia"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The file is handed over as a URI from the UMovUtils helper, and read permission is
        // granted so that the receiving app can open it.
        intent.putExtra(Intent.EXTRA_STREAM, new UMovUtils(getActivity()).getUriForFile(getActivity(), file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getResult().setIntent(Intent.createChooser(intent, multimediaId));
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
