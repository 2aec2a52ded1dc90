/*
 * Shows a search result that is handed over in the intent instead of loading items. The items list
 * and the search level both come from intent extras. The header gets an extra result title, the
 * selection starts at the first row, the order-suggestion and show-all entries are hidden, and the
 * search bar is expanded with the last search text. Everything else is inherited from
 * ActivityItemsNew.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityItemsSearchResultBack;
import com.cyvavik.umovandroid.adapter.ItemListAdapterNew;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.List;

public class ActivityItemsSearchResult extends ActivityItemsNew {

	public static final String ID_EXTRA_ITEMS_LIST = "com.cyvavik.umovandroid.view.ActivityItemsSearchResult.ID_EXTRA_ITEMS_LIST";
	public static final String ID_EXTRA_SEARCH_LEVEL = "com.cyvavik.umovandroid.view.ActivityItemsSearchResult.ID_EXTRA_SEARCH_LEVEL";

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		super.onCreateBusiness(savedInstanceState);
        setBackAction(new ActionActivityItemsSearchResultBack(this));
		TextView headerDescription2 = (TextView)findViewById(R.id.headerDescription2);
		headerDescription2.setVisibility(View.VISIBLE);
		headerDescription2.setText(LanguageService.getValue(this, "screen.items.search.result.title"));
	}

	@Override
	protected int getSearchLevel() {
		// getExtras() must not be null. If the extra is missing, getInt returns 0.
		return getIntent().getExtras().getInt(ID_EXTRA_SEARCH_LEVEL);
	}

	@Override
	protected ItemListAdapterNew getItemListAdapterNew(boolean automaticFilterItems, ExecutionState executionState, boolean isGridMode, Task task) {
        // The adapter is built directly over the intent's list and ItemService is not called, so
        // no load callbacks run for this path.
        return new ItemListAdapterNew(
                this, getItemsList(), automaticFilterItems, executionState, isGridMode, TaskExecutionManager.getInstance().getCurrentSection()
        );
	}
	
	@SuppressWarnings("unchecked")
	protected List<Item> getItemsList() {
		// The ID_EXTRA_ITEMS_LIST extra must hold a DataResult of Item; any other type fails the
		// cast here.
		return ((DataResult<Item>)getIntent().getExtras().get(ID_EXTRA_ITEMS_LIST)).getQueryResult();
	}

	@Override
	protected void setLastSelectedIndex() {
		getListView().setSelection(0);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		MenuItem itemShowOrderSuggestion  = menu.findItem(R.id.menu_activity_items_new_show_items_order_suggestion);
		// Both reload entries are hidden, because their handlers would replace the search result
		// with the normal item list.
		itemShowOrderSuggestion.setVisible(false);
		
		MenuItem itemShowAllItems  = menu.findItem(R.id.menu_activity_items_new_show_all_items);
		itemShowAllItems.setVisible(false);
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		boolean toReturn = super.onCreateOptionsMenu(menu);
		
		// Posting to the handler defers the expansion until the menu creation in progress has
		// finished, then restores the saved search text into the expanded field.
		getHandler().post(new Runnable() {
			public void run() {
				MenuItem itemSearch  = menu.findItem(getSearchBar().getActionBarSearchMenuItemId());
				MenuItemCompat.expandActionView(itemSearch);

				getSearchBar().setTextToSearch(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch());
			}
		});
		
		return toReturn;
	}

}
