/*
 * Asks the user to confirm leaving the web scheduling screen and, only after a confirmed answer,
 * has SectionService return to the sections. doAction shows the confirmation with this object as
 * the callback, so onMessageDismissed runs once the user answers.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionBackFromWebCreateScheduling extends LinkedAction implements ActionMessage.ActionMessageCallback {

    public ActionBackFromWebCreateScheduling(Activity pActivity) {
        super(pActivity);
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {
        getResult().setMessage(new ActionMessage(null, getActivity().getResources().getString(R.string.exitFromWebCreateScheduling), ActionMessageType.CONFIRMATION, this));
    }

    @Override
    public void onMessageDismissed(boolean pUseful) {
        if (pUseful) {

            SectionService sectionService = new SectionService(getActivity());
            sectionService.gotSectionsAndConferenceOnStructuralFunctionErrorOrBack(getActivity());

        }
    }

    @Override
    public void saveStateForRestore() {

    }
}
