/*
 * Renders the sections of a task execution as list rows on top of GenericListAdapterNew, filling
 * in its hooks for the header, icons, description, enabled look and taps. The constructor keeps
 * only the sections SectionService reports as visible and stores the ExecutionState. The state's
 * incomplete-item section id drives the alert status icon, the bold description and the visibility
 * of the clear action icon. Tapping a row runs ActionExecuteSection, and tapping the action icon
 * runs ActionCancelSection. configureEnabled writes a computed flag back onto each Section before
 * reading it to decide whether the row is dimmed.
 */
package com.cyvavik.umovandroid.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionCancelSection;
import com.cyvavik.umovandroid.action.ActionExecuteSection;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.HeaderService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class SectionListAdapterNew extends GenericListAdapterNew<Section> {

	private ExecutionState executionState;
	private SectionService sectionService;

	public SectionListAdapterNew(TTActionBarActivity activity, List<Section> list, ExecutionState executionState) {		
		// The superclass gets no list here; the filtered visible sections are set on the next line
		// instead of the raw list.
		super(activity, null);
		setList(new SectionService(activity).getVisibleSections(list));
		this.executionState = executionState;
		sectionService = new SectionService(activity);
	}

	@Override
	@SuppressLint("InflateParams")
	protected View getListHeader() {	
		// Inflated without a parent, which the lint suppression above accepts, so the layout's
		// root params are not resolved against any container.
		View taskHeader = LayoutInflater.from(getActivity()).inflate(R.layout.header, null);		
		new HeaderService(getActivity(),
				((TextView)taskHeader.findViewById(R.id.generic_list_adapter_new_list_header_description)),
				((ImageView)taskHeader.findViewById(R.id.generic_list_adapter_new_list_header_icon)))
		.loadHeaderData(0);		
		return taskHeader;
	}

	/**
	 * True when the ExecutionState marks this section as the one holding an incomplete item;
	 * several methods below branch on it.
	 */
	private boolean isSectionHasIncompleteItem(Section section) {
		return this.executionState.getIncompleteItemSectionId() == section.getId();		
	}

	@Override
	protected void setIcon(ImageView icon, ImageView statusIcon, Section section, int position) {
		setOnLongClickListenerOnImageViewForShowImage(icon, section.getUrlIconDownload(), section, position);
		statusIcon.setVisibility(View.VISIBLE);
		// An incomplete item takes priority over completion, so a complete section that still
		// holds the incomplete item shows the alert icon; a section that is neither gets no status
		// icon.
		if (isSectionHasIncompleteItem(section)) {
			statusIcon.setImageBitmap(BitmapStaticIcons.alertIcon);
		} else if (section.isComplete()) {
			statusIcon.setImageBitmap(BitmapStaticIcons.completedIcon);
		} else {
			statusIcon.setVisibility(View.GONE);
		}
		// Loads the section's icon from its download URL, falling back to the system-parameter
		// default section image, and sizes it to the adapter's image dimension for width and
		// height.
		getMultimediaLinksService().setImageByUrlOrDefaultImage(getSystemParamaeters().getUrlSectionImageDefault(), 
				section.getUrlIconDownload(), 
				icon, 
				false, 
				0,
				getImageViewDimension(), 
				getImageViewDimension()
				);
	}


	@Override
	protected void setActionIcon(ImageView actionIcon, Section section) {
		// The clear icon only appears when there is something to cancel: a complete section or the
		// one holding the incomplete item.
		actionIcon.setVisibility((section.isComplete() || isSectionHasIncompleteItem(section)) ? View.VISIBLE : View.GONE);
		actionIcon.setImageBitmap(BitmapStaticIcons.clearIcon);		
	}

	@Override
	protected void setDescription(TextView textView, Section section) {
		textView.setText(section.getDescription());
		// The section holding the incomplete item is emphasised by adding bold to the text view's
		// current typeface.
		if (isSectionHasIncompleteItem(section)) {
			textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
		}		
	}


	@Override
	protected void configureEnabled(Section section, ImageView icon, TextView textView) {
		// Recomputes, against the adapter's whole current list, whether this section finishes the
		// activity while other mandatory sections are still unexecuted, and stores it on the
		// Section so the condition below can read it.
		section.setActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted(sectionService.isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted(section, getList()));

		// The row is dimmed (text at half alpha, icon at 126 of 255) when the section is neither
		// complete nor holding the incomplete item and has a predecessor per the
		// TaskExecutionManager singleton, or when it is a blocked finisher. Example: an untouched
		// section with a predecessor is dimmed; once complete it is drawn at full opacity.
		if ((!section.isComplete() && !isSectionHasIncompleteItem(section) && sectionService.hasPredecessorSection(section, TaskExecutionManager.getInstance())) 
				|| section.isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted()) {
			textView.setTextColor(UMovUtils.adjustAlpha(activity.getResources().getColor(R.color.gray_4), .5f));
			icon.setAlpha(126);
		} else {
			textView.setTextColor(UMovUtils.adjustAlpha(activity.getResources().getColor(R.color.gray_4), 1));
			icon.setAlpha(255);
		}
	}

	@Override
	protected void onSelectedFlow(Section section, int position) {
		ActionExecuteSection action = new ActionExecuteSection(getActivity(), section);
		action.execute();	
	}

	@Override
	protected void onAction(Section section, int position) {
		// The action icon cancels the section through ActionCancelSection.
		ActionCancelSection actionCancelSection = new ActionCancelSection(getActivity(), section);
		actionCancelSection.execute();		
	}

}
