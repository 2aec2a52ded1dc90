/*
 * Item-list search: the hint, input type and barcode mode come from item settings, and a
 * two-option popup chooses between full search and id-and-description search, persisting the
 * choice in the mobile parameters. doSearch builds an ItemQuery from the text, stores its keywords
 * in TaskExecutionManager so the base class can prefill the next expansion, and runs the Material
 * Design or classic items search depending on the feature toggle.
 */
package com.cyvavik.umovandroid.view.actionbar;

import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.cyvavik.umovandroid.action.ActionSearchItems;
import com.cyvavik.umovandroid.action.ActionSearchItemsMD;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ItemQuery;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.KeyboardViewToConfigure;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class ItemSearchExpandableListener extends ActionBarSearchExpandListener {

	private ItemService itemService;
	/**
	 * Only used by the Material Design search; without setSectionFragment it is passed on as null.
	 */
	private ItemsFragmentMD sectionFragment;
	/**
	 * Passed unchanged to the classic ActionSearchItems.
	 */
	private int whereTheSearchComesFrom;
	
	public ItemSearchExpandableListener(
			TTActionBarActivity actionBarActivity, int whereTheSearchComesFrom) {
		super(actionBarActivity);
		this.whereTheSearchComesFrom = whereTheSearchComesFrom;
		this.itemService = new ItemService(actionBarActivity);
	}
	
	public void setSectionFragment(ItemsFragmentMD sectionFragment) {
		this.sectionFragment = sectionFragment;
	}

	@Override
	protected String getInputHint() {
		return LanguageService.getValue(this.getActionBarActivity(),
				"screen.items.search.hint");
	}

	@Override
	protected int getInputType(MobileParametersService mobileParametersService) {
		return mobileParametersService.getItemsSearchInputType();
	}

	@Override
	protected KeyboardViewToConfigure getKeyboardViewToConfigure() {
		return KeyboardViewToConfigure.ITEMS;
	}

	@Override
	protected int getBarcodeScannerSearchDrawable(SystemParametersService systemParametersService) {
		return systemParametersService.getResourceIDDefaultBarcodeScanner(0);
	}

	@Override
	protected int getBarcodeScannerSearchMode(SystemParameters systemParameters) {
		return systemParameters.getBarcodeScannerModeItemSearch();
	}

	@Override
	protected PopupMenu getAdvancedOptions(final TTActionBarActivity actionBarActivity,
			ImageView imageAdvancedSearch) {
		final PopupMenu popup = new PopupMenu(actionBarActivity,
				imageAdvancedSearch);
		Menu mMenu = popup.getMenu();
		// Item ids 0 and 1 are the stored option values that setSelectedMenuItem and the click
		// listener compare against; group 0 is made exclusive-checkable so one option shows
		// checked.
		mMenu.add(
				0,
				0,
				0,
				LanguageService.getValue(actionBarActivity,
						"items.search.option.full"));
		mMenu.add(
				0,
				1,
				1,
				LanguageService.getValue(actionBarActivity,
						"items.search.option.idanddescription"));
		mMenu.setGroupCheckable(0, true, true);
		// If the stored option is neither 0 nor 1, no item is checked.
		this.setSelectedMenuItem(mMenu, this.getMobileParametersService()
				.getMobileParameters().getOptionSearchItems());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Reads fresh parameters, stores the tapped id and updates the check mark on the
				// popup.
				MobileParameters mobileParameters = getMobileParametersService().getMobileParameters();
				mobileParameters.setOptionSearchItems(item.getItemId());
				getMobileParametersService().update(mobileParameters);
				setSelectedMenuItem(popup.getMenu(), item.getItemId());
				return true;
			}
		});
		return popup;
	}
	
	/**
	 * Checks the first item whose id matches; other items are not touched here.
	 */
	private void setSelectedMenuItem(Menu menu, int itemIdByDatabase) {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getItemId() == itemIdByDatabase) {
				MenuItem menuItem = menu.getItem(i);
				menuItem.setChecked(true);
				break;
			}
		}
	}

	@Override
	public void doSearch(String valueToSearch, PopupMenu advancedMenuItens) {
		// Empty text ends here without touching the saved keywords; whitespace-only text passes.
		if (TextUtils.isEmpty(valueToSearch)) {
			return;
		}

		ItemQuery itemQuery = this.itemService
				.createItemQueryForSearch(valueToSearch);
		TaskExecutionManager.getInstance().setValueToFindOnItemsSearch(
				itemQuery.getSearchKeywords());
		// False only for whitespace-only text, e.g. two spaces trim to empty; only the classic
		// action gets this flag.
		boolean updateSearch = !TextUtils.isEmpty(valueToSearch.trim());
		
		if (getFeatureToggleService().getFeatureToggle().isEnableMaterialDesignInterface()) {
			this.collapseSearchBar(); // call this method to symply close the search box
			new ActionSearchItemsMD(getActionBarActivity(), sectionFragment, itemQuery).execute();
		}
		else {
			new ActionSearchItems(this.getActionBarActivity(), updateSearch, itemQuery,whereTheSearchComesFrom).executeSafety();
		}
	}

}
