package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.component.TTImage;
import com.cyvavik.umovandroid.component.editphoto.EditPhotoModel;

/**
 * Opens the photo of an image field in the photo editor (crop or draw over it).
 */
public class ActionShowImageOnEditImageViewer extends LinkedAction {

    private TTImage component;

    public ActionShowImageOnEditImageViewer(Activity activity, TTImage component) {
        super(activity, false);
        this.component = component;
    }

    @Override
    public void doAction() {
        getResult().setIntent(EditPhotoModel.INSTANCE.getIntentForActivityEditPhotoView(getActivity(), component.getAnswer(), component));
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
