/*
 * Supplies the rows of a master group list by filling in the hooks that GenericListAdapterNew
 * calls for each row: an icon with a status marker, a description with an item count, and the flow
 * run when a row is tapped. The services and the current section are captured once in the
 * constructor, so every row's status icon is judged against the section that was current when the
 * adapter was built. A header view is built only when neither the material design nor the La
 * Republica interface toggle is on. Rows have no action: the action icon is hidden and onAction
 * does nothing.
 */
package com.cyvavik.umovandroid.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionSelectMasterGroup;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.HeaderService;
import com.cyvavik.umovandroid.service.MasterGroupService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class MasterGroupListAdapterNew extends GenericListAdapterNew<MasterGroup> {

	private MasterGroupService masterGroupService;
	private FieldHistoricalService fieldHistoricalService;
	/**
	 * Read from the task execution manager only at construction, so it is not refreshed if the
	 * current section changes while this adapter is alive.
	 */
	private Section currentSection;
	
	public MasterGroupListAdapterNew(TTActionBarActivity activity,
			List<MasterGroup> items) {
		super(activity, items);
		
		this.masterGroupService = new MasterGroupService(getActivity());
		this.fieldHistoricalService = new FieldHistoricalService(getActivity());
		this.currentSection = TaskExecutionManager.getInstance().getCurrentSection();
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getListHeader() {
		if (getFeatureToggle().isEnableMaterialDesignInterface()
				|| getFeatureToggle().isEnableLaRepublicaInterface()) {
			// A null header means these two interfaces show the list with no header view.
			return null;
		} else {			
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View listHeader = inflater.inflate(R.layout.header, null);

			//to use a custom view for header
			listHeader.findViewById(R.id.headerLine).setVisibility(View.VISIBLE);

			HeaderService headerService = new HeaderService(getActivity(), 
					(TextView) listHeader.findViewById(R.id.generic_list_adapter_new_list_header_description),
					(ImageView) listHeader.findViewById(R.id.generic_list_adapter_new_list_header_icon));
			
			headerService.loadHeaderData(1);

			return listHeader;
		}

	}
			
	@Override
	protected void setIcon(ImageView icon, ImageView statusIcon, MasterGroup masterGroup, final int position) {
		// Hands the base class long-click setup the icon URL, the master group and its row
		// position.
		setOnLongClickListenerOnImageViewForShowImage(icon, masterGroup.getUrlIconDownload(), masterGroup, position);

		this.masterGroupService.manageStatusIcon(this.currentSection, masterGroup, this.fieldHistoricalService, statusIcon);

		// The subgroup default image URL from the system parameters is the fallback, and both
		// width and height use the base class image dimension.
		getMultimediaLinksService().setImageByUrlOrDefaultImage(getSystemParamaeters().getUrlSubgroupImageDefault(), masterGroup.getUrlIconDownload(), 
				icon, false, 0, getImageViewDimension(), getImageViewDimension());
	}

	@Override
	protected void setActionIcon(ImageView action, MasterGroup masterGroup) {
		// Hidden on every row, which fits the empty onAction below.
		action.setVisibility(View.GONE);
	}

	@Override
	protected void setDescription(TextView description, MasterGroup masterGroup) {
		// The visible text joins the description and the item count, while the accessibility label
		// carries the description alone.
		description.setText(getDescriptionAndCountItems(masterGroup.getDescription(), masterGroup.getCountItems()));
		description.setContentDescription(masterGroup.getDescription());
	}

	@Override
	protected void onSelectedFlow(MasterGroup masterGroup, int index) {		
		
		new ActionSelectMasterGroup(getActivity(), index, masterGroup, false).execute();
	}

	@Override
	protected void onAction(MasterGroup item, int index) {
	}
	
}
