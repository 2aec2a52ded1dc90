/*
 * Handles the result of an item search. It records where the search came from in
 * TaskExecutionManager. It then either executes the single found item directly or prepares an
 * intent to ActivityItemsSearchResult carrying the whole result.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.view.ActivityCollectedItems;
import com.cyvavik.umovandroid.view.ActivityItemsSearchResult;

import java.util.List;

/**
 * Action which executes the found item directly when the search has only one
 * result and the search is by alternative id or the section executes items
 * only by search; otherwise shows the list of found items.
 */
public class ActionShowFilteredItems extends ActionBehavior {

	private String filter;

	/**
	 * Items passed to the search result activity
	 */
	private DataResult<Item> dataResultItems;

	/**
	 * Origin of the search, passed on as the search level
	 */
	private int whereTheSearchComesFrom;

	private Section currentSection;
	/**
	 * When true, the item is executed directly regardless of the section's execute-only-by-search
	 * setting.
	 */
	private boolean isExecuteItemSearchByAlternativeId;

	public ActionShowFilteredItems(Activity activity, String filter, DataResult<Item> dataResultItems, int
            whereTheSearchComesFrom, boolean isExecuteItemSearchByAlternativeId) {
		super(activity, true);
		// The base class holds these constraints; they are registered before any state is set.
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));

		this.filter = filter;
		this.dataResultItems = dataResultItems;
		this.whereTheSearchComesFrom = whereTheSearchComesFrom;
		this.currentSection = TaskExecutionManager.getInstance().getCurrentSection();
        this.isExecuteItemSearchByAlternativeId = isExecuteItemSearchByAlternativeId;
	}

	@Override
	public void run() {
		// The origin is stored before branching, so both the direct-execution path and the list
		// path see it.
		TaskExecutionManager.getInstance().setWhereTheSearchComes(whereTheSearchComesFrom);
		List<Item> queryResult = dataResultItems.getQueryResult();
		// Example: with a search that is not by alternative id, and a section where
		// isExecuteItemOnlyBySearch is false, executeItemDirectly is false and even a single
		// result goes to the list.
		boolean executeItemDirectly = isExecuteItemSearchByAlternativeId ? true : currentSection.isExecuteItemOnlyBySearch();

		// Only exactly one result can be executed directly; zero or several results always show
		// the list.
		if (queryResult.size() == 1 && executeItemDirectly) {
			TaskExecutionManager.getInstance().setValueToFindOnItemsSearch("");
			executeItem(queryResult.get(0));
		} else
			showFilteredItemsList();
	}

	private void executeItem(Item item) {
		// For origin 3 the value is not cleared here, but run has already cleared it before
		// calling this method.
		if (whereTheSearchComesFrom != 3)
			TaskExecutionManager.getInstance().setValueToFindOnItemsSearch("");

		executeProxyAction(new ActionExecuteItem(getActivity(), item, TaskExecutionManager
				.getInstance().getCurrentSection()));
	}

	private void showFilteredItemsList() {
		if (getActivity() instanceof ActivityCollectedItems){
			// When launched from ActivityCollectedItems, that activity is marked to finish after
			// the action.
			setActivityMustBeFinishedAfterAction(true);
		}

		Intent intent = new Intent(getActivity(), ActivityItemsSearchResult.class);
		intent.putExtra("com.cyvavik.umovandroid.view.ActivityItemsSearchResult.ID_EXTRA_SEARCH_LEVEL", whereTheSearchComesFrom);
		intent.putExtra("com.cyvavik.umovandroid.view.ActivityItemsSearchResult.ID_EXTRA_ITEMS_LIST", dataResultItems);
		// CLEAR_TOP reuses an existing search-result activity and removes the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getResult().setIntent(intent);
	}

}
