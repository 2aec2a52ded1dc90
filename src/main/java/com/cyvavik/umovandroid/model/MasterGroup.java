/*
 * Model for a master group that owns ItemGroups, with description, icon URL, item count,
 * alternative id and display order. Completion is worked out on demand. isComplete scans the
 * current item groups held by the TaskExecutionManager singleton and checks each one pointing to
 * this group against the current activity historical.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;

import java.io.Serializable;
import java.util.List;

public class MasterGroup extends BaseEntity implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	private String description = "";
	private String urlIconDownload;
	private int countItems;
	private String alternativeId;
	private int exhibitionOrder;

	public MasterGroup() {

	}

	public MasterGroup(long id) {
		setId(id);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public String toString() {

		return getDescription();
	}

	/**
	 * Verifica se todos os itens deste grupo já foram respondidos/finalizados.
	 * 
	 * @return
	 */
	public boolean isComplete() {
		// Starts true, so a master group with no matching item groups counts as complete; a null
		// item-group list counts as incomplete instead.
		boolean complete = true;
		List<ItemGroup> itemsGroup = TaskExecutionManager.getInstance().getCurrentItemGroups();
		if (itemsGroup == null) {
			return false;
		}
		for (ItemGroup itemGroup : itemsGroup) {
			// Only groups whose master id equals this id are checked, and the loop stops at the
			// first one not marked complete. With groups 5, 6 and 7 where 6 is incomplete, 7 is
			// never queried.
			if (itemGroup.getMasterGroupId() == this.getId()) {
				// Testa se o item foi respondido de acordo com o histórico.
				if (!isDefinedAsCompletedOnActivityHistorical(itemGroup.getId())) {
					complete = false;
					break;
				}
			}
		}
		return complete;

	}

	/**
	 * Recupera do histórico de activity se esse itemGroup foi definido como completo
	 * 
	 * @param itemGroupId
	 *            objeto a ser consultado
	 * @return true se has completed
	 */
	private boolean isDefinedAsCompletedOnActivityHistorical(Long itemGroupId) {
		// Unlike ItemGroup.isComplete, this does not check for a null historical or section, so
		// both must be set. The key passes this group's id as the master group id.
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();
		boolean has = activityHistorical.containsCompletedItemGroup(taskExecutionManager.getCurrentSection()
				.getId(), getId(), itemGroupId);
		return has;
	}

	public String getUrlIconDownload() {
		return urlIconDownload;
	}

	public void setUrlIconDownload(String urlIconDownload) {
		this.urlIconDownload = urlIconDownload;
	}

	public int getCountItems() {
		return countItems;
	}

	public void setCountItems(int countItems) {
		this.countItems = countItems;
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	/**
	 * Shallow field copy through Object.clone, narrowed to MasterGroup.
	 */
	@Override
	public MasterGroup clone() throws CloneNotSupportedException {
		return (MasterGroup) super.clone();
	}

	public int getExhibitionOrder() {
		return exhibitionOrder;
	}

	public void setExhibitionOrder(int exhibitionOrder) {
		this.exhibitionOrder = exhibitionOrder;
	}
}
