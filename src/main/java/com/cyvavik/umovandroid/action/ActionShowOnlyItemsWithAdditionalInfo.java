/*
 * Filters the current section's items to those with additional info and loads the result into the
 * given items fragment. doAction dismisses the filter dialog if one was set, stores display mode 5
 * on the shared TaskExecutionManager, then queries by the current section and the current task's
 * location id. The fragment is updated on the UI thread. The dialog is optional and is closed only
 * if setItemsFilterDialog was called before execute.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.app.Dialog;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ItemService;

public class ActionShowOnlyItemsWithAdditionalInfo extends LinkedAction {

    private ItemService itemService;
    private Dialog itemsFilterDialog;
    private ItemsFragmentMD itemsFragment;

    public ActionShowOnlyItemsWithAdditionalInfo(Activity activity, ItemsFragmentMD itemsFragment) {
        super(activity);
        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));
        this.itemService = new ItemService(getActivity());
        this.itemsFragment = itemsFragment;
    }

    @Override
    public void saveStateForRestore() {
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void doAction() {
        closeItemsTagsDialog();
        // The mode is stored on the shared manager before the query, so anything reading it
        // afterwards sees this filter applied.
        TaskExecutionManager.getInstance().setModeShowItems(5);

        Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
        // Requires a current task on the manager; its location id narrows the query.
        long currentLocationId =
                TaskExecutionManager.getInstance().getCurrentTask().getLocationId();

        DataResult<Item> dataResult = itemService
                .retrieveOnlyItemsWithAdditionalInfo(
                        currentSection,
                        currentLocationId,
                        TaskExecutionManager.getInstance());

        loadResultFromOnlyItemsWithAdditionalInfoFilter(dataResult);
    }

    private void loadResultFromOnlyItemsWithAdditionalInfoFilter(final DataResult<Item> dataResult) {

        // The fragment update is posted to the UI thread because the query may finish on another
        // thread and views may only change on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemsFragment.loadResultFromItemsFilter(dataResult);
            }
        });
    }

    private void closeItemsTagsDialog() {
        // No dialog set means there is nothing to close.
        if (itemsFilterDialog != null) {
            itemsFilterDialog.dismiss();
        }
    }

    public void setItemsFilterDialog(Dialog itemsFilterDialog) {
        this.itemsFilterDialog = itemsFilterDialog;
    }


}
