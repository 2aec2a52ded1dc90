/*
 * Switches the current section's item list between collected and not-collected items, or reports
 * that none exist. Each run first clears the selected item tags and dismisses any tags dialog
 * given through setItemsTagsDialog. When the section has collected items, the classic interface
 * opens ActivityCollectedItems with those items as an extra. The material design interface instead
 * queues ActionShowItemsMD when no fragment was given, or loads filtered items into the fragment
 * on the UI thread. Without collected items, material design clears the fragment's filter and the
 * classic interface shows a message. Section and task state come from the TaskExecutionManager
 * singleton.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.ActivityCollectedItems;

public class ActionManageCollectedItemsViewMode extends LinkedAction {

    private ItemsFragmentMD itemsFragment;
    private Dialog itemsTagsDialog;

    /**
     * Values for viewMode. Any value other than VIEW_MODE_COLLECTED_ITEMS, including 0, is handled
     * as not collected.
     */
    public static final int VIEW_MODE_COLLECTED_ITEMS = 1;
    public static final int VIEW_MODE_NOT_COLLECTED_ITEMS = 2;

    private ItemService itemService;

    private FeatureToggle featureToggle;

    private int viewMode;


    public ActionManageCollectedItemsViewMode(Activity activity, ItemsFragmentMD itemsFragmentMD, int viewMode) {
        super(activity, true);

        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));

        this.itemService = new ItemService(getActivity());
        this.itemsFragment = itemsFragmentMD;
        this.featureToggle  = new FeatureToggleService().getFeatureToggle();
        this.viewMode = viewMode;
    }

    /**
     * True only when material design is on and there is no fragment to load results into.
     */
    private boolean mustReloadActivityItemsMD() {
        return featureToggle.isEnableMaterialDesignInterface() && this.itemsFragment == null;
    }

    @Override
    public void doAction() {
        TaskExecutionManager.getInstance().setSelectedItemsTags(null);
        closeItemsTagsDialog();

        // Reaching showItemsFromFilterByCollectedOrNotCollected requires material design on and a
        // fragment present, so its posted runnable can use itemsFragment without a null check.
        if (mustShowCollectedItems(TaskExecutionManager.getInstance().getCurrentSection())) {
            if (mustReloadActivityItemsMD()) {
                getResult().setNextAction(new ActionShowItemsMD(getActivity()));
            } else {
                if(featureToggle.isEnableMaterialDesignInterface()) {
                    showItemsFromFilterByCollectedOrNotCollected();
                } else {
                    Intent intent = new Intent(getActivity(), ActivityCollectedItems.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing ActivityCollectedItems in the
                    // task and removes the activities above it rather than starting a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("com.cyvavik.umovandroid.view.ActivityCollectedItems.ID_EXTRA_ITEMS_LIST", getItemsCollected());
                    getResult().setIntent(intent);

                }
            }
        } else {
            if (featureToggle.isEnableMaterialDesignInterface()) {
                loadAllItemsAfterCancelLastCollectedItem();
            } else {
                getResult().setMessage(LanguageService.getValue(getActivity(), "general.noCollectedItems"));
            }
        }
    }

    public boolean mustShowCollectedItems(Section section) {
        // A section qualifies through either condition alone: a collected-items mode of 2, or
        // field historicals found for it.
        return section.getCollectedItemsMode() == 2 || FieldHistoricalService.thereAreHistoricalsFromSection(section, TaskExecutionManager.getInstance());
    }

    public void setItemsTagsDialog(Dialog itemsTagsDialog) {
        this.itemsTagsDialog = itemsTagsDialog;
    }

    private void closeItemsTagsDialog() {
        if (this.itemsTagsDialog != null) {
            this.itemsTagsDialog.dismiss();
        }
    }

    private void loadAllItemsAfterCancelLastCollectedItem() {
        // Without a fragment there is nothing to clear, so no UI work is queued.
        if (itemsFragment == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemsFragment.clearItemFilter();
            }
        });
    }

    protected void loadResultFromCollectedItemsOrNotCollectedItems(final DataResult<Item> result) {
        // Only the fragment update is posted to the UI thread; the retrieval that produced result
        // has already run on the calling thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemsFragment.loadResultFromItemsFilter(result);
            }
        });
    }


    private DataResult<Item> getItemsCollected() {
        return new ItemService(getActivity()).retrieveFieldHistoricalItemsBySection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance().getCurrentTask().getLocation(), TaskExecutionManager.getInstance());
    }

    public void showItemsFromFilterByCollectedOrNotCollected() {
        DataResult<Item> result;

        // Collected mode sets the show-items mode to 2 and reads the section's field historical
        // items for the current task's location. Any other mode sets 4 and reads the section's
        // items without a field historical.
        if (VIEW_MODE_COLLECTED_ITEMS == this.viewMode) {
            TaskExecutionManager.getInstance().setModeShowItems(2);
            result = itemService.retrieveFieldHistoricalItemsBySection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance().getCurrentTask().getLocation(), TaskExecutionManager.getInstance());
        } else {
            TaskExecutionManager.getInstance().setModeShowItems(4);
            result = itemService.getItemsOfNotContainsFieldHistorical(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance());
        }

        loadResultFromCollectedItemsOrNotCollectedItems(result);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
