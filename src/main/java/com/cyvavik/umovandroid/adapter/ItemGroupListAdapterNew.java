/*
 * Renders item groups as rows of the generic adapter. On selection it records the chosen group and
 * its position in the shared task execution manager, then opens the group's items. Each row icon
 * comes from the group's download URL, falling back to a default subgroup image, and a status
 * over-icon is managed per section. The description carries the item count, and the action icon is
 * always hidden. A header filled by HeaderService appears only when neither the material design
 * toggle nor the other interface toggle is on.
 */
package com.cyvavik.umovandroid.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionExecuteItemsGroup;
import com.cyvavik.umovandroid.action.ActionShowItemsMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.HeaderService;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ItemGroupListAdapterNew extends GenericListAdapterNew<ItemGroup> {

	private ItemGroupService itemGroupService;
	private FieldHistoricalService fieldHistoricalService;
	private Section currentSection;

	public ItemGroupListAdapterNew(TTActionBarActivity activity,
			List<ItemGroup> list) {
		// The super constructor has already called getListHeader before these fields are assigned,
		// which is why that override uses only getFeatureToggle and getActivity.
		super(activity, list);
		itemGroupService = new ItemGroupService(getActivity());
		fieldHistoricalService = new FieldHistoricalService(getActivity());
		currentSection = TaskExecutionManager.getInstance().getCurrentSection();
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getListHeader() {
		if (!getFeatureToggle().isEnableMaterialDesignInterface() && !getFeatureToggle().isEnableLaRepublicaInterface()){
			// The header is inflated and filled once, at construction, not on each bind.
			View listItemView = LayoutInflater.from(getActivity()).inflate(R.layout.header, null);
			View headerLine =  listItemView.findViewById(R.id.headerLine);
			headerLine.setVisibility(View.VISIBLE);
			TextView description = (TextView) listItemView.findViewById(R.id.generic_list_adapter_new_list_header_description);
			ImageView icon = (ImageView) listItemView.findViewById(R.id.generic_list_adapter_new_list_header_icon);
			HeaderService headerService = new HeaderService(getActivity(), description, icon);
			headerService.loadHeaderData(2);
			return listItemView;
		}else{
			return null;
		}
	}

	@Override
	protected void setIcon(ImageView icon, ImageView overIcon, ItemGroup model, int position) {
		// The long press shows the icon's media only when the URL maps to a valid multimedia id;
		// the image itself is loaded at the size chosen by grid mode.
		setOnLongClickListenerOnImageViewForShowImage(icon, model.getUrlIconDownload(), model, position);
		

		itemGroupService.manageStatusIcon(currentSection, model, fieldHistoricalService, overIcon);

		getMultimediaLinksService().setImageByUrlOrDefaultImage(
				getSystemParamaeters().getUrlSubgroupImageDefault(), model.getUrlIconDownload(), icon, false, 0, getImageViewDimension(), getImageViewDimension());
	}

	@Override
	protected void setActionIcon(ImageView action, ItemGroup model) {
		action.setVisibility(View.GONE);
	}

	@Override
	protected void setDescription(TextView description, ItemGroup model) {
		description.setText(getDescriptionAndCountItems(model.getDescription(),
				model.getCountItems()));
		// The accessible description leaves out the count that is appended to the visible text.
		description.setContentDescription(model.getDescription());
		
	}

	@Override
	protected void onSelectedFlow(ItemGroup selected, int position) {
		// The group and position are stored before the action runs, so the next screen can read
		// them from the manager.
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		//define o grupo selecionado
		taskExecutionManager.setCurrentItemGroup(selected);
		
		//define o índice do último item group selecionado
		taskExecutionManager.setIndexOfLastSelectedItemGroup(position);

		if (getFeatureToggle().isEnableMaterialDesignInterface() || getFeatureToggle().isEnableLaRepublicaInterface()) {
			new ActionShowItemsMD(getActivity()).execute();
		} else {
			new ActionExecuteItemsGroup(getActivity()).execute();
		}
	}

	@Override
	protected void onAction(ItemGroup selected, int position) {
		//action not enabled
	}
}
