/*
 * Decides whether to open a filter dialog for the items list or to go straight to the
 * collected-items view. doAction tests three conditions: whether the collected option applies,
 * whether there are item tags, and whether there is additional item info. If all three are false,
 * it chains actionShowCollectedItems as the next action. Otherwise it inflates the dialog on the
 * UI thread and sets each button to visible or gone. It also builds the tag list adapter, then
 * creates the dialog and hands that dialog to every child action it wires to a button. The section
 * is read once, at construction, and every later check uses that snapshot.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.adapter.materialdesign.ItemsTagsAdapterMD;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.AdditionalItemInfoService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;

public class ActionShowFilterItemsOptions extends LinkedAction {

	/**
	 * Only gates the collected-items option; the not-collected option ignores it.
	 */
	private boolean thereAreHistoricals;
	private AdditionalItemInfoService additionalItemInfoService;
	/**
	 * Decides whether the featured-items button is shown, while doAction's own check queries
	 * AdditionalItemInfoService instead of using this flag.
	 */
	private boolean hasAdditionalItemInfo;
	private Section section;

	/**
	 * These two instances differ only in their view-mode constant; each is used as a button click
	 * listener and receives the dialog in showTags.
	 */
	private ActionManageCollectedItemsViewMode actionShowCollectedItems;
	private ActionManageCollectedItemsViewMode actionShowNotCollectedItems;

	/**
	 * Created in manageButtonApplyFilters, not in the constructor, so it is null until
	 * openFilterList has run; showTags depends on that order.
	 */
	private ActionApplyItemsTagsFilter actionApplyItemsTagsFilter;

	private ActionShowOnlyItemsWithAdditionalInfo actionShowOnlyItemsWithAdditionalInfo;
	private ItemsFragmentMD itemsFragment;
	/**
	 * Assigned in manageAdapterItemsTags; the apply button reads its selection from here when
	 * clicked.
	 */
	private ItemsTagsAdapterMD itemsTagsAdapter;
	/**
	 * Theme is loaded once per action and drives the title color, the button tint and the tag
	 * adapter.
	 */
	private CustomTheme customTheme = new CustomThemeService(getActivity()).getCustomTheme();

	public ActionShowFilterItemsOptions(Activity activity,
	                                    boolean thereAreHistoricals,
	                                    ItemsFragmentMD itemsFragment,
	                                    boolean hasAdditionalItemInfo) {
		super(activity);
		actionShowCollectedItems = new ActionManageCollectedItemsViewMode(getActivity(), itemsFragment, ActionManageCollectedItemsViewMode.VIEW_MODE_COLLECTED_ITEMS);
		actionShowNotCollectedItems = new ActionManageCollectedItemsViewMode(getActivity(), itemsFragment, ActionManageCollectedItemsViewMode.VIEW_MODE_NOT_COLLECTED_ITEMS);
		actionShowOnlyItemsWithAdditionalInfo = new ActionShowOnlyItemsWithAdditionalInfo(getActivity(), itemsFragment);
		this.additionalItemInfoService = new AdditionalItemInfoService(getActivity());
		this.thereAreHistoricals = thereAreHistoricals;
		this.itemsFragment = itemsFragment;
		this.hasAdditionalItemInfo = hasAdditionalItemInfo;
		// Captured once; the collected-mode and consultation checks use this section, while the
		// task and activity task are fetched fresh from the manager each time.
		section = TaskExecutionManager.getInstance().getCurrentSection();
	}

	@Override
	public void saveStateForRestore() {

	}

	@Override
	public void undoAction() {

	}

	@Override
	public void doAction() {
		// Example: with no historicals, an empty tag list and no additional info for the location
		// and section, no dialog is built and the collected-items view is chained directly.
		if (!mustShowCollectedItemsOption() && !hasItemsTags() && !mustShowAdditionalItemInfo()){
			getResult().setNextAction(actionShowCollectedItems);
		} else {
			openFilterList();
		}
	}

	/**
	 * Check if has addtional info to present in list of items
	 */
	private boolean mustShowAdditionalItemInfo() {
		long locationId = TaskExecutionManager.getInstance().getCurrentTask().getLocationId();
		long sectionId = section.getId();

		return additionalItemInfoService.hasAdditionalItemInfoByLocationAndSection(locationId, sectionId);
	}

	/**
	 * Open the list with the options of filters
	 */
	private void openFilterList() {
		// runOnUiThread queues the view work on the UI thread, or runs it at once if the caller is
		// already on that thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogContent = inflater.inflate(R.layout.layout_list_tags, null);

				// Call order matters: manageButtonApplyFilters creates actionApplyItemsTagsFilter,
				// which showTags then uses, so showTags must stay last.
				setTitle(dialogContent);
				manageButtonCollectedItems(dialogContent);
				manageButtonNotCollectedItems(dialogContent);
				manageButtonFeaturedItems(dialogContent);
				manageAdapterItemsTags(dialogContent);
				manageButtonApplyFilters(dialogContent);

				showTags(dialogContent);
			}

		});
	}

	private void setTitle(View dialogContent) {
		TextView textViewTitle = (TextView) dialogContent.findViewById(com.facebook.R.id.title);
		textViewTitle.setText(LanguageService.getValue(getActivity(), "general.dofilter"));
		textViewTitle.setTextColor(customTheme.getComponentsPrimaryColor());
	}

	private void manageButtonCollectedItems(View dialogContent) {
		Button buttonCollectedItems = (Button)dialogContent.findViewById(R.id.collectedItems);
		// Each option follows the same pattern: it is made visible, labelled, tinted and wired to
		// its action, or it is set to GONE so it takes no space.
		if (mustShowCollectedItemsOption()){
			buttonCollectedItems.setVisibility(View.VISIBLE);
			buttonCollectedItems.setText(LanguageService.getValue(getActivity(), "general.collectedItems"));
			setPaintedDrawable(buttonCollectedItems);
			buttonCollectedItems.setOnClickListener(actionShowCollectedItems);
		} else {
			buttonCollectedItems.setVisibility(View.GONE);
		}
	}

	private void manageButtonNotCollectedItems(View dialogContent) {
		Button buttonNotCollectedItems = (Button)dialogContent.findViewById(R.id.notCollectedItems);
		if (mustShowNotCollectedItemsOption()) {
			buttonNotCollectedItems.setVisibility(View.VISIBLE);
			// Unlike the other buttons, this label comes from an Android string resource rather
			// than LanguageService.
			buttonNotCollectedItems.setText(getActivity().getString(R.string.notCollectedItems));
			setPaintedDrawable(buttonNotCollectedItems);
			buttonNotCollectedItems.setOnClickListener(actionShowNotCollectedItems);
		} else {
			buttonNotCollectedItems.setVisibility(View.GONE);
		}
	}

	private void manageButtonFeaturedItems(View dialogContent) {
		Button buttonShowFeaturedItems = (Button) dialogContent.findViewById(R.id.featuredItems);
		// Uses the flag passed to the constructor, not the service query that doAction uses.
		if (hasAdditionalItemInfo) {
			buttonShowFeaturedItems.setVisibility(View.VISIBLE);
			buttonShowFeaturedItems.setText(getActivity().getString(R.string.featuredItems));
			setPaintedDrawable(buttonShowFeaturedItems);
			buttonShowFeaturedItems.setOnClickListener(actionShowOnlyItemsWithAdditionalInfo);
		} else {
			buttonShowFeaturedItems.setVisibility(View.GONE);
		}
	}

	private void manageAdapterItemsTags(View dialogContent) {
		RecyclerView recyclerViewTaskFilterList = (RecyclerView) dialogContent.findViewById(R.id.tags);
		recyclerViewTaskFilterList.setLayoutManager(new LinearLayoutManager(recyclerViewTaskFilterList.getContext()));
		// The adapter gets both the full tag list and the currently selected tags from the
		// manager, so a previous selection can be reflected in the list.
		itemsTagsAdapter = new ItemsTagsAdapterMD(getActivity(),
				TaskExecutionManager.getInstance().getItemsTags(),
				TaskExecutionManager.getInstance().getSelectedItemsTags(),
				customTheme);
		recyclerViewTaskFilterList.setAdapter(itemsTagsAdapter);
	}

	private void showTags(View dialogContent) {

		AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

		builder.setView(dialogContent);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// The no-title feature is requested before show.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Every child action gets the same dialog instance.
		actionShowCollectedItems.setItemsTagsDialog(dialog);
		actionShowNotCollectedItems.setItemsTagsDialog(dialog);
		actionApplyItemsTagsFilter.setItemsFilterDialog(dialog);
		actionShowOnlyItemsWithAdditionalInfo.setItemsFilterDialog(dialog);

		dialog.show();
	}

	public void manageButtonApplyFilters(View dialogContent) {
		// A new filter action is built each time the dialog opens, even if the apply button ends
		// up hidden.
		actionApplyItemsTagsFilter = new ActionApplyItemsTagsFilter(getActivity(), itemsFragment);
		Button buttonApplyFilters = (Button)dialogContent.findViewById(R.id.applyFilters);
		if (hasItemsTags()){
			buttonApplyFilters.setVisibility(View.VISIBLE);
			buttonApplyFilters.setText(LanguageService.getValue(getActivity(), "general.applyFilters"));
			setPaintedDrawable(buttonApplyFilters);
			buttonApplyFilters.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection is read at click time, so it reflects what the user toggled in
					// the dialog.
					actionApplyItemsTagsFilter.setSelectedItemsTags(itemsTagsAdapter.getSelectedItemTags());
					actionApplyItemsTagsFilter.execute();
				}
			});
		} else {
			buttonApplyFilters.setVisibility(View.GONE);
		}
	}

	private void setPaintedDrawable(Button button) {
		Drawable imgIcon = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.button_with_round_corners, null);
		// SRC_ATOP tints the rounded background with the theme's primary color.
		imgIcon.setColorFilter(customTheme.getComponentsPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
		button.setBackgroundDrawable(imgIcon);
	}

	private boolean mustShowCollectedItemsOption() {
		int collectedItemsMode = section.getCollectedItemsMode();

		// Collected-items mode 2 hides both the collected and not-collected options, whatever the
		// historicals or consultation state.
		if (collectedItemsMode == 2) {
			return false;
		}

		// Both historicals and a non-consultation task and section are needed.
		return thereAreHistoricals && isNotConsultationActivityTaskAndSection();
	}

	private boolean mustShowNotCollectedItemsOption() {
		if (section.getCollectedItemsMode() == 2) {
			return false;
		}

		// Unlike the collected option, this one does not require historicals.
		return isNotConsultationActivityTaskAndSection();
	}

	/**
	 * Validate if neither the current activity task nor the current section
	 * is a consultation
	 *
	 * @return True if both are not marked as consultation
	 */
	private boolean isNotConsultationActivityTaskAndSection() {
		boolean isNotConsultatingActivityTask =
				!TaskExecutionManager.getInstance().getCurrentActivityTask().isConsultation();
		boolean isNotConsultatingSection = !section.isConsultationSection();

		// Example: if the activity task is not a consultation but the section is, the result is
		// false and both collected options stay hidden.
		return isNotConsultatingActivityTask && isNotConsultatingSection;
	}

	/**
	 * Check if before open the filter of list of items
	 * has items tags
	 */
	private boolean hasItemsTags() {
		// An empty tag list hides the apply button, and it counts toward skipping the dialog in
		// doAction.
		return TaskExecutionManager.getInstance().getItemsTags().size() > 0;
	}

}
