package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.FieldHistoricalReadyToBeSentDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.ItemIdAndGroupingDuplicatedItem;

import java.util.List;
import java.util.Map;

/**
 * Service over the table of field historicals waiting to be sent.
 */
public class FieldHistoricalReadyToBeSentService extends CrudService<FieldHistorical> {

	private FieldHistoricalReadyToBeSentDAO fieldHistoricalReadyToBeSentDAO;
	
	public FieldHistoricalReadyToBeSentService(Context context) {
		super(new FieldHistoricalReadyToBeSentDAO(context));
		// The cast holds because the constructor always passes a FieldHistoricalReadyToBeSentDAO
		// to the superclass.
		fieldHistoricalReadyToBeSentDAO = (FieldHistoricalReadyToBeSentDAO) getDAO();
	}
	
	public DataResult<FieldHistorical> retrieveFieldHistoricalsReadyToBeSent(FieldHistorical fieldHistorical) {
		return fieldHistoricalReadyToBeSentDAO.retrieveFieldHistoricalsReadyToBeSent(fieldHistorical);
	}
	
	/**
	 * This method receives the id of an ActivityHistorical and builds a complex structure
	 * using the info from the field historicals associated with this activity historical 
	 * @param activityHistoricalId
	 * @param sectionId
	 * @return
	 */
	public Map<String, Map<Long, FieldHistorical>> retrieveCompletedFieldHistoricals(long activityHistoricalId, long sectionId) {
		// Only rows of this activity historical and this section are read. The structure is then
		// built by the same routine FieldHistoricalService uses, so both sources produce the same
		// map shape.
		List<FieldHistorical> fieldHistoricals = fieldHistoricalReadyToBeSentDAO.retrieveFieldHistoricalsByActivityHistoricalAndSection(activityHistoricalId, sectionId).getQueryResult();		
		return FieldHistoricalService.mountStructureOfHistoricals(sectionId, fieldHistoricals);
	}

	/**
	 * Return true when there are FieldHistoricals on FieldHistoricalReadyToBeSent table
	 * which are related to the activity historical informed 
	 * @param activityHistoricalId
	 * @return
	 */
	public boolean thereAreFieldHistoricalsReadyToBeSent(long activityHistoricalId) {
		return fieldHistoricalReadyToBeSentDAO.thereAreFieldHistoricalsReadyToBeSent(activityHistoricalId);
	}
	
	public DataResult<FieldHistorical> deleteByActivityHistorical(long activityHistoricalId) {
		return fieldHistoricalReadyToBeSentDAO.deleteByActivityHistorical(activityHistoricalId);
	}

	public DataResult<FieldHistorical> deleteSentHistoricals(List<Long> idsToDelete) {
		return fieldHistoricalReadyToBeSentDAO.deleteSentHistoricals(idsToDelete);
	}

	/**
	 * Returns the first completed field historical ready to be sent for the given section,
	 * item, field and grouping duplicated item, or null when none is found.
	 * 
	 * @param sectionId
	 * @param itemId
	 * @param fieldId
	 * @param groupingDuplicatedItemId
	 * @return
	 */
	public FieldHistorical retrieveCompletedFieldHistoricalReadyToBeSentBySectionIdAndItemIdAndFieldId(long sectionId, long itemId, long fieldId, long groupingDuplicatedItemId) {
		List<FieldHistorical> foundFieldHistorical = fieldHistoricalReadyToBeSentDAO.retrieveCompletedFieldHistoricalReadyToBeSentBySectionIdAndItemIdAndFieldId(sectionId, itemId, fieldId, groupingDuplicatedItemId).getQueryResult();
		// When several rows match, which one is returned depends on the DAO's query order.
		if(foundFieldHistorical.isEmpty()) {
			return null;
		}
		return foundFieldHistorical.get(0);
	}

    public List<ItemIdAndGroupingDuplicatedItem> getDistinctByItemIdAndGroupingDuplicatedId(
			long sectionId, long groupingDuplicatedItemId) {
		return fieldHistoricalReadyToBeSentDAO.getDistinctByItemIdAndGroupingDuplicatedId(sectionId, groupingDuplicatedItemId);
	}

	public DataResult<FieldHistorical> retrieveFieldHistoricalsToShowOnConference(long activityHistoricalId, long sectionId, long itemId, long idField) {
		return fieldHistoricalReadyToBeSentDAO
				.retrieveFieldHistoricalsToShowOnConference(activityHistoricalId, sectionId, itemId, idField);
	}
}
