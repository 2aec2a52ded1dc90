/*
 * Writes activity field values into entries of a custom entity, updating entries it finds and
 * creating entries when none match. entriesToUpdate is the shared state: it maps an item id to the
 * entries that item's values go into. idsToInsert lists items for which no matching entry was
 * found while sending. The load and insert methods fill the map. updateProperty edits its entries
 * in memory only, onRetroalimentationFieldsEnd saves them, and getRecordIds reports them. Edits
 * therefore persist only if the end hook runs after them.
 */
package com.cyvavik.umovandroid.service.retroalimentation;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.retroalimentation.RetroalimentationCriteria;
import com.cyvavik.umovandroid.model.retroalimentation.RetroalimentationFields;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomEntityEntryRetroalimentation extends EntityRetroalimentation {
	private CustomEntityEntryService customEntityEntryService;
	/**
	 * Key is an activity item id; value is the entries that item's field values are written into.
	 */
	private HashMap<Long, List<CustomEntityEntry>> entriesToUpdate;
	/**
	 * Items with no matching entry; filled only when isSendingActivity is true.
	 */
	private List<Long> idsToInsert;
	
	public CustomEntityEntryRetroalimentation(Context context) {
		super(context);
		
		this.customEntityEntryService = new CustomEntityEntryService(context);
		entriesToUpdate = new HashMap<Long, List<CustomEntityEntry>>();
		idsToInsert = new ArrayList<Long>();
	}
	
	public boolean thereAreRecordsToBeUpdated(){
		return entriesToUpdate.size() > 0;
	}
	
	public boolean thereAreRecordsToBeInsertedAfterUpdateOperation(){
		return idsToInsert.size() > 0;
	}
	
	/**
	 * The alternative identifier mode is used whenever its section field id is positive, even if
	 * criteria also exist. With neither configured, nothing is loaded.
	 */
	public void loadCustomEntityEntriesToBeUpdated(ActivityHistorical activityHistorical, boolean isSendingActivity){
		if(mustDoUpdateOnlyByAlternativeIdentifier()){
			loadCustomEntityEntryToBeUpdatedFromOnlyAlternativeIdentifier(activityHistorical);
		} else if(mustDoUpdateByRetroalimentationCriterias()){
			loadCustomEntityEntryToBeUpdatedFromRetroalimentationCriteriasMode(activityHistorical, isSendingActivity);
		}
	}
	
	public void insertCustomEntityEntry(ActivityHistorical activityHistorical){
		// When the load step recorded no items to insert, every distinct item of the activity
		// historical is tried instead. For example, with items 1 and 2 and idsToInsert empty, both
		// items are checked for insertion.
		List<Long> idsToInsert = thereAreRecordsToBeInsertedAfterUpdateOperation() ? this.idsToInsert : fieldHistoricalService.retrieveDistinctItemsIdsByActivityHistorical(activityHistorical.getId());
		
		for(long itemId : idsToInsert){
			//chama o getInsertPropertyValue para verificar se tem algum que seja para fazer o insert.
			
			String alternativeIdentifier = getInsertPropertyValue("alternativeIdentifier", activityHistorical, itemId);
			String description = getInsertPropertyValue("description", activityHistorical, itemId);
			
			// An entry is created only when both the alternative identifier and the description
			// have a non-empty value for this item; a null from getInsertPropertyValue skips it.
			if(!TextUtils.isEmpty(alternativeIdentifier) && !TextUtils.isEmpty(description)){
				//obtém o próximo id negativo, insere o registro
				//e armazena no map
				long id = customEntityEntryService.getNextMinorNegativeId();
				
				CustomEntityEntry customEntityEntry = new CustomEntityEntry();
				customEntityEntry.setId(id);
				customEntityEntry.setCustomEntityId(getRetroalimentation().getEntityId());
				customEntityEntry.setAlternativeId(alternativeIdentifier);
				customEntityEntry.setDescription(description);
				
				customEntityEntryService.create(customEntityEntry).isOk();
				
				List<CustomEntityEntry> result = new ArrayList<CustomEntityEntry>(1);
				result.add(customEntityEntry);
				
				// Putting the new entry in the map makes later updateProperty calls, the end hook
				// and getRecordIds handle it like a found entry. It replaces any list already
				// stored for this item.
				entriesToUpdate.put(itemId, result);
				
				createCustomFieldValuesForInsertOperation(activityHistorical);
			}
		}
	}
	
	/**
	 * Only mappings whose target type is "customField" are handled; the target id is parsed from a
	 * string with Long.parseLong.
	 */
	private void createCustomFieldValuesForInsertOperation(ActivityHistorical activityHistorical) {
		for(RetroalimentationFields retroalimentationFields : getRetroalimentation().getRetroalimentationFields()){
			switch(retroalimentationFields.getToFieldIdType()){
				case "customField":
					long fromSectionFieldId = retroalimentationFields.getFromSectionFieldId();
					long toCustomFieldId = Long.parseLong(retroalimentationFields.getToFieldId());
					
					createOrUpdateCustomFieldValue(toCustomFieldId, fromSectionFieldId, activityHistorical, retroalimentationFields.isMustDeleteToFieldValueWhenFromSectionFieldIsNull());
					break;
			}
		}
		
	}

	
	/**
	 * Uses the first mapping whose target is the requested column. It returns null when no mapping
	 * targets that column or when the value is not to be applied. isSendingActivity is always
	 * passed as false here.
	 */
	private String getInsertPropertyValue(String property, ActivityHistorical activityHistorical, long currentItemId){
		for(RetroalimentationFields retroalimentationFields : getRetroalimentation().getRetroalimentationFields()){
			long fromSectionFieldId = retroalimentationFields.getFromSectionFieldId();
			
			switch(property){
				case "alternativeIdentifier":
					if(retroalimentationFields.isFieldIdToCustomEntityAlternativeIdentifierColumn()){
						 RetroalimentationPropertyStatus retroalimentationPropertyStatus = getValueToUpdateProperty(activityHistorical, currentItemId, fromSectionFieldId, false);
						 return retroalimentationPropertyStatus.isMustDoPropertyRetroalimentation() ? retroalimentationPropertyStatus.getValue() : null;
					}
					break;
				case "description":
					if(retroalimentationFields.isFieldIdToCustomEntityDescriptionColumn()){
						 RetroalimentationPropertyStatus retroalimentationPropertyStatus = getValueToUpdateProperty(activityHistorical, currentItemId, fromSectionFieldId, false);
						 return retroalimentationPropertyStatus.isMustDoPropertyRetroalimentation() ? retroalimentationPropertyStatus.getValue() : null;
					}
					break;
			}
		}
		
		return null;
	}
	
	/**
	 * Every entry stored under an item gets the value read for that item; property names other
	 * than the two handled are ignored.
	 */
	@Override
	public void updateProperty(String property, long fromSectionFieldId, ActivityHistorical activityHistorical, boolean isSendingActivity) {
		//iterar no map e alterar um por um dos registros na retroalimentacao.
		if(!entriesToUpdate.isEmpty()){
			for(long itemId : entriesToUpdate.keySet()){
				List<CustomEntityEntry> customEntityEntries = entriesToUpdate.get(itemId);
				
				for(CustomEntityEntry customEntityEntry : customEntityEntries){
					 RetroalimentationPropertyStatus retroalimentationPropertyStatus = getValueToUpdateProperty(activityHistorical, itemId, fromSectionFieldId, isSendingActivity);
						
					 if(retroalimentationPropertyStatus.isMustDoPropertyRetroalimentation()){
							switch(property){
							case "alternativeIdentifier":
								customEntityEntry.setAlternativeId(retroalimentationPropertyStatus.getValue());
								break;
							case "description":
								customEntityEntry.setDescription(retroalimentationPropertyStatus.getValue());
								break;
							}
					}
				}
			}
		}
	}

	/**
	 * A positive section field id for the alternative identifier switches on this mode.
	 */
	private boolean mustDoUpdateOnlyByAlternativeIdentifier(){
		return getRetroalimentation().getOperation().getAlternativeIdentifierFromSectionFieldId() > 0;
	}
	
	private boolean mustDoUpdateByRetroalimentationCriterias() {
		List<RetroalimentationCriteria> criterias = getRetroalimentation().getOperation().getCriterias();
		
		if(criterias != null && criterias.size() > 0){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the identifier from the default item only. An empty identifier loads nothing, while a
	 * lookup with no match still stores an empty list under the default item id.
	 */
	private void loadCustomEntityEntryToBeUpdatedFromOnlyAlternativeIdentifier(ActivityHistorical activityHistorical) {
		long alternativeIdentifierSectionFieldId = getRetroalimentation().getOperation().getAlternativeIdentifierFromSectionFieldId();
		
		FieldHistorical fieldHistorical = getFieldHistorical(activityHistorical, getDefaultItemId(), 0L, alternativeIdentifierSectionFieldId);
		
		if(fieldHistorical != null){
			String alternativeIdentifier = fieldHistorical.getValue();
			
			if (!alternativeIdentifier.isEmpty()) {
				List<CustomEntityEntry> customEntityEntries = customEntityEntryService.retrieveByCustomEntityIdAndAlternativeIdentifier(getRetroalimentation().getEntityId(), alternativeIdentifier).getQueryResult();
				
				entriesToUpdate.put(getDefaultItemId(), customEntityEntries);
			}
		}
	}
	
	/**
	 * For each item, every criterion must have a historical value at grouping duplicate 0, and the
	 * first missing one stops the check for that item. A missing criterion or no matching entry
	 * makes the item an insert candidate, but only while sending; matching entries go into the
	 * map.
	 */
	private void loadCustomEntityEntryToBeUpdatedFromRetroalimentationCriteriasMode(ActivityHistorical activityHistorical, boolean isSendingActivity) {
		List<Long> itemsIds = fieldHistoricalService.retrieveDistinctItemsIdsByActivityHistorical(activityHistorical.getId()); 
		
		//iterar em todos os itens
		for(long itemId : itemsIds){
			boolean criteriaNotFound =  false;
			 //transformar todos os criterios em field historicals
			 List<RetroalimentationCriteria> criterias = getRetroalimentation().getOperation().getCriterias(); 
			 // A fresh criteria-to-value map is built for each item, so values from one item never
			 // leak into another's lookup.
			 HashMap<RetroalimentationCriteria, FieldHistorical> criteriasFieldHistoricals = new HashMap<RetroalimentationCriteria, FieldHistorical>(criterias.size());
			
			for(RetroalimentationCriteria criteria : criterias){
				// Changes the shared criteria object; repeating this for each item gives the same
				// result.
				setRetroalimentationCriteriaAsNumeric(criteria);
				
				FieldHistorical criteriaFieldHistorical = fieldHistoricalService.retrieveByActivityHistoricalFieldItemAndGroupingDuplicatedItem(activityHistorical.getId(), criteria.getFromSectionFieldId(), itemId, 0).getFirstElementFromQueryResult();
				
				if(criteriaFieldHistorical == null){
					criteriaNotFound = true;
					
					break;
				} else {
					criteriasFieldHistoricals.put(criteria, criteriaFieldHistorical);
				}
			}
			 
			if(criteriaNotFound){
				if (isSendingActivity) {
					idsToInsert.add(itemId);
				}
			} else {
				List<CustomEntityEntry> customEntityEntries = customEntityEntryService.retrieveByRetroalimentationCriterias(getRetroalimentation().getEntityId(), criteriasFieldHistoricals).getQueryResult();
				
				if(customEntityEntries.isEmpty()){
					if(isSendingActivity){
						idsToInsert.add(itemId); 
					}
				} else {
					entriesToUpdate.put(itemId, customEntityEntries);
				}
			}
		}
	}
	
	/**
	 * Marks a custom-field criterion numeric when that custom field's type is "N"; the criterion's
	 * field string is parsed as a long id.
	 */
	private void setRetroalimentationCriteriaAsNumeric(RetroalimentationCriteria criteria){
		if(criteria.isCustomFieldFieldType()){
			if(super.getCustomField(Long.parseLong(criteria.getField())).getType().equals("N")){
				criteria.setFieldIsNumeric(true);
			}
		}
	}

	//atualiza os registros do map no banco.
	@Override
	public void onRetroalimentationFieldsEnd() {
		//persiste todos os dados no banco
		if(!entriesToUpdate.isEmpty()){
			// Saves every entry in the map, including ones just created by
			// insertCustomEntityEntry, so those are created and then updated.
			for(long itemId : entriesToUpdate.keySet()){
				List<CustomEntityEntry> customEntityEntries = entriesToUpdate.get(itemId);
				
				for(CustomEntityEntry customEntityEntry : customEntityEntries){
					customEntityEntryService.update(customEntityEntry);
				}
			}
		}
	}

	@Override
	public List<RecordIdAndItemId> getRecordIds(ActivityHistorical activityHistorical) {
		// Produces one record per entry, so an item with three matching entries yields three
		// records sharing the same item id.
		List<RecordIdAndItemId> recordIds = new ArrayList<RecordIdAndItemId>();
		
		if(!entriesToUpdate.isEmpty()){
			for(long itemId : entriesToUpdate.keySet()){
				List<CustomEntityEntry> customEntityEntries = entriesToUpdate.get(itemId);
				
				for(CustomEntityEntry customEntityEntry : customEntityEntries){
					RecordIdAndItemId recordIdAndItemId = new RecordIdAndItemId();
					recordIdAndItemId.setRecordId(customEntityEntry.getId());
					recordIdAndItemId.setItemId(itemId);
					
					recordIds.add(recordIdAndItemId);
				}
			}
		}
		
		return recordIds;
	}

	@Override
	public void onRetroalimentationFieldsStart() {}
}
