/*
 * Saves the user's choice of search criteria from a dialog and refuses to save when none is
 * selected. When at least one field is selected, the whole list goes to the service, selected
 * fields and unselected ones alike, and the dialog is dismissed on the UI thread. Otherwise the
 * result carries an error message and the dialog stays open.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.app.Dialog;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.SearchTaskAndLocationField;
import com.cyvavik.umovandroid.service.SearchTaskAndLocationFieldsService;

import java.util.List;

public class ActionSaveSearchTaskAndLocationFields extends LinkedAction {

    private List<SearchTaskAndLocationField> searchTaskAndLocationFields;
    private SearchTaskAndLocationFieldsService searchTaskAndLocationFieldsService;
    private Dialog dialog;

    public ActionSaveSearchTaskAndLocationFields(Activity activity, List<SearchTaskAndLocationField> searchTaskAndLocationFields, Dialog dialog) {
        super(activity);
        this.searchTaskAndLocationFieldsService = new SearchTaskAndLocationFieldsService(getActivity());
        this.searchTaskAndLocationFields = searchTaskAndLocationFields;
        this.dialog = dialog;
    }

    @Override
    public void doAction() {
        if (checkAtLeastOneFieldWasSelected()) {
            searchTaskAndLocationFieldsService.saveSelectedSearchTaskAndLocationFields(searchTaskAndLocationFields);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        } else {
            getResult().setMessage(getActivity().getString(R.string.atLeastOneCriteriaMustBeSelectedMessage));
        }
    }

    /**
     * Stops at the first selected field; an empty list returns false and so takes the message
     * path.
     */
    private boolean checkAtLeastOneFieldWasSelected() {
        for (SearchTaskAndLocationField field : searchTaskAndLocationFields) {
            if (field.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }
}
