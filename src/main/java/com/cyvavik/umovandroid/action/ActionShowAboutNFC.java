/*
 * Shows a titled message with the NFC explanation text from string resources, and keeps no undo or
 * saved state.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;

/**
 * Mostra informações sobre NFC
 * 
 */
public class ActionShowAboutNFC extends LinkedAction {

    public ActionShowAboutNFC(Activity activity) {
        super(activity);
    }

    @Override
    public void doAction() {
        getResult().setMessage(getActivity().getString(R.string.aboutNFCTitle), getActivity().getString(R.string.aboutNFC));
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }

}
