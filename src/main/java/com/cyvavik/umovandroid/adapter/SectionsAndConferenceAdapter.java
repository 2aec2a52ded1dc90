/*
 * Builds a review screen of sections, their items and each item's recorded answers inside a given
 * LinearLayout, and wires taps to expand, collapse, edit, delete or execute them. A caller passes
 * the section list to addSectionsAndConference, which adds a hidden share header and then one card
 * per section; the other public methods read that list, so it must be called first. Each
 * SectionConference keeps its views with the section menu at index 0, followed by one item layout
 * per item in list order, and each ItemConference keeps its menu followed by its answer grid; the
 * expand and collapse code depends on these positions. While building, views are sorted into two
 * lists that a caller can read to hide controls and reveal the header when the screen is shared as
 * an image. In read-only mode, edit, delete and execute get no listeners, and their menu entries
 * are tinted gray_2 instead of gray_5.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionCancelItem;
import com.cyvavik.umovandroid.action.ActionCancelSection;
import com.cyvavik.umovandroid.action.ActionEditSectionFromSectionAndConferenceScreen;
import com.cyvavik.umovandroid.action.ActionExecuteItemFromSectionsAndConference;
import com.cyvavik.umovandroid.action.ActionExecuteSection;
import com.cyvavik.umovandroid.action.ActionPlayVideoOnAndroidVideoPlayer;
import com.cyvavik.umovandroid.action.ActionShowImageOnAndroidImageViewer;
import com.cyvavik.umovandroid.component.TTAudioRecorder;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.imagemanager.ImageManager;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.sectionsandconference.ItemConference;
import com.cyvavik.umovandroid.model.sectionsandconference.SectionConference;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.PicassoService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.MaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class SectionsAndConferenceAdapter {

	private Activity activity;
	private LinearLayout sectionsContainer;
	/**
	 * Set only by addSectionsAndConference; hasCollectedData, expandAll, collapseAll and the
	 * auto-open check all iterate it, so they need that call to have run first.
	 */
	private List<SectionConference> sectionConferences;
	/**
	 * Pixel size used for both width and height of section and item icons; the dimension is cast
	 * to int, so a fractional value is truncated.
	 */
	private int listIconSize;
	private LayoutInflater layoutInflater;
	/**
	 * Read once in the constructor; supplies the default section and item image URLs used when an
	 * icon cannot be loaded.
	 */
	private SystemParameters systemParameters;
	private MultimediaLinksService multimediaLinksService;
	private DateFormatter dateFormatter;
	private boolean readOnly;
	/**
	 * Snapshot taken at construction; setSectionStatus compares its incomplete-item section id
	 * against each section.
	 */
	private ExecutionState executionState;
	/**
	 * Controls such as arrows and menus that a caller should hide before capturing the screen as
	 * an image.
	 */
	private List<View> viewsToBeGoneOnShareAsImage;
	/**
	 * The share header and its text, both added as GONE, which a caller should make visible before
	 * capturing the screen.
	 */
	private List<View> viewsToBeVisibleOnShareAsImage;
	private String headerTitle;
	private String headerSubtitle;
	/**
	 * Printed after its label in the share header.
	 */
	private long itemSearchCode;

	/**
	 * The header strings and search code are only used to build the share header text; readOnly
	 * decides whether edit, delete and execute listeners are attached.
	 */
	public SectionsAndConferenceAdapter(Activity activity, LinearLayout sectionsContainer, String headerTitle, String headerSubtitle, long itemSearchCode, boolean readOnly) {
		this.activity = activity;
		this.sectionsContainer = sectionsContainer;
		this.multimediaLinksService = new MultimediaLinksService(this.activity);
		this.systemParameters = new SystemParametersService(this.activity).getSystemParameters();
		this.listIconSize = (int) this.activity.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
		this.layoutInflater = LayoutInflater.from(this.activity);
		this.dateFormatter = new DateFormatter();
		this.executionState = new ExecutionStateService(activity).getExecutionState();
		this.viewsToBeGoneOnShareAsImage = new ArrayList<View>();
		this.viewsToBeVisibleOnShareAsImage = new ArrayList<View>();
		this.headerTitle = headerTitle;
		this.headerSubtitle = headerSubtitle;
		this.itemSearchCode = itemSearchCode;
		this.readOnly = readOnly;
	}

	/**
	 * Returns true as soon as one section reports historical data; an empty list gives false.
	 */
	public boolean hasCollectedData() {
		for (SectionConference sectionConference : sectionConferences) {
			if (sectionConference.hasSomeHistoricalFromSection()) {
				return true;
			}
		}
		return false;
	}

	public List<View> getViewsToBeGoneOnShareAsImage() {
		return viewsToBeGoneOnShareAsImage;
	}

	public List<View> getViewsToBeVisibleOnShareAsImage() {
		return viewsToBeVisibleOnShareAsImage;
	}

	/**
	 * Opens every section that has items and, unless it is a section without items, also opens
	 * each item's answers. Null is passed as the arrow, so the section arrows keep their current
	 * flip while the menu arrow is still flipped by expandAllAnswersOfEachItem.
	 */
	public void expandAll() {
		for (SectionConference sectionConference : sectionConferences) {
			// Sections with no items have only the menu in their view list, so they are left
			// untouched.
			if (sectionConference.getItemsConferences().isEmpty()) {
				continue;
			}
			expandSection(sectionConference, null);
			if (sectionConference.isSectionWithoutItems() == false) {
				expandAllAnswersOfEachItem(sectionConference);
			}
		}
	}

	/**
	 * Mirror of expandAll: item answers are collapsed first, which also resets the menu arrow and
	 * label, then the section's menu and item views are hidden.
	 */
	public void collapseAll() {
		for (SectionConference sectionConference : sectionConferences) {
			if (sectionConference.getItemsConferences().isEmpty()) {
				continue;
			}
			if (!sectionConference.isSectionWithoutItems()) {
				collapseAllAnswersOfEachItem(sectionConference);
			}

			collapseSection(sectionConference, null);
		}
	}

	/**
	 * A width of 0 with column weight 1 and an undefined start lets the GridLayout share the row
	 * width equally between answers, so two answers per row each get half.
	 */
	private GridLayout.LayoutParams createLayoutParamsToDefineEqualsWidthOfEachAnswer() {
		GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
		layoutParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, GridLayout.FILL, 1f);
		layoutParams.width = 0;
		return layoutParams;
	}

	/**
	 * Builds the whole screen in order: the hidden share header first, then one card per section
	 * in list order.
	 */
	public void addSectionsAndConference(List<SectionConference> sectionConferences) {
		this.sectionConferences = sectionConferences;
		this.addHeaderForShare();

		for (SectionConference sectionConference : this.sectionConferences) {
			addSection(sectionConference);
		}
	}

	/**
	 * The alert icon takes precedence: a section matching the incomplete-item section id shows it
	 * even when the section is also complete. Otherwise a complete section shows the completed
	 * icon and any other section hides the status view.
	 */
	private void setSectionStatus(Section section, ImageView sectionStatus) {
		if (executionState.getIncompleteItemSectionId() == section.getId()) {
			sectionStatus.setImageBitmap(BitmapStaticIcons.alertIcon);
			sectionStatus.setVisibility(View.VISIBLE);
		} else if (section.isComplete()) {
			sectionStatus.setImageResource(R.drawable.icon_completed);
			sectionStatus.setVisibility(View.VISIBLE);
		} else {
			sectionStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * The header is inflated without a parent and added as the first child of the container, so it
	 * sits above all section cards once shared.
	 */
	private void addHeaderForShare() {
		View view = layoutInflater.inflate(R.layout.section_and_conference_header_for_share, null);
		TextView headerContent = (TextView) view.findViewById(R.id.headerDescriptionForShare);
		headerContent.setText(this.createHeaderContentForShare());
		view.setVisibility(View.GONE);
		headerContent.setVisibility(View.GONE);
		// Both the header view and its text are hidden now, so both must be made visible for
		// sharing.
		this.viewsToBeVisibleOnShareAsImage.add(view);
		this.viewsToBeVisibleOnShareAsImage.add(headerContent);
		this.sectionsContainer.addView(view);
	}

	/**
	 * Joins title, executing agent, subtitle, the current date and time and the item code with
	 * newlines; the date is taken when the header is built, not when the screen is shared.
	 */
	private String createHeaderContentForShare() {
		String executedBy = activity.getResources().getString(R.string.executedBy) + " " + new AgentService(activity).getCurrentAgent().getName();
		String date = new DateFormatter().convertDateAndTimeToStringLocalizedFormat(Calendar.getInstance().getTime());
		String itemCode = activity.getResources().getString(R.string.itemSearchCodeField) + " " + String.valueOf(itemSearchCode);
		return headerTitle + "\n" + executedBy + "\n" + headerSubtitle + "\n" + date + "\n" + itemCode;
	}

	/**
	 * Inflates one section card, fills its icon, status and description, then adds the menu and
	 * items and finally the click handlers. The menu must be added before the items so that it
	 * lands at index 0 of the section's view list.
	 */
	private void addSection(final SectionConference sectionConference) {
		final CardView view = (CardView) layoutInflater.inflate(R.layout.sections_and_conference_section, null);

		final ImageView sectionIcon = (ImageView) view.findViewById(R.id.sectionIcon);

		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.sectionProgressBar);
		// The progress bar is handed to both the loader listener and the Picasso callback so it
		// reflects the icon download.
		ImageLoaderListener imageLoaderListener = multimediaLinksService.createImageLoaderListener(progressBar);
		multimediaLinksService.setImageByUrlOrDefaultImage(
			systemParameters.getUrlSectionImageDefault(),
			sectionConference.getSection().getUrlIconDownload(),
			sectionIcon,
			false,
			imageLoaderListener,
			0,
			listIconSize,
			listIconSize,
			PicassoService.createPicassoCallback(progressBar)
		);

		ImageView sectionStatus = (ImageView) view.findViewById(R.id.sectionStatus);
		setSectionStatus(sectionConference.getSection(),sectionStatus);

		TextView sectionDescription = (TextView) view.findViewById(R.id.sectionDescription);
		sectionDescription.setText(sectionConference.getSection().getDescription());

		// Arrow that is flipped vertically to show whether the section is open; it is always
		// hidden when sharing.
		final ImageView showOrHideConference = (ImageView) view.findViewById(R.id.showOrHideConference);
		this.viewsToBeGoneOnShareAsImage.add(showOrHideConference);
		showOrHideConference.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));

		// The arrow is shown only when the section holds some collected data.
		if (sectionConference.hasSomeHistoricalFromSection()) {
			showOrHideConference.setVisibility(View.VISIBLE);
		} else {
			showOrHideConference.setVisibility(View.GONE);
		}

		// The card is attached before its children are built; its menu and item views are filled
		// afterwards through the inflated layout.
		sectionsContainer.addView(view);
		addSectionMenu(sectionConference, view);
		addItems(sectionConference, view);

		// Read-only screens skip the execute handler, so tapping the section header area does
		// nothing there.
		if(!readOnly) {
			addEventToExecuteSection(sectionConference, view);
		}
		addEventToExpandOrCollapseSectionAndExpandAllAndCollapseAllOnLongPress(sectionConference, view, showOrHideConference);
	}

	/**
	 * Execution is wrapped in ActionEditSectionFromSectionAndConferenceScreen, which receives the
	 * section and runs the given ActionExecuteSection as its inner action.
	 */
	private void addEventToExecuteSection(final SectionConference sectionConference, final CardView view) {
		LinearLayout sectionContainerClickAreaToExecuteSection = (LinearLayout) view.findViewById(R.id.sectionContainerClickAreaToExecuteSection);

		sectionContainerClickAreaToExecuteSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				new ActionEditSectionFromSectionAndConferenceScreen(activity, sectionConference.getSection(),
						new ActionExecuteSection(activity, sectionConference.getSection())).execute();
			}
		});
	}

	/**
	 * A tap toggles only this section, based on its own expanded flag. A long press uses this
	 * section's flag to decide between collapsing or expanding every section, and returns true so
	 * the long press is consumed.
	 */
	private void addEventToExpandOrCollapseSectionAndExpandAllAndCollapseAllOnLongPress(final SectionConference sectionConference, final CardView view, final ImageView showOrHideConference) {
		final LinearLayout sectionContainerClickAreaToExpandOrCollapseSection = (LinearLayout) view.findViewById(R.id.sectionContainerClickAreaToExpandOrCollapseSection);

		sectionContainerClickAreaToExpandOrCollapseSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (sectionConference.isExpanded()) {
					collapseSection(sectionConference, showOrHideConference);
				} else {
					expandSection(sectionConference, showOrHideConference);
				}
			}
		});

		sectionContainerClickAreaToExpandOrCollapseSection.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View paramView) {
				if (sectionConference.isExpanded()) {
					collapseAll();
				} else {
					expandAll();
				}
				return true;
			}
		});

		// Called once per section card, but it only acts when the whole list holds a single
		// section.
		startSectionOpenned(sectionContainerClickAreaToExpandOrCollapseSection);
	}

	/**
	 * When there is exactly one section and it has items, a click is posted to the current
	 * thread's message queue so the section opens itself after building finishes, going through
	 * the same toggle a user tap would.
	 */
	private void startSectionOpenned(final LinearLayout sectionContainerClickAreaToExpandOrCollapseSection) {
		if (sectionConferences.size() == 1 && !sectionConferences.get(0).getItemsConferences().isEmpty()) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					sectionContainerClickAreaToExpandOrCollapseSection.performClick();
				}
			});
		}
	}

	/**
	 * Marks the section expanded and shows every view in its list, the menu and all item layouts;
	 * null is accepted for the arrow when called from expandAll.
	 */
	private void expandSection(final SectionConference sectionConference, final ImageView showOrHideConference) {
		if (showOrHideConference != null) {
			showOrHideConference.setScaleY(-1);
		}
		sectionConference.setExpanded(true);
		Iterator<View> iterator = sectionConference.getViews().iterator();
		while (iterator.hasNext()) {
			iterator.next().setVisibility(View.VISIBLE);
		}
		// Runs after the views are shown so the single item layout can be reshaped for sections
		// without items.
		onlyShowAnswersWhenSectionHasNotItems(sectionConference);
	}

	/**
	 * For a section without items, index 1 holds its only item layout; its description and menu
	 * are hidden and the answer grid is shown directly, so answers appear without opening an item.
	 */
	private void onlyShowAnswersWhenSectionHasNotItems(final SectionConference sectionConference) {
		if (sectionConference.isSectionWithoutItems()) {
			View itemLayout = sectionConference.getViews().get(1);
			itemLayout.findViewById(R.id.itemDescriptionContainer).setVisibility(View.GONE);
			itemLayout.findViewById(R.id.itemMenuContainer).setVisibility(View.GONE);
			itemLayout.findViewById(R.id.answerFieldsContainer).setVisibility(View.VISIBLE);
			changeSectionMenuWhenSectionHasNoItems(sectionConference);
		}
	}

	/**
	 * The section menu at index 0 loses its expand-all entry and second separator, and its
	 * delete-all label becomes the plain delete label.
	 */
	private void changeSectionMenuWhenSectionHasNoItems(final SectionConference sectionConference) {
		View menuLayout = sectionConference.getViews().get(0);
		menuLayout.findViewById(R.id.sectionMenuSeparator2).setVisibility(View.GONE);
		menuLayout.findViewById(R.id.sectionMenuExpandAll).setVisibility(View.GONE);
		TextView menuDeleteDescription = (TextView) menuLayout.findViewById(R.id.menuDeleteAllDescription);
		menuDeleteDescription.setText(activity.getResources().getString(R.string.delete));
	}

	/**
	 * Hides every view in the section's list; the item expanded flags and the menu expand-all
	 * label are left as they were.
	 */
	private void collapseSection(final SectionConference sectionConference, final ImageView showOrHideConference) {
		if (showOrHideConference != null) {
			showOrHideConference.setScaleY(1);
		}
		sectionConference.setExpanded(false);
		Iterator<View> iterator = sectionConference.getViews().iterator();
		while (iterator.hasNext()) {
			iterator.next().setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the section menu with delete-all, edit and expand-all entries; the expand-all entry is
	 * always tinted gray_5, since it works in read-only mode as well.
	 */
	private void addSectionMenu(final SectionConference sectionConference, final CardView view) {
		LinearLayout menuLayout = (LinearLayout) view.findViewById(R.id.sectionMenuContainer);
		ImageView menuDeleteImage = (ImageView) menuLayout.findViewById(R.id.menuDeleteAllImage);
		TextView menuDeleteDescription = (TextView) menuLayout.findViewById(R.id.menuDeleteAllDescription);
		menuDeleteDescription.setText(activity.getResources().getString(R.string.deleteAll));

		if (readOnly) {
			menuDeleteImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_2));
			menuDeleteDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_2));
		} else {
			menuDeleteImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));
			menuDeleteDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));
		}

		ImageView menuEditImage = (ImageView) menuLayout.findViewById(R.id.menuEditImage);
		TextView menuEditDescription = (TextView) menuLayout.findViewById(R.id.menuEditDescription);
		menuEditDescription.setText(activity.getResources().getString(R.string.edit));

		if (readOnly) {
			menuEditImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_2));
			menuEditDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_2));
		} else {
			menuEditImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));
			menuEditDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));
		}

		ImageView menuExpandAllImage = (ImageView) menuLayout.findViewById(R.id.menuExpandAllImage);
		TextView menuExpandAllDescription = (TextView) menuLayout.findViewById(R.id.menuExpandAllDescription);
		menuExpandAllDescription.setText(activity.getResources().getString(R.string.expandAll));
		menuExpandAllImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));
		menuExpandAllDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));

		if (!readOnly) {
			addEventToDeleteSection(sectionConference, menuLayout);
			addEventToEditSection(sectionConference, menuLayout);
		}

		addEventToExpandOrCollapseAllAnswersOfEachItem(sectionConference, menuLayout);

		// The menu is hidden on share only when the section holds data.
		if (sectionConference.hasSomeHistoricalFromSection()) {
			this.viewsToBeGoneOnShareAsImage.add(menuLayout);
		}

		// This menu becomes index 0 of the section's view list, which expandAllAnswersOfEachItem
		// and changeSectionMenuWhenSectionHasNoItems read back.
		sectionConference.getViews().add(menuLayout);
	}

	/**
	 * Deletion runs ActionCancelSection through the same
	 * ActionEditSectionFromSectionAndConferenceScreen wrapper used for execution.
	 */
	private void addEventToDeleteSection(final SectionConference sectionConference, LinearLayout menuLayout) {
		LinearLayout sectionMenuDeleteAll = (LinearLayout) menuLayout.findViewById(R.id.sectionMenuDeleteAll);

		sectionMenuDeleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				new ActionEditSectionFromSectionAndConferenceScreen(activity, sectionConference.getSection(),
						new ActionCancelSection(activity, sectionConference.getSection())).execute();
			}
		});
	}

	/**
	 * Edit uses the same ActionExecuteSection as the execute handler on the section header.
	 */
	private void addEventToEditSection(final SectionConference sectionConference, LinearLayout menuLayout) {
		LinearLayout sectionMenuEdit = (LinearLayout) menuLayout.findViewById(R.id.sectionMenuEdit);

		sectionMenuEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				new ActionEditSectionFromSectionAndConferenceScreen(activity, sectionConference.getSection(),
						new ActionExecuteSection(activity, sectionConference.getSection())).execute();
			}
		});
	}

	/**
	 * Toggles all item answers of this section, based on the section's all-answers-expanded flag
	 * rather than on each item's own state.
	 */
	private void addEventToExpandOrCollapseAllAnswersOfEachItem(final SectionConference sectionConference, LinearLayout menuLayout) {
		LinearLayout sectionMenuExpandAll = (LinearLayout) menuLayout.findViewById(R.id.sectionMenuExpandAll);

		sectionMenuExpandAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (sectionConference.isAllItemsAnswersExpanded()) {
					collapseAllAnswersOfEachItem(sectionConference);
				} else {
					expandAllAnswersOfEachItem(sectionConference);
				}
			}
		});
	}

	/**
	 * Flips the menu arrow and relabels the entry as collapse all, then opens each item. Item
	 * layouts start at index 1 because index 0 is the menu; with three items they sit at indices
	 * 1, 2 and 3 and pair with items 0, 1 and 2.
	 */
	private void expandAllAnswersOfEachItem(final SectionConference sectionConference) {
		((ImageView) sectionConference.getViews().get(0).findViewById(R.id.menuExpandAllImage)).setScaleY(-1);
		((TextView) sectionConference.getViews().get(0).findViewById(R.id.menuExpandAllDescription)).setText(activity.getResources().getString(R.string.collapseAll));
		// Assumes the view list holds exactly one layout per item, in the same order as the item
		// list.
		int itemLayoutIndex = 1;

		for (ItemConference itemConference : sectionConference.getItemsConferences()) {
			expandItem(itemConference, (ImageView) sectionConference.getViews().get(itemLayoutIndex).findViewById(R.id.showOrHideCollectedFields));
			itemLayoutIndex++;
		}

		sectionConference.setAllItemsAnswersExpanded(true);
	}

	/**
	 * Mirror of expandAllAnswersOfEachItem: resets the menu arrow and the expand-all label, then
	 * closes every item using the same index offset of 1.
	 */
	private void collapseAllAnswersOfEachItem(final SectionConference sectionConference) {
		((ImageView) sectionConference.getViews().get(0).findViewById(R.id.menuExpandAllImage)).setScaleY(1);
		((TextView) sectionConference.getViews().get(0).findViewById(R.id.menuExpandAllDescription)).setText(activity.getResources().getString(R.string.expandAll));
		int itemLayoutIndex = 1;

		for (ItemConference itemConference : sectionConference.getItemsConferences()) {
			collapseItem(itemConference, (ImageView) sectionConference.getViews().get(itemLayoutIndex).findViewById(R.id.showOrHideCollectedFields));
			itemLayoutIndex++;
		}

		sectionConference.setAllItemsAnswersExpanded(false);
	}

	/**
	 * Inflates one layout per item into the section card and appends it to the section's view list
	 * in item order, after the menu.
	 */
	private void addItems(final SectionConference sectionConference, final CardView view) {
		LinearLayout sectionMenuAndItemsContainer = (LinearLayout) view.findViewById(R.id.sectionMenuAndItemsContainer);

		List<ItemConference> itemConferences = sectionConference.getItemsConferences();

		for (int i = 0; i < itemConferences.size(); i++) {
			LinearLayout itemLayout = (LinearLayout) layoutInflater.inflate(R.layout.sections_and_conference_item, null);

			// The first item has nothing above it, so its separator line is hidden.
			if (i == 0) {
				itemLayout.findViewById(R.id.separatorLine).setVisibility(View.GONE);
			}

			ImageView sectionIcon = (ImageView) itemLayout.findViewById(R.id.itemIcon);
			multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlItemImageDefault(), itemConferences.get(i).getItem().getUrlIconDownload(), sectionIcon,
					false, 0, listIconSize, listIconSize);

			TextView itemDescription = (TextView) itemLayout.findViewById(R.id.itemDescription);
			itemDescription.setText(itemConferences.get(i).getItem().getDescription());

			TextView itemAnswer = (TextView) itemLayout.findViewById(R.id.itemAnswer);
			showOneAnswerForTheItem(itemConferences.get(i), itemAnswer);

			// Arrow flipped to show whether this item's answers are open; it is always hidden when
			// sharing.
			final ImageView showOrHideCollectedFields = (ImageView) itemLayout.findViewById(R.id.showOrHideCollectedFields);
			showOrHideCollectedFields.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));
			this.viewsToBeGoneOnShareAsImage.add(showOrHideCollectedFields);

			// The item menu is added to the item's views before the answer grid, so each item's
			// views hold the menu first and the grid second.
			addMenuItem(sectionConference, itemConferences.get(i), itemLayout);
			addFieldHistoricals(itemConferences.get(i), itemLayout);

			if (!readOnly) {
				addEventToExecuteItem(sectionConference, itemConferences.get(i), itemLayout);
			}

			addEventToExpandOrCollapseItem(itemConferences.get(i), itemLayout, showOrHideCollectedFields);

			sectionMenuAndItemsContainer.addView(itemLayout);
			sectionConference.getViews().add(itemLayout);
		}
	}

	/**
	 * Shows the first historical marked to show at the items list, for example description "Temp"
	 * with answer "20" gives "(Temp 20)". When none is marked, the answer stays null and the view
	 * is hidden.
	 */
	private void showOneAnswerForTheItem(ItemConference itemConference, TextView itemAnswer) {
		String answer = null;

		for (FieldHistorical fieldHistorical : itemConference.getFieldHistoricals()) {
			if (fieldHistorical.isFieldShowAtItemsList()) {
				answer = "(" + fieldHistorical.getFieldDescription() + " " + getFormattedTextAnswer(fieldHistorical) + ")";
				break;
			}
		}

		// Once a marked historical is found the parentheses make the text non-empty, so it is
		// shown even if the formatted answer is empty.
		if (TextUtils.isEmpty(answer)) {
			itemAnswer.setVisibility(View.GONE);
		} else {
			itemAnswer.setText(answer);
			itemAnswer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tapping the item area runs ActionExecuteItemFromSectionsAndConference for this section and
	 * item through the section-edit wrapper.
	 */
	private void addEventToExecuteItem(final SectionConference sectionConference, final ItemConference itemConference, LinearLayout itemLayout) {
		LinearLayout itemContainerClickAreaToExecuteItem = (LinearLayout) itemLayout.findViewById(R.id.itemContainerClickAreaToExecuteItem);

		itemContainerClickAreaToExecuteItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				new ActionEditSectionFromSectionAndConferenceScreen(activity, sectionConference.getSection(),
						new ActionExecuteItemFromSectionsAndConference(activity, sectionConference.getSection(), itemConference.getItem())).execute();
			}
		});
	}

	/**
	 * Toggles one item based on its own expanded flag; this does not update the section's
	 * all-answers-expanded flag.
	 */
	private void addEventToExpandOrCollapseItem(final ItemConference itemConference, LinearLayout itemLayout, final ImageView showOrHideCollectedFields) {
		LinearLayout itemContainerClickAreaToExpandOrCollapseItem = (LinearLayout) itemLayout.findViewById(R.id.itemContainerClickAreaToExpandOrCollapseItem);

		itemContainerClickAreaToExpandOrCollapseItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (itemConference.isExpanded()) {
					collapseItem(itemConference, showOrHideCollectedFields);
				} else {
					expandItem(itemConference, showOrHideCollectedFields);
				}
			}
		});
	}

	/**
	 * Shows the item's menu and answer grid and flips the arrow upside down to mark it open.
	 */
	private void expandItem(ItemConference itemConference, final ImageView showOrHideCollectedFields) {
		showOrHideCollectedFields.setScaleY(-1);
		itemConference.setExpanded(true);
		Iterator<View> iterator = itemConference.getViews().iterator();
		while (iterator.hasNext()) {
			iterator.next().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the item's menu and answer grid and restores the arrow to its normal orientation.
	 */
	private void collapseItem(ItemConference itemConference, final ImageView showOrHideCollectedFields) {
		showOrHideCollectedFields.setScaleY(1);
		itemConference.setExpanded(false);
		Iterator<View> iterator = itemConference.getViews().iterator();
		while (iterator.hasNext()) {
			iterator.next().setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the item menu with delete and edit entries tinted by readOnly, and adds the menu as
	 * the first entry of the item's view list.
	 */
	private void addMenuItem(final SectionConference sectionConference, final ItemConference itemConference, LinearLayout itemLayout) {
		LinearLayout menuLayout = (LinearLayout) itemLayout.findViewById(R.id.itemMenuContainer);

		ImageView menuDeleteImage = (ImageView) menuLayout.findViewById(R.id.menuDeleteImage);
		TextView menuDeleteDescription = (TextView) menuLayout.findViewById(R.id.menuDeleteDescription);
		menuDeleteDescription.setText(activity.getResources().getString(R.string.delete));

		if(readOnly) {
			menuDeleteImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_2));
			menuDeleteDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_2));
		} else {
			menuDeleteImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));
			menuDeleteDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));
		}

		ImageView menuEditImage = (ImageView) menuLayout.findViewById(R.id.menuEditImage);
		TextView menuEditDescription = (TextView) menuLayout.findViewById(R.id.menuEditDescription);
		menuEditDescription.setText(activity.getResources().getString(R.string.edit));

		if(readOnly) {
			menuEditImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_2));
			menuEditDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_2));
		} else {
			menuEditImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));
			menuEditDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));
		}

		if(!readOnly) {
			addEventToDeleteItem(sectionConference, itemConference, menuLayout);
			addEventToEditItem(sectionConference, itemConference, menuLayout);
		}

		// In sections without items this menu is already hidden by
		// onlyShowAnswersWhenSectionHasNotItems, so it is only added to the share-hide list
		// otherwise.
		if (!sectionConference.isSectionWithoutItems()) {
			this.viewsToBeGoneOnShareAsImage.add(menuLayout);
		}

		itemConference.getViews().add(menuLayout);
	}

	/**
	 * Deletion runs ActionCancelItem, which receives both the item and its section, inside the
	 * section-edit wrapper.
	 */
	private void addEventToDeleteItem(final SectionConference sectionConference, final ItemConference itemConference, LinearLayout menuLayout) {
		LinearLayout menuDelete = (LinearLayout) menuLayout.findViewById(R.id.itemMenuDelete);

		menuDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				new ActionEditSectionFromSectionAndConferenceScreen(activity, sectionConference.getSection(),
						new ActionCancelItem(activity, itemConference.getItem(), sectionConference.getSection())).execute();
			}
		});
	}

	/**
	 * Edit uses the same action as the execute tap on the item area.
	 */
	private void addEventToEditItem(final SectionConference sectionConference, final ItemConference itemConference, LinearLayout menuLayout) {
		LinearLayout menuEdit = (LinearLayout) menuLayout.findViewById(R.id.itemMenuEdit);

		menuEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				new ActionEditSectionFromSectionAndConferenceScreen(activity, sectionConference.getSection(),
						new ActionExecuteItemFromSectionsAndConference(activity, sectionConference.getSection(), itemConference.getItem())).execute();
			}
		});
	}

	/**
	 * Adds one cell per historical to the item's answer grid, chosen by field type: "I", "DC" and
	 * "VD" get a media button, "AR" an audio player and any other type a text cell.
	 */
	private void addFieldHistoricals(final ItemConference itemConference, LinearLayout itemLayout) {
		GridLayout answerFieldsContainer = (GridLayout) itemLayout.findViewById(R.id.answerFieldsContainer);
		List<FieldHistorical> fieldHistoricals = itemConference.getFieldHistoricals();

		for (int i = 0; i < fieldHistoricals.size(); i++) {
			// The first two answers form the first grid row and have no line above them
			boolean hideSeparatorLine = i == 0 || i == 1 ? true : false;

			switch (fieldHistoricals.get(i).getFieldType()) {
				case "I":
				case "DC":
				case "VD":
					addImageDocumentOrVideoAnswer(answerFieldsContainer, fieldHistoricals.get(i), hideSeparatorLine);
					break;

				case "AR":
					addAudioAnswer(answerFieldsContainer, fieldHistoricals.get(i), hideSeparatorLine);
					break;

				default:
					addTextAnswer(answerFieldsContainer, fieldHistoricals.get(i), hideSeparatorLine);
			}
		}

		// The grid is added after the menu, so it is the second entry in the item's view list and
		// is shown and hidden along with the item.
		itemConference.getViews().add(answerFieldsContainer);
	}

	/**
	 * Builds a cell with the field description and a button whose icon and tap action depend on
	 * the field type; any other type keeps the layout's default icon and does nothing on tap.
	 */
	private void addImageDocumentOrVideoAnswer(GridLayout answerFieldsContainer, final FieldHistorical fieldHistorical, boolean hideSeparatorLine) {
		LinearLayout imageOrDocumentLayout = (LinearLayout) layoutInflater.inflate(R.layout.sections_and_conference_field_answer_as_image_or_document, null);

		if (hideSeparatorLine) {
			imageOrDocumentLayout.findViewById(R.id.separatorLine).setVisibility(View.GONE);
		}

		imageOrDocumentLayout.setLayoutParams(createLayoutParamsToDefineEqualsWidthOfEachAnswer());

		TextView fieldDescription = (TextView) imageOrDocumentLayout.findViewById(R.id.fieldDescription);
		fieldDescription.setText(fieldHistorical.getFieldDescription());

		ImageButton mediaAnswer = (ImageButton) imageOrDocumentLayout.findViewById(R.id.mediaAnswer);

		switch (fieldHistorical.getFieldType()) {
			case "DC":
				mediaAnswer.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mediaAnswer.setImageResource(R.drawable.icon_pdf_attached);
				break;

			case "I":
				mediaAnswer.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// For "I" the stored file is decoded at the time the cell is built, using the
				// options that ImageManager gives for image buttons.
				mediaAnswer.setImageBitmap(BitmapFactory.decodeFile(fieldHistorical.getMediaAnswerFileNameWithPath(), ImageManager.bitmapOptionToImageButton()));
				break;

			case "VD":
				mediaAnswer.setScaleType(ImageView.ScaleType.CENTER);
				mediaAnswer.setImageResource(R.drawable.icon_play_video);
				break;
		}

		// The type is checked again at tap time to choose between opening the file, showing it in
		// the image viewer or playing it.
		mediaAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (fieldHistorical.getFieldType()) {
					case "DC":
						showDocument(fieldHistorical);
						break;

					case "I":
						showImage(fieldHistorical);
						break;

					case "VD":
						playVideo(fieldHistorical);
						break;
				}
			}
		});

		answerFieldsContainer.addView(imageOrDocumentLayout);
	}

	private void showImage(FieldHistorical fieldHistorical) {
		new ActionShowImageOnAndroidImageViewer(activity, new File((fieldHistorical.getMediaAnswerFileNameWithPath()))).execute();
	}

	/**
	 * Opens the stored file through a new MultimediaLinksService, passing the field description
	 * and subtype along with it.
	 */
	private void showDocument(FieldHistorical fieldHistorical) {
		File file = new File(fieldHistorical.getMediaAnswerFileNameWithPath());
		new MultimediaLinksService(activity).openMultimediaFile(file, fieldHistorical.getFieldDescription(), fieldHistorical.getSubType());
	}

	private void playVideo(FieldHistorical fieldHistorical) {
		new ActionPlayVideoOnAndroidVideoPlayer(activity, fieldHistorical.getMediaAnswerFileNameWithPath()).execute();
	}

	/**
	 * Builds a text cell showing the field description above the formatted answer, both in an
	 * equal-width grid column.
	 */
	private void addTextAnswer(GridLayout answerFieldsContainer, FieldHistorical fieldHistorical, boolean hideSeparatorLine) {
		LinearLayout textAnswerLayout = (LinearLayout) layoutInflater.inflate(R.layout.sections_and_conference_field_answer_as_text, null);

		if (hideSeparatorLine) {
			textAnswerLayout.findViewById(R.id.separatorLine).setVisibility(View.GONE);
		}

		textAnswerLayout.setLayoutParams(createLayoutParamsToDefineEqualsWidthOfEachAnswer());

		String answer = getFormattedTextAnswer(fieldHistorical);

		TextView fieldDescription = (TextView) textAnswerLayout.findViewById(R.id.fieldDescription);
		fieldDescription.setText(fieldHistorical.getFieldDescription());

		TextView fieldAnswer = (TextView) textAnswerLayout.findViewById(R.id.fieldAnswer);
		fieldAnswer.setText(answer);

		removeFieldDescriptionFromLabelFieldType(fieldHistorical, fieldDescription);
		answerFieldsContainer.addView(textAnswerLayout);
	}

	/**
	 * For type "E", compared without case, the description is hidden and only the answer text
	 * remains.
	 */
	private void removeFieldDescriptionFromLabelFieldType(FieldHistorical fieldHistorical, TextView fieldDescription) {
		if(fieldHistorical.getFieldType().equalsIgnoreCase("E")){
			fieldDescription.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns a stored answer into display text by field type. "L" with list type "U" and "R" or "Q"
	 * use the external value, other "L" lists join the selected option descriptions, "D" and "T"
	 * go through the date and time formatters, "N" goes through the mask, and anything else
	 * returns the raw value.
	 */
	private String getFormattedTextAnswer(FieldHistorical fieldHistorical) {
		String answer = "";
		switch (fieldHistorical.getFieldType()) {
			case "L":
				if (fieldHistorical.getFieldListType().equals("U")) {
					answer = fieldHistorical.getExternalValue();
				} else {
					// Selected options, one per line
					StringBuilder selectedOptions = new StringBuilder();

					for (SimpleModel simpleModel : fieldHistorical.getListValue()) {
						selectedOptions.append(simpleModel.getDescription());
						selectedOptions.append('\n');
					}

					// Drops the trailing newline, so options "A" and "B" give "A\nB". With no
					// options the builder stays empty and the answer is empty.
					if (selectedOptions.length() > 0) {
						selectedOptions.deleteCharAt(selectedOptions.length() - 1);
					}
					answer = selectedOptions.toString();
				}
				break;

			case "D":
				answer = dateFormatter.convertStringDateDBFormatToStringLocalizedFormat(fieldHistorical.getValue());
				break;

			case "T":
				answer = dateFormatter.convertStringTimeDBFormatToStringLocalizedFormat(fieldHistorical.getValue());
				break;

			case "N":
				answer = getFormattedTextAnswerWithApplyMaskIfNecessary(fieldHistorical);
				break;

			case "R":
			case "Q":
				answer = fieldHistorical.getExternalValue();
				break;

			default:
				answer = fieldHistorical.getValue();
				break;
		}
		return answer;
	}

	/**
	 * A new Field carrying only the historical's mask setting is used to ask whether the mask is a
	 * currency mask. Currency masks get the whole historical, and any other mask is applied to the
	 * raw value.
	 */
	public String getFormattedTextAnswerWithApplyMaskIfNecessary(FieldHistorical fieldHistorical) {
		Field field = new Field();
		field.setApplyMask(fieldHistorical.getApplyMask());

		if (field.isApplyMaskCurrency()) {
			return new MaskListener().applyMaskCurrency(field, fieldHistorical);
		} else {
			return MaskListener.applyMask(field, fieldHistorical.getValue());
		}
	}

	/**
	 * Builds an audio cell by creating a TTAudioRecorder for the historical's field with the
	 * TaskExecutionManager singleton, loading the stored file path as its answer, and placing the
	 * view it creates inside the player container.
	 */
	private void addAudioAnswer(GridLayout answerFieldsContainer, FieldHistorical fieldHistorical, boolean hideSeparatorLine) {
		LinearLayout audioAnswerLayout = (LinearLayout) layoutInflater.inflate(R.layout.sections_and_conference_field_answer_as_audio, null);

		if (hideSeparatorLine) {
			audioAnswerLayout.findViewById(R.id.separatorLine).setVisibility(View.GONE);
		}

		audioAnswerLayout.setLayoutParams(createLayoutParamsToDefineEqualsWidthOfEachAnswer());

		TextView fieldDescription = (TextView) audioAnswerLayout.findViewById(R.id.fieldDescription);
		LinearLayout audioPlayerContainer = (LinearLayout) audioAnswerLayout.findViewById(R.id.audioPlayerContainer);

		fieldDescription.setText(fieldHistorical.getFieldDescription());

		TTAudioRecorder audioRecorder = new TTAudioRecorder(fieldHistorical.getField(), TaskExecutionManager.getInstance(), true);

		try {
			audioRecorder.setAnswer(fieldHistorical.getMediaAnswerFileNameWithPath());
		} catch (FieldManipulationException e) {
		}

		audioPlayerContainer.addView(audioRecorder.createView(activity));
		answerFieldsContainer.addView(audioAnswerLayout);
	}

}
