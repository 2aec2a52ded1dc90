/*
 * Screen listing the item groups carried in its intent extra. It overrides the master groups
 * screen's hooks. Its search bar opens an item search marked as coming from item groups, its list
 * is built from the intent's DataResult, and its selection returns to the last chosen item group.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.widget.ListView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityItemsBack;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionSearchItems;
import com.cyvavik.umovandroid.adapter.ItemGroupListAdapterNew;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.view.actionbar.ItemSearchExpandableListener;

import java.util.List;

/**
 * Lists the item groups of the current master group, passed in the intent extra (between the
 * master groups and the items screens). Same options as the master groups screen.
 */
public class ActivityItemGroupsNew extends ActivityMasterGroupsNew {

    /**
     * The key under which the caller must put the serialized DataResult of item groups.
     * createListView expects it to be present.
     */
    public static final String ID_EXTRA_ITEM_GROUPS_LIST = "com.cyvavik.umovandroid.view.ActivityItemGroupsNew.ITEM_GROUPS_LIST";

    private ListView listViewItemGroups;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_item_groups_new);
        // The feature toggle is read fresh here and picks the back action. Under the material
        // design interface it is the plain back; otherwise it is the items-specific back.
        featureToggle = new FeatureToggleService().getFeatureToggle();

        if(featureToggle.isEnableMaterialDesignInterface()) {
            setBackAction(new ActionBack(this));
        } else {
            setBackAction(new ActionActivityItemsBack(this));
        }
    }

    @Override
    protected void createSearchBar() {
        getSearchBar().setActionBarSearchExpandListener(new ItemSearchExpandableListener(this, ActionSearchItems.SEARCH_COMES_FROM_ITEM_GROUPS), R.id.menu_activity_master_groups_new_search);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void createListView() {
        // The result's list is handed to the adapter with raw types, which is why the unchecked
        // warning is suppressed.
        DataResult dataQueryResult = (DataResult) getIntent().getSerializableExtra(ID_EXTRA_ITEM_GROUPS_LIST);
        List queryResult = dataQueryResult.getQueryResult();
        listViewItemGroups = (ListView)findViewById(R.id.activity_item_groups_new_list);
        listViewItemGroups.setAdapter(new ItemGroupListAdapterNew(this, queryResult));
    }

    @Override
    protected void setLastSelectedMasterGroup() {
        // listViewItemGroups is only set in createListView, so this must run after it. The index
        // comes from the shared TaskExecutionManager instance.
        listViewItemGroups.setSelection(TaskExecutionManager.getInstance().getIndexOfLastSelectedItemGroup());
    }
}
