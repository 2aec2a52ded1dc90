package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.component.TTDocument;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.File;

/**
 * Document (PDF) field: with a document attached it is opened in the device's viewer, otherwise a
 * PDF is picked; the pick comes back to the fields screen under the field's order index.
 */
public class ActionAttachOrViewDocument extends LinkedAction {

    private TTDocument document;

    public ActionAttachOrViewDocument(Activity activity, TTDocument document) {
        super(activity, false);
        this.document = document;
    }

    @Override
    public void doAction() {
        if (document.hasAnswer()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(new UMovUtils(getActivity()).getUriForFile(getActivity(), new File(document.getAnswer())), "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getResult().setIntent(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            getResult().setIntent(intent);
            getResult().setStartActivityForResult(true);
            getResult().setRequestCode(document.getSectionField().getOrderIndex());
        }
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
