/*
 * Applies the tag filter chosen in a dialog to the items screen. Callers set the selected tags,
 * and optionally the dialog, before doAction runs. doAction closes the dialog and stores the tags
 * in the shared TaskExecutionManager. It then either returns to the full items view or loads the
 * filtered items of the current section and task into the fragment on the UI thread.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.app.Dialog;

import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ItemService;

import java.util.Set;

public class ActionApplyItemsTagsFilter extends LinkedAction {

    private ItemService itemService;
    private ItemsFragmentMD itemsFragment;
    private Set<String> selectedItemsTags;
    private Dialog itemsFilterDialog;

    public ActionApplyItemsTagsFilter(Activity activity, ItemsFragmentMD itemsFragment) {
        super(activity);
        this.itemService = new ItemService(activity);
        this.itemsFragment = itemsFragment;
    }

    @Override
    public void doAction() {

        closeItemsTagsDialog();

        // The tags are stored even when null or empty, so the shared state always holds the latest
        // choice.
        TaskExecutionManager.getInstance().setSelectedItemsTags(selectedItemsTags);

        // No tags means no filter: show mode 0 and a fresh items screen. Any tags switch to show
        // mode 3 and filter the current screen in place.
        if ((selectedItemsTags == null) || (selectedItemsTags.isEmpty())) {
            TaskExecutionManager.getInstance().setModeShowItems(0);
            getResult().setNextAction(new ActionShowItemsMD(getActivity()));
        }
        else {
            TaskExecutionManager.getInstance().setModeShowItems(3);

            Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
            Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();

            // The query runs on whatever thread runs doAction; only the fragment update is posted
            // to the UI thread.
            loadResultFromItemsTagsFilter(itemService.retrieveByItemsTagsAndSectionId(selectedItemsTags, currentSection, currentTask, TaskExecutionManager.getInstance()));
        }

    }

    @Override
    public void undoAction() {

    }

    public void setSelectedItemsTags(Set<String> selectedItemsTags) {
        this.selectedItemsTags = selectedItemsTags;
    }

    private void loadResultFromItemsTagsFilter(final DataResult<Item> result) {
        // Posting is needed because Android views may only be touched on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemsFragment.loadResultFromItemsFilter(result);
            }
        });
    }

    @Override
    public void saveStateForRestore() {

    }

    public void setItemsFilterDialog(Dialog itemsFilterDialog) {
        this.itemsFilterDialog = itemsFilterDialog;
    }

    private void closeItemsTagsDialog() {
        // The dialog is optional; when none was set, nothing is dismissed.
        if (itemsFilterDialog != null) {
            itemsFilterDialog.dismiss();
        }
    }
}
