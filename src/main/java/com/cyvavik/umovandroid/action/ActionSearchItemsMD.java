/*
 * Material-design variant of the item search. It searches the whole current section without group
 * filters. A single qualifying match is chained straight to ActionExecuteItem; otherwise the
 * result list goes to ItemsFragmentMD. The section and services are captured in the constructor,
 * so currentSection is the one current when the action was built. Outcomes are reported through
 * getResult(), as a message or a next action, rather than by showing dialogs directly.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemQuery;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SoundPlayerService;
import com.cyvavik.umovandroid.util.SearchUtils;

import java.util.List;

public class ActionSearchItemsMD extends LinkedAction {

    private ItemQuery itemQuery;
    private ItemsFragmentMD itemsFragment;

    private ItemService itemService;
    private SectionService sectionService;
    private Section currentSection;

    public ActionSearchItemsMD(Activity activity, ItemsFragmentMD itemsFragment, ItemQuery itemQuery) {
        super(activity, true);
        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));

        this.itemsFragment = itemsFragment;
        this.itemQuery = itemQuery;

        itemService = new ItemService(activity);
        currentSection = TaskExecutionManager.getInstance().getCurrentSection();
        sectionService = new SectionService(activity);
    }

    /**
     * Returns true only when a fragment and a query exist and the keywords are non-empty.
     * Otherwise doAction does nothing beyond resetting the selected tags.
     */
    private boolean verifyNullAttributes() {
        return itemsFragment != null && itemQuery != null
                && !TextUtils.isEmpty(itemQuery.getSearchKeywords());
    }

    @Override
    public void doAction() {
        // The selected item tags are reset on every call, even when the search is skipped.
        TaskExecutionManager.getInstance().setSelectedItemsTags(null);

        if (verifyNullAttributes()) {
            // Search keywords containing an apostrophe are rejected
            if (itemQuery.getSearchKeywords().contains("'")) {
                // The stored search value is discarded, and the rejection is reported as the
                // result message instead of being shown here.
                TaskExecutionManager.getInstance().clearValueToFindOnItemsSearch();
                getResult().setMessage(LanguageService.getValue(getActivity(), "messages.invalidCharacters"));
            } else {
                // Both group arguments are null, so the search spans every item of the section
                // regardless of any selected group.
                DataResult<Item> items = itemService.searchItems(itemQuery, TaskExecutionManager.getInstance().getCurrentTask(), currentSection, null,
                        null, TaskExecutionManager.getInstance());

                // An exact match, or a section whose items are executed only by search, allows executing the item directly
                boolean executeItemBySearch = SearchUtils.filterItemsByIdEquals(items, itemQuery)
                        || currentSection.isExecuteItemOnlyBySearch();

                // On the direct-execution path, the stored search value is cleared and the session
                // item list becomes the found list before ActionExecuteItem is set as the next
                // action for its single item.
                if (verifyExecuteItem(items.getQueryResult(), executeItemBySearch)) {
                    TaskExecutionManager.getInstance().clearValueToFindOnItemsSearch();
                    TaskExecutionManager.getInstance().setItems(items.getQueryResult());
                    getResult().setNextAction(new ActionExecuteItem(getActivity(), items.getQueryResult().get(0),
                            currentSection));
                } else {
                    // Mode 1 is set on the session before any result, empty or not, is loaded into
                    // the fragment.
                    TaskExecutionManager.getInstance().setModeShowItems(1);
                    if (items.getQueryResult().isEmpty()) {
                        // Play beep when item not found
                        if (currentSection.isPlayBeepOnItemsSearchWhenItemNotFound()) {
                            new SoundPlayerService(getActivity(), R.raw.beep).playSound();
                        }

                        // When the section service takes over barcode reading for this case, the
                        // method returns early and the fragment is not updated.
                        if (sectionService.readBarcodeWhenExecuteItemBarcodeFocus(getActivity(), currentSection)) {
                            return;
                        }

                        // An empty result is turned into a failure whose message is the
                        // noSearchResults string followed by the keywords in quotes, for example
                        // "... 'abc'" for the keywords abc.
                        items.setOk(false);
                        items.setMessage(getActivity().getResources().getString(R.string.noSearchResults) + " '" + itemQuery.getSearchKeywords() + "'");
                    }
                    loadResultFromItemSearch(items);
                }
            }
        }
    }

    /**
     * Worked cases: one item plus an exact or search-only match returns true, unless the section
     * allows duplicate items, in which case the feature toggle decides. Zero or two or more items
     * always return false.
     */
    private boolean verifyExecuteItem(List<Item> itemsFound, boolean executeItemBySearch) {
        if (itemsFound.size() == 1 && executeItemBySearch) {
            if (currentSection.isAllowDuplicateItems()) {
                FeatureToggle featureToggle = (new FeatureToggleService(getActivity())).getFeatureToggle();
                return featureToggle.isAllowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem();
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private void loadResultFromItemSearch(final DataResult<Item> items) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment is updated through runOnUiThread, so doAction itself never touches
                // the view.
                itemsFragment.loadResultFromItemsFilter(items);
            }
        });
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
