/*
 * A CRUD service for master groups, backed by the MasterGroupDAO it keeps cast from the base DAO.
 * It loads the master groups for a list of item groups and adds item counts for the current
 * section through CountItemsFromMasterGroupOrItemGroupService, unless a feature toggle turns
 * counting off. It also sets the status icon of a master group row from the group's completion and
 * field history.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cyvavik.umovandroid.dao.MasterGroupDAO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

import java.util.HashSet;
import java.util.List;

public class MasterGroupService extends CrudService<MasterGroup> {
	private MasterGroupDAO masterGroupDAO;
	/**
	 * Read once in the constructor, so a change to the toggle only reaches instances created
	 * afterwards.
	 */
	private FeatureToggle featureToggle;
	
	public MasterGroupService(Context context) {
		super(new MasterGroupDAO(context));
		masterGroupDAO = (MasterGroupDAO) getDAO();
		featureToggle = new FeatureToggleService(context).getFeatureToggle();
	}
	
	public DataResult<MasterGroup> retrieveMasterGroupsFromItemGroupsIds(List<ItemGroup> itemGroups) {
		return masterGroupDAO.retrieveMasterGroupsFromItemGroupsIds(itemGroups);
	}

	/**
	 * With counting disabled, the DAO list is returned as it is. Otherwise counting uses whatever
	 * section TaskExecutionManager holds at call time.
	 */
	public List<MasterGroup> retrieveMasterGroupsWithCountItems(List<ItemGroup> itemGroups) {		
		List<MasterGroup> masterGroupList = retrieveMasterGroupsFromItemGroupsIds(itemGroups).getQueryResult();
		
		if (featureToggle.isDisableCountItemsWhenGroupingMasterAndItemGroup()) {
			return masterGroupList;
		}
		else {
			Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
			CountItemsFromMasterGroupOrItemGroupService service = new CountItemsFromMasterGroupOrItemGroupService(getContext(), currentSection);
			return service.getMasterGroupListWithCountItems(masterGroupList);
		}
	}
	
	public DataResult<MasterGroup> deleteMasterGroupWithNotInById(List<Long> ids) {
		return masterGroupDAO.deleteMasterGroupWithNotInById(ids);
	}
	
	/**
	 * Passes the column name "id" to the DAO. The HashSet holds each id once.
	 */
	public HashSet<Long> retrieveAllIds() {
		return masterGroupDAO.retrieveAllIds("id");
	}
	
	/**
	 * A complete group always shows the completed icon, because completion is checked first.
	 * Otherwise, if the section flags groups with at least one filled item, the gray icon shows
	 * when the master group has a field historical entry. In every other case the icon is hidden.
	 */
	public void manageStatusIcon(Section currentSection, MasterGroup masterGroup, FieldHistoricalService fieldHistoricalService, ImageView iconStatus) {
		if (masterGroup.isComplete()) {
			iconStatus.setVisibility(View.VISIBLE);
			iconStatus.setImageBitmap(BitmapStaticIcons.completedIcon);
		} else if(currentSection.mustCheckGroupAndSubgroupWhenAtLeastOneItemHasFilled()) {
			boolean hasAtLeastOneFieldHistorical = fieldHistoricalService.hasAtLeastOneFieldHistoricalByMasterGroup(masterGroup.getId());
			if (hasAtLeastOneFieldHistorical) {
				iconStatus.setVisibility(View.VISIBLE);
				iconStatus.setImageBitmap(BitmapStaticIcons.completedGrayIcon);
			} else {
				iconStatus.setVisibility(View.GONE);
			}
		} else {
			iconStatus.setVisibility(View.GONE);
		}	
	}
	
}
