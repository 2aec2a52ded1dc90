/*
 * Shows the current section's items in a fragment under a collapsing app bar, with an inline
 * search layout, a floating menu that switches how items are displayed, and an options menu for
 * filtering, finalizing and searching. onCreateBusiness builds everything in a fixed order: it
 * takes the current section from the TaskExecutionManager singleton, creates the services, sets up
 * the view-type menu, collapses the toolbar, sets up the search manager, and then adds an
 * ItemsFragmentMD configured from intent extras. The options menu is rebuilt on every resume and
 * whenever the historicals flag changes, and onPrepareOptionsMenu drops entries that do not apply.
 * Many public methods just forward to the fragment, so they rely on addItemsFragment having
 * already run.
 */
package com.cyvavik.umovandroid.view.materialdesign;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityItemsMDBack;
import com.cyvavik.umovandroid.action.ActionExecuteSection;
import com.cyvavik.umovandroid.action.ActionFinalizeSection;
import com.cyvavik.umovandroid.action.ActionShowFilterItemsOptions;
import com.cyvavik.umovandroid.component.ItemsAndTasksSearchManagerMD;
import com.cyvavik.umovandroid.component.TTFocusAnimationView;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.larepublica.ItemExhibitionType;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.HeaderService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class ActivityItemsMD extends TTActionBarActivity {

	/**
	 * Intent extra keys read by this activity. Callers must put values under these exact strings,
	 * and the three field extras must hold serializable Field objects, because they are cast to
	 * Field when read.
	 */
	public static final String ID_EXTRA_EXECUTION_STATE = "com.cyvavik.umovandroid.view.ActivitySectionsNew.executionState";
	public static final String ID_EXTRA_READ_ONLY_SECTION_FIELD_TO_SHOW_ON_ITEMS_LIST = "com.cyvavik.umovandroid.view.ActivitySectionsNew.readOnlySectionFieldToShowOnListItems";
	public static final String ID_EXTRA_EDITABLE_LOGIC_FIELD_TO_SHOW_ON_ITEMS_LIST = "com.cyvavik.umovandroid.view.ActivitySectionsNew.editableLogicFieldToShowOnListItems";
	public static final String ID_EXTRA_EDITABLE_NUMERIC_TEXT_FIELD_TO_SHOW_ON_ITEMS_LIST = "com.cyvavik.umovandroid.view.ActivitySectionsNew.editableNumericTextFieldToShowOnListItems";
	public static final String ID_EXTRA_MUST_EXECUTE_EXPRESSIONS_ON_ITEMS_LIST = "com.cyvavik.umovandroid.view.ActivitySectionsNew.mustExecuteExpressionsOnItemsList";
	public static final String ID_EXTRA_ACTION_FROM_MASTERGROUP_NAVIGATION = "actionFromMasterGroupNavigation";
	public static final String ID_EXTRA_HAS_ADDITIONAL_ITEM_INFO = "com.cyvavik.umovandroid.hasAdditionalItemInfo";

	private AppBarLayout appBarLayout;
	private FloatingActionMenu itemsViewTypeMenu;
	private FloatingActionButton itemsViewTypeAsList;
	private FloatingActionButton itemsViewTypeAsGrid;
	private FloatingActionButton itemsViewTypeOnlyOneItem;
	private CheckBox checkShowAnimationAgain;
	private Button btnOkFocusAnimationView;

	/**
	 * Current section, taken once from TaskExecutionManager at creation. Most methods dereference
	 * it without a null check; only isConsultationCurrentSection guards against null.
	 */
	private Section section;

	/**
	 * Stays null until onPrepareOptionsMenu runs, so showOrHideSearch can only record the wanted
	 * visibility in mustSearchMenuBeVisible until the menu exists.
	 */
	private MenuItem searchMenuItem;
	private boolean mustSearchMenuBeVisible;
	/**
	 * These two flags, together with the item tag count, decide whether the filter entry appears
	 * in the options menu.
	 */
	private boolean thereAreHistoricals;
	private boolean hasAdditionalItemInfo;

	private ItemsFragmentMD itemsFragment;

	/**
	 * Read again from the intent on every onStart, not kept in saved state.
	 */
	private boolean actionFromMasterGroupNavigation;

	private SectionService sectionService;
	private AgentService agentService;
	private AppRuntime appRuntime;
	private CustomThemeService customThemeService;

	/**
	 * Turning off the collapsing layout's own title lets the title set by setActionBarBackButton
	 * show instead of being covered.
	 */
	private void disableCollapsingToolbarLayoutTitleToShowActionBarTitleCorrectly() {
		((CollapsingToolbarLayout) findViewById(R.id.itemCollapsingToolbarLayout)).setTitleEnabled(false);
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		// Must come before every findViewById call below, or those lookups return null.
		setContentView(R.layout.activity_items_md);

		disableCollapsingToolbarLayoutTitleToShowActionBarTitleCorrectly();

		HeaderService headerService = new HeaderService(this);
		setActionBarBackButton(headerService.getTitleForMaterialItemsAndFieldsScreen(),
				new ActionActivityItemsMDBack(this));

		appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

		itemsViewTypeMenu = (FloatingActionMenu) findViewById(R.id.itemsViewTypeMenu);
		itemsViewTypeAsList = (FloatingActionButton) findViewById(R.id.itemsViewTypeAsList);
		itemsViewTypeAsGrid = (FloatingActionButton) findViewById(R.id.itemsViewTypeAsGrid);
		itemsViewTypeOnlyOneItem = (FloatingActionButton) findViewById(R.id.itemsViewTypeOnlyOneItem);

		// The section has to be read before showOrHideViewTypeMenu, configureViewTypeMenuOptions
		// and initializeConfiguratorSearch, because all three use it.
		section = TaskExecutionManager.getInstance().getCurrentSection();
		sectionService = new SectionService(this);
		appRuntime = new AppRuntime(this);
		customThemeService = new CustomThemeService(this);
		agentService = new AgentService(getActivity());

		hasAdditionalItemInfo = getIntent().getBooleanExtra(ID_EXTRA_HAS_ADDITIONAL_ITEM_INFO, false);

		showOrHideViewTypeMenu();
		configureViewTypeMenuOptions();

		// Collapses without animation, so the screen opens with the app bar already closed.
		collapseToolbar();

		initializeConfiguratorSearch();

		addItemsFragment();

		// Runs last, once the fragment has been added and the search manager configured.
		sectionService.readBarcodeWhenExecuteItemBarcodeFocus(this, section);
	}

	/**
	 * The public View-taking signature fits a layout onClick handler. The animation is marked as
	 * shown only when the box is checked; otherwise showFocusAnimationMenuItem can show it again
	 * the next time the menu is prepared.
	 */
	public void OnOkExplicationViewButtonClick(View view) {
		checkShowAnimationAgain = (CheckBox) findViewById(R.id.checkBoxFocusAnimationView);
		if (checkShowAnimationAgain.isChecked()) {
			appRuntime.setSearchBarAnimationShowed(true);
		}
		hideExplicationView();
	}

	public void hideExplicationView() {
		me.b.a.d.a(this.getActivity());
	}

	/**
	 * Styles the OK button with the custom theme's button-group text color and primary color. It
	 * is called right after the focus animation is set up on the menu.
	 */
	public void configureExplicationView() {
		btnOkFocusAnimationView = ((Button) findViewById(R.id.btnOkExplicationView));
		btnOkFocusAnimationView.setTextColor(customThemeService.getCustomTheme()
			.getColorByButtonGroup(getActivity().getApplicationContext()));
		btnOkFocusAnimationView.setBackgroundColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the hidden menu takes up no layout space.
	 */
	public void showOrHideViewTypeMenu() {
		if (section.isCanChangeExibitionType()) {
			itemsViewTypeMenu.setVisibility(View.VISIBLE);
		} else {
			itemsViewTypeMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Each optional extra falls back to null, or false for the expressions flag, when absent. The
	 * values are handed to the fragment through setters before the transaction is committed.
	 */
	private void addItemsFragment() {
		Intent callerIntent = getIntent();
		Field readOnlySectionFieldToShowOnListItems = null;
		if (callerIntent.hasExtra(ID_EXTRA_READ_ONLY_SECTION_FIELD_TO_SHOW_ON_ITEMS_LIST)) {
			readOnlySectionFieldToShowOnListItems = (Field) callerIntent
					.getSerializableExtra(ID_EXTRA_READ_ONLY_SECTION_FIELD_TO_SHOW_ON_ITEMS_LIST);
		}

		Field editableNumericTextFieldToShowOnListItems = null;
		if (callerIntent.hasExtra(ID_EXTRA_EDITABLE_NUMERIC_TEXT_FIELD_TO_SHOW_ON_ITEMS_LIST)) {
			editableNumericTextFieldToShowOnListItems = (Field) callerIntent
					.getSerializableExtra(ID_EXTRA_EDITABLE_NUMERIC_TEXT_FIELD_TO_SHOW_ON_ITEMS_LIST);
		}

		Field editableLogicFieldToShowOnListItems = null;
		if (callerIntent.hasExtra(ID_EXTRA_EDITABLE_LOGIC_FIELD_TO_SHOW_ON_ITEMS_LIST)) {
			editableLogicFieldToShowOnListItems = (Field) callerIntent
					.getSerializableExtra(ID_EXTRA_EDITABLE_LOGIC_FIELD_TO_SHOW_ON_ITEMS_LIST);
		}

		boolean mustExecuteExpressionOnItemsList = false;
		if (callerIntent.hasExtra(ID_EXTRA_MUST_EXECUTE_EXPRESSIONS_ON_ITEMS_LIST)) {
			mustExecuteExpressionOnItemsList = callerIntent
					.getBooleanExtra(ID_EXTRA_MUST_EXECUTE_EXPRESSIONS_ON_ITEMS_LIST, false);
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		itemsFragment = new ItemsFragmentMD();
		itemsFragment.setReadOnlySectionFieldToShowOnListItems(readOnlySectionFieldToShowOnListItems);
		itemsFragment.setEditableNumericTextFieldToShowOnListItems(editableNumericTextFieldToShowOnListItems);
		itemsFragment.setEditableLogicFieldToShowOnListItems(editableLogicFieldToShowOnListItems);
		itemsFragment.setMustExecuteExpressionOnItemsList(mustExecuteExpressionOnItemsList);

		// Uses add, not replace, so each call would stack another fragment. It is only called from
		// onCreateBusiness.
		transaction.add(R.id.itemsFragmentContainer, itemsFragment);
		transaction.commit();
	}

	/**
	 * Looks up the same R.id.appbar view again instead of using the appBarLayout field.
	 */
	private void collapseToolbar() {
		AppBarLayout abl = (AppBarLayout) findViewById(R.id.appbar);
		abl.setExpanded(false, false);
	}

	/**
	 * The manager is stored in the superclass field so the inherited open/close search helpers and
	 * onResume work on it. doConfiguration must follow construction.
	 */
	private void initializeConfiguratorSearch() {
		super.itemsAndTasksSearchManagerMD = new ItemsAndTasksSearchManagerMD(this,
				findViewById(R.id.searchLayoutMaterialDesign), 1, section);
		super.itemsAndTasksSearchManagerMD.doConfiguration();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Defaults to false when the caller did not set the extra.
		actionFromMasterGroupNavigation = getIntent().getBooleanExtra(ID_EXTRA_ACTION_FROM_MASTERGROUP_NAVIGATION,
				false);
	}

	public boolean getActionFromMasterGroupNavigation() {
		return actionFromMasterGroupNavigation;
	}

	/**
	 * supportInvalidateOptionsMenu makes onPrepareOptionsMenu run again. The search text kept in
	 * TaskExecutionManager is then restored into the search manager.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		supportInvalidateOptionsMenu();

		showSearchBarWhenExecuteItemOnlyBySearchAndExecuteItemBySearchOrSelectWithFocus();
		itemsAndTasksSearchManagerMD.setValue(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch());
	}

	public void updateStatusMasterGroup() {
		getItemsFragment().loadMasterGroups(false);
	}

	public void updateStatusItemsGroups() {
		getItemsFragment().loadSubgroups(false);
	}

	/**
	 * A null section hides both the FABs and the search entry. Any non-null section shows them.
	 */
	public void configureWithSection(Section section) {
		if (section == null) {
			showOrHideFABs(false);
			showOrHideSearch(false);
		} else {
			showOrHideFABs(true);
			showOrHideSearch(true);
		}
	}

	/**
	 * If the menu item does not exist yet, only the flag is stored, and onPrepareOptionsMenu
	 * applies it later.
	 */
	private void showOrHideSearch(boolean visibleSearch) {
		mustSearchMenuBeVisible = visibleSearch;
		if (searchMenuItem != null) {
			searchMenuItem.setVisible(visibleSearch);
		}
	}

	private void showOrHideFABs(boolean visibleFABs) {
		findViewById(R.id.fabs).setVisibility(visibleFABs ? View.VISIBLE : View.GONE);
	}

	/**
	 * Invalidates the menu so the filter entry is added or removed to match the new value.
	 */
	public void setThereAreHistoricals(boolean thereAreHistoricals) {
		this.thereAreHistoricals = thereAreHistoricals;
		supportInvalidateOptionsMenu();
	}

	/**
	 * All three buttons follow one pattern. Tapping the type already in use just closes the menu;
	 * for example, tapping Grid while the section is LIST sets GRID on the section, persists it,
	 * and redraws the fragment.
	 */
	private void configureViewTypeMenuOptions() {

		itemsViewTypeAsList.setImageResource(super.customThemeService.getDrawableIdByButtonsIconsGroup("icon_list_mini_fab"));
		
		itemsViewTypeAsList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (section.getItemExhibitionType() == ItemExhibitionType.LIST) {
					itemsViewTypeMenu.close(true);
				} else {
					section.setItemExhibitionType(ItemExhibitionType.LIST);
					showItemsAsListGridOrOnlyOneItem();
				}
			}
		});

		itemsViewTypeAsGrid.setImageResource(super.customThemeService.getDrawableIdByButtonsIconsGroup("icon_grid_mini_fab"));
		itemsViewTypeAsGrid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (section.getItemExhibitionType() == ItemExhibitionType.GRID) {
					itemsViewTypeMenu.close(true);
				} else {
					section.setItemExhibitionType(ItemExhibitionType.GRID);
					showItemsAsListGridOrOnlyOneItem();
				}
			}
		});
		
		itemsViewTypeOnlyOneItem.setImageResource(super.customThemeService.getDrawableIdByButtonsIconsGroup("icon_picture_mini_fab"));
		itemsViewTypeOnlyOneItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (section.getItemExhibitionType() == ItemExhibitionType.MOBILECOMMERCE) {
					itemsViewTypeMenu.close(true);
				} else {
					section.setItemExhibitionType(ItemExhibitionType.MOBILECOMMERCE);
					showItemsAsListGridOrOnlyOneItem();
				}
			}
		});
	}

	/**
	 * Order matters: the section is persisted before the fragment redraws, and the redraw reads
	 * its type from the section.
	 */
	private void showItemsAsListGridOrOnlyOneItem() {
		itemsViewTypeMenu.close(true);
		sectionService.update(section);
		getItemsFragment().showItemsAsListGridOrOnlyOneItem();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_sections_with_groups_itemgroups_and_items, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs on every invalidation, after onCreateOptionsMenu has inflated the menu. findItem for
	 * the search entry depends on that inflation.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		searchMenuItem = menu.findItem(R.id.menu_activity_sections_with_groups_itemgroups_and_items_finalize_activity_items_search);
		searchMenuItem.setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "screen.items.search")));
		searchMenuItem.setIcon(super.customThemeService.getDrawableIdByButtonsIconsGroup("icon_search"));
		searchMenuItem.setVisible(this.mustSearchMenuBeVisible);
		
		// onResume also calls this, so a resume can trigger the search-bar opening twice.
		showSearchBarWhenExecuteItemOnlyBySearchAndExecuteItemBySearchOrSelectWithFocus();
		
		boolean isConsultationActivityTask = isConsultationCurrentActivityTask();
		boolean isConsultationSection = isConsultationCurrentSection();
		// Calls size() directly, so getItemsTags must return a non-null collection.
		boolean hasItemsTagsToBeShowed = TaskExecutionManager.getInstance().getItemsTags().size() > 0;

		// When either the task or the section is a consultation, the finalize entry is removed.
		// For example, a consultation task removes it even if the section is not a consultation.
		if (isConsultationActivityTask || isConsultationSection) {
			menu.removeItem(R.id.menu_activity_sections_with_groups_itemgroups_and_items_finalize_activity);
		} else {
			menu.findItem(R.id.menu_activity_sections_with_groups_itemgroups_and_items_finalize_activity)
					.setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.finalizeActivity")));
			menu.findItem(R.id.menu_activity_sections_with_groups_itemgroups_and_items_finalize_activity).setIcon(
					super.customThemeService.getDrawableIdByButtonsIconsGroup(getFinalizationSectionIconName()));
		}
		
		// The filter entry stays if any one of the three conditions holds. With no historicals, no
		// additional item info and zero tags, it is removed.
		if (thereAreHistoricals || hasAdditionalItemInfo || hasItemsTagsToBeShowed) {
			menu.findItem(R.id.menu_activity_sections_with_groups_itemgroups_and_items_filter_by_tags)
					.setTitle(super.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.collectedItems")));
			menu.findItem(R.id.menu_activity_sections_with_groups_itemgroups_and_items_filter_by_tags)
					.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_filter"));
		} else {
			menu.removeItem(R.id.menu_activity_sections_with_groups_itemgroups_and_items_filter_by_tags);
		}

		showFocusAnimationMenuItem(menu);

		// Returning true keeps the menu displayed.
		return true;
	}

	/**
	 * A finalization icon value of 1 gives "icon_shopping_cart"; any other value, such as 0 or 2,
	 * gives "icon_check".
	 */
	private String getFinalizationSectionIconName() {
		if (section.getFinalizationSectionIcon() == 1) {
			return "icon_shopping_cart";
		} else {
			return "icon_check";
		}
	}

	/**
	 * When there is no current task, the screen is treated as not a consultation.
	 */
	private boolean isConsultationCurrentActivityTask() {
		ActivityTask currentActivityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
		return currentActivityTask != null ? currentActivityTask.isConsultation() : false;
	}

	private boolean isConsultationCurrentSection() {
		return section != null ? section.isConsultationSection() : false;
	}

	private void showFocusAnimationMenuItem(Menu menu) {

		// Short-circuit order means the alternative id is compared with "saloes", ignoring case,
		// only after the first three checks pass.
		if (mustSearchMenuBeVisible && !appRuntime.isShowedSearchBarAnimation()
				&& agentService.isSshampooEnvironment() && section.getAlternativeId().equalsIgnoreCase("saloes")) {
			new TTFocusAnimationView(this, this.getViewWidth()).setAnimationFocusOnSearchBarWithMenu(menu,
					searchMenuItem);
			this.configureExplicationView();
		}

	}

	/**
	 * The app bar is expanded first so the search layout opened inside it can be seen.
	 */
	private void showSearchBarWhenExecuteItemOnlyBySearchAndExecuteItemBySearchOrSelectWithFocus() {
		if (sectionService.mustFocusSearchTextFieldWhenStartSection(this.section, TaskExecutionManager.getInstance()
				.getCurrentActivityTask())) {
			expandAppBar();
			super.openMaterialDesignSearchLayout();
		}
	}

	private void expandAppBar() {
		appBarLayout.setExpanded(true, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass handler runs first and its result is ignored. This method always returns
		// true.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case R.id.menu_activity_sections_with_groups_itemgroups_and_items_filter_by_tags:
			super.closeMaterialDesignSearchLayout();
			new ActionShowFilterItemsOptions(this, thereAreHistoricals, getItemsFragment(), hasAdditionalItemInfo)
					.execute();
			break;
		case R.id.menu_activity_sections_with_groups_itemgroups_and_items_finalize_activity:
			super.closeMaterialDesignSearchLayout();
			new ActionFinalizeSection(this).execute();
			break;
		// If the current task has a search section, that section is executed instead. Otherwise
		// the inline search layout is toggled using the inherited
		// materialDesignSearchLayoutOpenned flag.
		case R.id.menu_activity_sections_with_groups_itemgroups_and_items_finalize_activity_items_search:
			Section sectionToOpen = sectionService.retrieveSearchSection(TaskExecutionManager
					.getInstance().getCurrentActivityTask());
			if (sectionToOpen != null) {
				new ActionExecuteSection(this, sectionToOpen).execute();
			} else {
				expandAppBar();
				if (materialDesignSearchLayoutOpenned) {
					super.closeMaterialDesignSearchLayout();
				} else {
					super.openMaterialDesignSearchLayout();
				}
			}
			
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Returns null until addItemsFragment has run, and every forwarding method below depends on
	 * that call.
	 */
	public ItemsFragmentMD getItemsFragment() {
		return this.itemsFragment;
	}

	public void refreshItemsListFromSelectedSection() {
		getItemsFragment().refreshItemsList();
	}

	public void removeValueExpressionFromCache(long sectionFieldId) {
		getItemsFragment().removeValueExpressionFromCache(sectionFieldId);
	}

	/**
	 * The View parameter fits a layout click handler; the call clears the fragment's item filter.
	 */
	public void clearItemSearchOrCollected(View view) {
		getItemsFragment().clearItemFilter();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the GRID display type is redrawn on a configuration change. LIST and MOBILECOMMERCE
		// are left as they are.
		if (section.getItemExhibitionType() == ItemExhibitionType.GRID) {
			getItemsFragment().showItemsAsListGridOrOnlyOneItem();
		}
	}

	public void setSectionFragmentForItemsAndTasksSearchManagerMD(ItemsFragmentMD sectionFragment) {
		super.itemsAndTasksSearchManagerMD.setSectionFragment(sectionFragment);
	}
	
	public void closeAndClearMaterialDesignSearchLayout(){
		// The value is cleared before closing, so the layout starts empty when it is opened again.
		super.itemsAndTasksSearchManagerMD.setValue("");
		super.closeMaterialDesignSearchLayout();
	}
	
	@Override
	public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission(int requestCode) {
		// The request code is ignored, so any granted permission request triggers the search
		// manager's additional search.
		return new Runnable() {
			@Override
			public void run() {
				itemsAndTasksSearchManagerMD.executeAdditionalSearch();
			}
		};
	}

}
