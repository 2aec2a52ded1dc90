/*
 * Shows a simple message asking the user to enable automatic time zone, date and time in the
 * device settings.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionShowAutomaticTimeZoneAndDateAndTimeMessage extends LinkedAction {

    public ActionShowAutomaticTimeZoneAndDateAndTimeMessage(Activity activity) {
        super(activity, false);

    }

    @Override
    public void doAction() {
        getResult().setMessage(new ActionMessage(null,
                getActivity().getResources().getString(R.string.allowAutomaticTimeZoneAndDateAndTimeAndroidSettings),
                ActionMessageType.SIMPLE, null));

        // Must follow setMessage, because it changes the message just stored. It relabels the
        // confirm button with the localized "ok".
        getResult().getMessage().setCustomYesButton(LanguageService.getValue(getActivity(), "general.ok"));
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }
}
