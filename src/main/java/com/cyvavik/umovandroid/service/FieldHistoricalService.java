/*
 * Stores each answered field of an activity run (a FieldHistorical) in two places: database rows
 * reached through FieldHistoricalDAO and the inherited CRUD calls, and an in-memory index kept on
 * the TaskExecutionManager. The index has three levels: section id, then an
 * "itemId_groupingDuplicateItemId" key, then field id, ending at the FieldHistorical. A second
 * map, keyed "sectionId_itemGroupId", holds the set of item ids that have at least one answer.
 * loadCurrentActivityFieldsHistorical rebuilds both maps from the database, and
 * saveFieldHistoricalToCurrentActivity writes a component's answer to both stores. The removal
 * methods prune the index from field level upward and set it to null once it is empty. The rest
 * formats answers, sorts them, snapshots and restores them, and checks rows against their section,
 * item and field.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.component.TTSection;
import com.cyvavik.umovandroid.dao.FieldHistoricalDAO;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.ItemIdAndGroupingDuplicatedItem;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.util.MaskListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits create, update, delete and retrieve from CrudService. Those inherited calls are what
 * write single rows in saveFieldHistoricalToCurrentActivity, checkFieldHistoricalsIntegrity and
 * removeFieldHistoricalFromMemoryAndDatabaseByFieldHistoricalId.
 */
public class FieldHistoricalService extends CrudService<FieldHistorical>{

	/**
	 * The same DAO instance that was handed to the superclass, kept under its concrete type so the
	 * query methods that only FieldHistoricalDAO declares can be reached.
	 */
	private FieldHistoricalDAO fieldHistoricalDAO;
	/**
	 * Used only by createMediaIdentifier, to read the current agent's login.
	 */
	private AgentService agentService;
	
	public FieldHistoricalService(Context context){
		super(new FieldHistoricalDAO(context));
		
		// The cast cannot fail because the constructor itself passed a FieldHistoricalDAO to
		// super.
		this.fieldHistoricalDAO = (FieldHistoricalDAO)getDAO();
		this.agentService = new AgentService(getContext());
	}
	
	@Override
	public DataResult<FieldHistorical> createOrUpdate(FieldHistorical fieldHistorical){
		// Writes through the DAO's own insert-or-update. overrideHistoricalsForComponents relies
		// on this to put a restored snapshot back whether or not its row still exists.
		return this.fieldHistoricalDAO.createOrUpdate(fieldHistorical);
	}
	
	public DataResult<FieldHistorical> retrieveByActivityHistorical(long activityHistoricalId){
		return fieldHistoricalDAO.retrieveByActivityHistorical(activityHistoricalId);
	}
	
	public DataResult<FieldHistorical> retrieveByActivityHistoricalWithOrderByExhibitionOrderSection(long activityHistoricalId){
		return fieldHistoricalDAO.retrieveByActivityHistoricalWithOrderByExhibitionOrderSection(activityHistoricalId);
	}
	
	public DataResult<FieldHistorical> deleteByActivityHistorical(long activityHistoricalId){
		return fieldHistoricalDAO.deleteByActivityHistorical(activityHistoricalId);
	}
	
	public DataResult<FieldHistorical> deleteByActivityHistoricalAndSection(long activityHistoricalId, long sectionId){
		return fieldHistoricalDAO.deleteByActivityHistoricalAndSection(activityHistoricalId, sectionId);
	}
	
	/**
	 * The argument order differs from the next method: here the grouping id comes last, there it
	 * comes second. Check the order when calling either one.
	 */
	public DataResult<FieldHistorical> deleteByItemSectionAndActivityHistorical(long itemId, long sectionId, long activityHistoricalId, long groupingDuplicateItemId){
		return fieldHistoricalDAO.deleteByItemSectionAndActivityHistorical(itemId, sectionId, activityHistoricalId, groupingDuplicateItemId);
	}
	
	public DataResult<FieldHistorical> deleteByItemAndGroupingDuplicateItemAndSectionAndActivityHistoricalId(long itemId, long groupingDuplicateItemId, long sectionId, long activityHistoricalId){
		return fieldHistoricalDAO.deleteByItemAndGroupingDuplicateItemAndSectionAndActivityHistoricalId(itemId, groupingDuplicateItemId, sectionId, activityHistoricalId);
	}
	
	public DataResult<FieldHistorical> deleteByFieldItemSectionAndActivityHistorical(long fieldId, Item item, long sectionId, long activityHistoricalId){
		
		return fieldHistoricalDAO.deleteByFieldItemSectionAndActivityHistorical(fieldId, item, sectionId, activityHistoricalId);
	}
	
	public DataResult<FieldHistorical> deleteByFieldItemAndActivityHistorical(FieldHistorical fieldHistorical){
		
		return fieldHistoricalDAO.deleteByFieldItemAndActivityHistorical(fieldHistorical);
	}
	
	public DataResult<FieldHistorical> deleteByActivityHistoricalWithoutTriggerDeletionListener(long activityHistoricalId){
		return fieldHistoricalDAO.deleteByActivityHistoricalWithoutTriggerDeletionListener(activityHistoricalId);
	}
	
	public DataResult<FieldHistorical> loadCurrentActivityFieldsHistorical(TaskExecutionManager taskExecutionManager){
		
		// The query uses the id of the manager's current activity historical, so that must already
		// be set.
		DataResult<FieldHistorical> result = retrieveByActivityHistorical(taskExecutionManager.getCurrentActivityHistorical().getId());
		
		List<FieldHistorical> fieldHistoricals = result.getQueryResult();
		
		// Both in-memory maps are emptied before the rows are re-added. The index then mirrors
		// exactly the rows just read, and nothing left from an earlier activity or from deleted
		// rows survives.
		clearCurrentFieldHistoricalsAndCompletedItems(taskExecutionManager);
		
		for (FieldHistorical fieldHistorical: fieldHistoricals){
			// Each add also marks its item as completed for the row's section and item group, so
			// the completed-items map is rebuilt together with the index.
			addCurrentFieldHistorical(fieldHistorical, taskExecutionManager);
		}
		
		return result;
	}
	
	public void addCurrentFieldHistorical(FieldHistorical fieldHistorical, TaskExecutionManager taskExecutionManager){
		// Every index coordinate is read from the row itself. For example, section 10, item 5,
		// grouping 0 and field 7 end up at root[10]["5_0"][7].
		long sectionId = fieldHistorical.getSectionId();
		long itemGroupId = fieldHistorical.getItemGroupId();
		long itemId = fieldHistorical.getItemId();
		long fieldId = fieldHistorical.getFieldId();
		long groupingDuplicateItemId = fieldHistorical.getGroupingDuplicateItem();

		Map<String, Map<Long, FieldHistorical>> sectionItemFieldsHistoricals = null;

		// The root is null after clearCurrentFieldHistoricalsAndCompletedItems or after the last
		// entry was removed, so it is created lazily here.
		if (taskExecutionManager.getCurrentFieldHistoricals() == null){
			taskExecutionManager.setCurrentFieldHistoricals(new HashMap<Long, Map<String,Map<Long,FieldHistorical>>>());
		}
		
		//Trata itens completos
		manageCompletedItemsBySectionAndItemGroup(sectionId, itemGroupId, itemId, taskExecutionManager);
		
		// The item has already been recorded as completed for its section and item group. That set
		// holds only item ids, so re-adding an existing field leaves its size unchanged.
		sectionItemFieldsHistoricals = taskExecutionManager.getCurrentFieldHistoricals().get(sectionId);

		if (sectionItemFieldsHistoricals == null){
			sectionItemFieldsHistoricals = new HashMap<String, Map<Long,FieldHistorical>>();
			taskExecutionManager.getCurrentFieldHistoricals().put(sectionId, sectionItemFieldsHistoricals);
		}

		// The key combines the item id with the grouping id, so repeated executions of one item in
		// a section get separate field maps. For example, item 5 with groupings 1 and 2 uses "5_1"
		// and "5_2".
		Map<Long, FieldHistorical> fieldHistoricals = sectionItemFieldsHistoricals.get(FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(itemId, groupingDuplicateItemId));
		
		if (fieldHistoricals == null){
			fieldHistoricals = new HashMap<Long, FieldHistorical>();
			sectionItemFieldsHistoricals.put(FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(itemId, groupingDuplicateItemId), fieldHistoricals);
		}
		
		// Keyed by field id, so a second answer for the same field, item, grouping and section
		// replaces the first.
		fieldHistoricals.put(fieldId, fieldHistorical);
	}
	
	public static String getKeyForItemIdAndGroupingDuplicateItemId(long itemId, long groupingDuplicateItemId){
		// Both parts are longs, so the only "_" is the separator. A negative value such as -1
		// gives "5_-1", which still splits into "5" and "-1".
		return itemId + "_" + groupingDuplicateItemId;
	}
	
	public static String getItemIdForKeyItemIdAndGroupingDuplicateItemId(String sectionItemKey) {
		// Expects a key built by getKeyForItemIdAndGroupingDuplicateItemId. It returns the text
		// part without parsing it, unlike the private getItemIdFromKey, which returns a long.
		String keys[] = sectionItemKey.split("_");
		
		// The key of map is composed by combination of item id with groupingDuplicateItemId, the order is fixed.
		return keys[0];
	}
	
	public static String getGroupingDuplicateItemIdForKeyItemIdAndGroupingDuplicateItemId(String sectionItemKey) {
		// A key without "_" gives a one-element array, and reading index 1 then throws
		// ArrayIndexOutOfBoundsException.
		String keys[] = sectionItemKey.split("_");
		
		// The key of map is composed by combination of item id with groupingDuplicateItemId, the order is fixed.
		return keys[1];
	}
	
	/********** INÍCIO : GERENCIAMENTO DE ITENS COMPLETOS **********/
	
	private String getKeyForCompletedItemsBySectionAndItemGroup(long sectionId, long itemGroupId){
		// Uses the same "_" format as the item key, but it is only used as a key of the
		// completed-items map, so the two key kinds never share a map.
		return sectionId + "_" + itemGroupId;
	}
	
	/**
	 * The inner HashMap works as a set, with the item id as both key and value, so adding an id
	 * twice changes nothing. For example, item 5 answered under groupings 1 and 2 counts once for
	 * its section and item group.
	 */
	private void manageCompletedItemsBySectionAndItemGroup(long sectionId, long itemGroupId, long itemId, TaskExecutionManager taskExecutionManager) {
		if (taskExecutionManager.getCompletedItemsBySectionAndItemGroup() == null){
			// Created lazily, because clearCurrentFieldHistoricalsAndCompletedItems leaves this
			// map null.
			taskExecutionManager.setCompletedItemsBySectionAndItemGroup(new HashMap<String, HashMap<Long, Long>>());
		}
		
		String sectionAndItemGroupKey = getKeyForCompletedItemsBySectionAndItemGroup(sectionId, itemGroupId);
		
		if (taskExecutionManager.getCompletedItemsBySectionAndItemGroup().containsKey(sectionAndItemGroupKey)) {
			HashMap<Long, Long> items = taskExecutionManager.getCompletedItemsBySectionAndItemGroup().get(sectionAndItemGroupKey);
			
			if (!items.containsKey(itemId)) {
				items.put(itemId, itemId);
			}
		} else {
			HashMap<Long, Long> items = new HashMap<Long, Long>();
			items.put(itemId, itemId);
			
			taskExecutionManager.getCompletedItemsBySectionAndItemGroup().put(sectionAndItemGroupKey, items);
		}
	}
	
	/********** FIM : GERENCIAMENTO DE ITENS COMPLETOS **********/
	
	private String createMediaIdentifier(
			Agent agent, Task task, ActivityTask activityTask, Item item, TTComponent component){
		
		// Joins the agent login, task id, activity task id, section id, item id, field id and the
		// current time in milliseconds with "_". The time suffix gives two captures for the same
		// field different identifiers as long as they fall in different milliseconds.
		return 
		agent.getLogin() +
		"_" +
		task.getId()+				
		"_" +
		activityTask.getId()+			
		"_" +
		component.getSectionField().getSectionId() + 
		"_" +					
		item.getId() + 
		"_" +
		component.getSectionField().getId()+ 
		"_" +
		System.currentTimeMillis();
	}
	
	public void saveFieldHistoricalsToCurrentActivity(List<TTComponent> components, Item item, Section section, TaskExecutionManager taskExecutionManager){
		// Each component is saved on its own: a row is created, updated, deleted or left alone
		// depending on its answer and on what the index already holds.
		for (TTComponent component: components){
			saveFieldHistoricalToCurrentActivity(component, item, section, taskExecutionManager);
		}
	}
	
	public void saveFieldHistoricalToCurrentActivity(TTComponent component, Item item, Section section,
			TaskExecutionManager taskExecutionManager) {

		FieldHistorical fieldHistorical;

		// Falls back to the section's default item only when no item was passed. If both are null,
		// item.getId() on the next line throws NullPointerException, so callers must supply one of
		// them.
		item = (item == null && section.getDefaultItem() != null) ? section.getDefaultItem() : item;

		// The lookup reads only the in-memory index. Existing answers are found and updated only
		// if the index was loaded for the current activity first.
		fieldHistorical = retrieveCurrentFieldHistorical(component.getSectionField().getSectionId(),
				item.getId(), component.getSectionField().getId(), 
				item.getGroupingDuplicateItemId(), taskExecutionManager);

		// Both helper services are created anew on each call and are not kept as fields.
		FieldValidatorService fieldValidatorService = new FieldValidatorService(getContext(), this);
		MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(getContext());
		
		if (fieldHistorical != null){
			
			// An empty answer removes the stored answer from memory and from the database instead
			// of saving an empty value.
			if (fieldValidatorService.isComponentWithEmptyAnswer(component)){
				
				removeFieldHistoricalFromMemoryAndDatabase(fieldHistorical, taskExecutionManager);
				
			}else{
				
				//Atualiza o timestamp da inserção/atualização do item
				fieldHistorical.setDateTimeOnInsertOrUpdateItem(item.getDateTimeOnInsertOrUpdateItem());
				
				// For media answers the value holds the MediaHistorical id as decimal text. The
				// row is reloaded, and get(0) expects it to exist. Only its file path is
				// refreshed, and this branch does not touch the historical's own value or
				// lastModificationTimestamp.
				if (fieldHistorical.isMediaAnswer()){
					MediaHistorical mediaHistorical = new MediaHistorical();
					mediaHistorical.setId(Long.parseLong(fieldHistorical.getValue()));
					mediaHistorical = mediaHistoricalService.retrieve(mediaHistorical).getQueryResult().get(0);
					mediaHistorical.setFileNameWithPath(component.getAnswer());
					mediaHistoricalService.update(mediaHistorical);
				}else{
					// Non-media answers are re-read from the component. The value goes through the
					// persistence rules, so it may be stored without its mask.
					fieldHistorical.setValue(getValueAccordingToPersistenceRules(component));
					fieldHistorical.setExternalValue(component.getAnswerExternalValue());
					fieldHistorical.setListValue(component.getAnswerListValue());
					fieldHistorical.setLastValueSettedByValueExpressions(component.getLastValueSettedByValueExpressions());
					fieldHistorical.setLastModificationTimestamp(System.currentTimeMillis());
					fieldHistorical.setFormattedListElementsWithAnswer(component.getFormattedListElementsWithAnswer());
					fieldHistorical.setCustomEntityId(component.getCustomEntityId());
					fieldHistorical.setApplyMask(component.getSectionField().getApplyMask());
				}
				
				// The object came straight out of the index map, so the edits above already show
				// in memory; only the database row needs this update.
				update(fieldHistorical);
				
			}			
			
		}else{
			
			// Stays empty for non-media answers and is stored that way on the row.
			String mediaIdentifier = "";
			boolean isMediaAnswer = false;
			
			//Caso não for resposta vazia, cria fieldHistorical
			if (!fieldValidatorService.isComponentWithEmptyAnswer(component)){
				fieldHistorical = new FieldHistorical();
				
				if (component.isMediaType()){	

					//Cria mediaIdentifier e pega o ID do objeto gerado para o fieldHistorical.setValue().
					mediaIdentifier = createMediaIdentifier(this.agentService.getCurrentAgent(), taskExecutionManager.getCurrentTask(), taskExecutionManager.getCurrentActivityTask(), taskExecutionManager.getCurrentItem(), component);	
									
					long mediaHistoricalId = mediaHistoricalService.createMediaHistoricalForSectionField(
																					component,
																					taskExecutionManager.getCurrentTask().getId(),
																					taskExecutionManager.getCurrentActivityTask().getId(), 
																					taskExecutionManager.getCurrentActivityHistorical(), 
																					mediaIdentifier);
											
					fieldHistorical.setValue(String.valueOf(mediaHistoricalId));
					isMediaAnswer = true;
				}else{
					fieldHistorical.setValue(getValueAccordingToPersistenceRules(component));
					isMediaAnswer = false;
				}
				
				// The activity historical id is taken from the manager, while the field, section
				// and item ids come from the component and the item argument.
				fieldHistorical.setActivityHistoricalId(taskExecutionManager.getCurrentActivityHistorical().getId());
				fieldHistorical.setFieldId(component.getSectionField().getId());
				fieldHistorical.setItemId(item.getId());
				fieldHistorical.setSectionId(component.getSectionField().getSectionId());
				fieldHistorical.setLastValueSettedByValueExpressions(component.getLastValueSettedByValueExpressions());
				fieldHistorical.setExternalValue(component.getAnswerExternalValue());
				fieldHistorical.setListValue(component.getAnswerListValue());
				fieldHistorical.setMediaAnswer(isMediaAnswer);
				fieldHistorical.setMediaIdentifier(mediaIdentifier);
				// Descriptions and alternative ids of the item, section and field are copied onto
				// the row. Later display and sorting, for example
				// sortByItemDescriptionAndLastModification, can then work from the row alone.
				fieldHistorical.setItemDescription(item.getDescription());
				fieldHistorical.setItemAlternativeId(item.getAlternativeId());
				fieldHistorical.setGroupingDuplicateItem(item.getGroupingDuplicateItemId());
				fieldHistorical.setSectionDescription(section.getDescription());
				fieldHistorical.setSectionAlternativeId(section.getAlternativeId());
				
				fieldHistorical.setFieldDescription(component.getSectionField().getDescription());
				fieldHistorical.setFieldType(component.getSectionField().getFieldType());
				fieldHistorical.setFieldAlternativeId(component.getSectionField().getAlternativeId());
				fieldHistorical.setFieldVisible(component.getSectionField().isVisible());
				fieldHistorical.setFieldShowAtCheckData(component.getSectionField().isShowAtCheckData());
				fieldHistorical.setLastModificationTimestamp(System.currentTimeMillis());
				fieldHistorical.setMustSaveHistorical(component.getSectionField().isMustSaveHistorical());
				
				// The item group id is needed again on removal, to find the
				// "sectionId_itemGroupId" entry in the completed-items map.
				fieldHistorical.setItemGroupId(item.getItemGroupId());
				
				fieldHistorical.setFieldSingleValue(component.getSectionField().getSingleValue());
				fieldHistorical.setSubType(component.getSectionField().getSubType());
				// A showAtItemList of 1 maps to true; any other number maps to false.
				fieldHistorical.setFieldShowAtItemsList(component.getSectionField().getShowAtItemList()==1 ? true : false);
				fieldHistorical.setFieldListType(component.getSectionField().getListType());
				fieldHistorical.setFormattedListElementsWithAnswer(component.getFormattedListElementsWithAnswer());
				fieldHistorical.setExhibitionOrderSection(section.getExhibitionOrder());
				fieldHistorical.setCustomEntityId(component.getCustomEntityId());
				
				fieldHistorical.setApplyMask(component.getSectionField().getApplyMask());
				
				fieldHistorical.setMasterGroupId(item.getMasterGroupId());
				
				fieldHistorical.setSectionAllowsMultipleSameItemExecutions(section.isAllowDuplicateItems());	

				//Seta o timestamp da inserção/atualização do item
				fieldHistorical.setDateTimeOnInsertOrUpdateItem(item.getDateTimeOnInsertOrUpdateItem());

				// The new row goes into the index before the database create. This also marks the
				// item as completed for its section and item group.
				addCurrentFieldHistorical(fieldHistorical, taskExecutionManager);
				
				create(fieldHistorical);
			}
			
		}

	}
	
	public String getValueAccordingToPersistenceRules(TTComponent component){
		Field sectionField = component.getSectionField();
		
		// A value is stored unmasked only when the field's persistence rule asks for it. The
		// generic-mask check comes first, so if both flags are set, the currency branch is never
		// reached.
		if (sectionField.isPersistenceRulesWithoutMask()){
			if (sectionField.isApplyAnyMask()){
				return MaskListener.unmask(component.getAnswer());
			}else if (sectionField.isApplyMaskCurrency()){
				return getValueWithoutMaskCurrency(component.getAnswer());
			}			
		}
		
		// The raw answer is returned when no rule applies, and also when the rule applies but
		// neither mask kind is set.
		return component.getAnswer();
	}
	
	private String getValueWithoutMaskCurrency(String currencyValue){
		// The unmasked currency digits are divided by 100 with BigDecimal. For example, "1234"
		// gives "12.34", "1230" gives "12.3" and "1200" gives "12". new BigDecimal throws
		// NumberFormatException if the unmasked text is not a number.
		String finalValue = String.valueOf(new BigDecimal(MaskListener.unmaskCurrency(currencyValue)).divide(new BigDecimal(100)));
		
		int decimalSeparatorIndex = finalValue.indexOf('.');
		
		// Pads the result to two decimals. Continuing the example, "12.3" becomes "12.30" and "12"
		// becomes "12.00", while "12.34" is kept as it is.
		if (decimalSeparatorIndex > -1){
			String decimalValue = finalValue.substring(decimalSeparatorIndex + 1, finalValue.length());
			
			// Verifica se tem apenas uma casa decimal.
			if (decimalValue.length() == 1){
				finalValue += "0";
			}
		}else{
			finalValue += ".00";
		}
		
		return finalValue;
	}
	
	public void removeFieldHistoricalFromMemoryAndDatabase(FieldHistorical fieldHistorical, TaskExecutionManager taskExecutionManager){
		
		// Memory is pruned first, using the row's section, item, grouping and field. The database
		// delete then uses the same row.
		removeCurrentFieldHistorical(fieldHistorical, taskExecutionManager);
		
		deleteByFieldItemAndActivityHistorical(fieldHistorical);
	}
	
	public void removeFieldHistoricalFromMemoryAndDatabaseByFieldHistoricalId(TTComponent component, TaskExecutionManager taskExecutionManager){
		
		// An id of 0 or less means no stored row is linked to the component, so nothing is
		// removed.
		if (component.getFieldHistoricalId() > 0){
			FieldHistorical fhToDelete = new FieldHistorical();
			fhToDelete.setId(component.getFieldHistoricalId());
			
			// Reloads the full row, because the index removal needs its section, item, grouping
			// and field ids. get(0) expects the row to exist.
			fhToDelete = this.retrieve(fhToDelete).getQueryResult().get(0);
			
			removeFieldHistoricalFromMemoryAndDatabase(fhToDelete, taskExecutionManager);
			
			// The id is reset to 0, so a second call for the same component does nothing.
			component.setFieldHistoricalId(0);
		}
		
	}

	public FieldHistorical retrieveCurrentFieldHistorical(long sectionId, 
														  long itemId, 
														  long fieldId,
														  long groupingDuplicateItemId,
														  TaskExecutionManager taskExecutionManager){
		
		FieldHistorical fieldHistorical = null;
		
		// Walks the three index levels without creating any of them. A missing level at any depth
		// gives null.
		if (taskExecutionManager.getCurrentFieldHistoricals() != null){
			Map<String, Map<Long, FieldHistorical>> sectionItemFieldsHistoricals = taskExecutionManager.getCurrentFieldHistoricals().get(sectionId);
			
			if (sectionItemFieldsHistoricals != null){
				Map<Long, FieldHistorical> fieldHistoricals = sectionItemFieldsHistoricals.get(FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(itemId, groupingDuplicateItemId));
				
				if (fieldHistoricals != null){
					fieldHistorical = fieldHistoricals.get(fieldId);
				}
			}			
		}
		
		return fieldHistorical;
		
	}
	
	public FieldHistorical retrieveCurrentFieldHistoricalFromField(long fieldId, TaskExecutionManager taskExecutionManager){
		FieldHistorical fieldHistorical = null;
		
		Section currentSection = taskExecutionManager.getCurrentSection();
		Item currentItem = taskExecutionManager.getCurrentItem();
		
		// Uses the manager's current section and item, so both must be set; a null one throws
		// NullPointerException here.
		fieldHistorical = retrieveCurrentFieldHistorical(
                currentSection.getId(), 
                currentItem.getId(), 
                fieldId, 
                currentItem.getGroupingDuplicateItemId(),
				taskExecutionManager);
		
		
		return fieldHistorical;
	}
	
	public static Map<String, Map<Long, FieldHistorical>> retrieveCurrentFieldHistoricalsFromSection(long sectionId, TaskExecutionManager taskExecutionManager){
		
		Map<String, Map<Long, FieldHistorical>> sectionItemFieldsHistoricals = null;
		
		// Returns null both when the index is absent or empty and when the section has no entry.
		if (taskExecutionManager.getCurrentFieldHistoricals() != null && !taskExecutionManager.getCurrentFieldHistoricals().isEmpty()){
			sectionItemFieldsHistoricals = taskExecutionManager.getCurrentFieldHistoricals().get(sectionId);
		}
		
		return sectionItemFieldsHistoricals;
		
	}
	
	public static Map<Long, FieldHistorical> retrieveFieldHistoricalsFromItemAndSection(Section section,
                                                                                        long itemId, 
                                                                                        long groupingDuplicateItemId,
                                                                                        TaskExecutionManager taskExecutionManager){
		
		Map<Long, FieldHistorical> fieldHistoricals = null;

		// A null section gives null instead of an exception.
		if (section != null){
			Map<String, Map<Long, FieldHistorical>> sectionItemFieldsHistoricals = retrieveCurrentFieldHistoricalsFromSection(section.getId(), taskExecutionManager);
            
			if (sectionItemFieldsHistoricals != null){
				fieldHistoricals = sectionItemFieldsHistoricals.get(FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(itemId, groupingDuplicateItemId));
			}
		}
		
		
		return fieldHistoricals;
		
	}
    
    public static boolean hasSomeHistoricalFromSectionAndItemByGroupingDuplicatedItem(Section section, long itemId, long groupingDuplicateItemId, TaskExecutionManager taskExecutionManager){
       Map<Long, FieldHistorical> fieldsHistorical = retrieveFieldHistoricalsFromItemAndSection(section, itemId, groupingDuplicateItemId, taskExecutionManager);
        // Needs a non-empty field map.
        // hasFieldHistoricalsForSectionAndItemAndGroupingDuplicateItem accepts any non-null map,
        // so the two differ only for an item key whose map is empty.
        return fieldsHistorical != null && !fieldsHistorical.isEmpty();
    }
	
	public boolean hasSomeHistoricalFromSectionAndItem(long sectionId, long itemId, TaskExecutionManager taskExecutionManager){
		boolean has = false;
		
		try{
			Map<String, Map<Long, FieldHistorical>> sectionFields = retrieveCurrentFieldHistoricalsFromSection(sectionId, taskExecutionManager);
			
			if (sectionFields != null){
				// Matches on the item id part of each key and ignores the grouping. Any grouping
				// of the item that still has answers makes the result true.
				for (String itemKey: sectionFields.keySet()){
					if (getItemIdFromKey(itemKey) == itemId){
						has = true;
						break;
					}
				}
			}
		}catch(Exception exception){
			// A failure while reading the keys is logged to the troubles log and printed, and the
			// method then returns false.
			UMovTroublesOnExecutionLogService umovTroublesOnExecutionLogService = new UMovTroublesOnExecutionLogService(getContext());
			umovTroublesOnExecutionLogService.saveExceptionOnLogFile(exception,	"Erro ao manipular HashMap de Históricos!");
			exception.printStackTrace();
		}
		
		return has;
	}
	
	public boolean hasSomeHistoricalFromSection(long sectionId, TaskExecutionManager taskExecutionManager){
		boolean has = false;
		
		try{
			// True as soon as a section map exists, even an empty one. Any exception is silently
			// turned into false.
			has = (retrieveCurrentFieldHistoricalsFromSection(sectionId, taskExecutionManager) != null);
		}catch(Exception exception){
			
		}
		
		return has;
	}
	
	private long getItemIdFromKey(String key){
		String keyTmp[] = key.split("_");
		// Parses the item id part. Keys built from longs always parse; other text throws
		// NumberFormatException, which hasSomeHistoricalFromSectionAndItem catches.
		return Long.parseLong(keyTmp[0]);
	}
	
	/**
	 * The lock is on the FieldHistoricalService class object.
	 */
	public static synchronized boolean hasFieldHistoricalsForSectionAndItemAndGroupingDuplicateItem(Section section, long itemId, long groupingDuplicateItemId, TaskExecutionManager taskExecutionManager){
		Map<Long, FieldHistorical> fieldHistoricals = retrieveFieldHistoricalsFromItemAndSection(section, itemId, groupingDuplicateItemId, taskExecutionManager);
		
		return (fieldHistoricals != null);
	}
	
	public boolean hasFieldHistoricalsForSectionAndItemId(Section section, long itemId){
		// Queries the database rather than the in-memory index.
		DataResult<FieldHistorical> result = retrieveFieldHistoricalsBySectionIdAndItemId(section.getId(), itemId);
		
		List<FieldHistorical> fieldsHistoricals = result.getQueryResult();
		
		return !fieldsHistoricals.isEmpty();
	}
	
	public static boolean thereAreHistoricalsFromSection(Section section, TaskExecutionManager taskExecutionManager){
		Map<String, Map<Long, FieldHistorical>> sectionHistoricals = retrieveCurrentFieldHistoricalsFromSection(section.getId(), taskExecutionManager);
		return (sectionHistoricals != null && !sectionHistoricals.isEmpty());
	}
	
	private void removeCompletedItem(long sectionId, long itemGroupId, long itemId, TaskExecutionManager taskExecutionManager) {
		if (taskExecutionManager.getCompletedItemsBySectionAndItemGroup() != null) {
			String sectionAndItemGroupKey = getKeyForCompletedItemsBySectionAndItemGroup(sectionId, itemGroupId);
			
			// Expects an entry for this section and item group, which exists while the item was
			// added through addCurrentFieldHistorical. If it is missing, items is null and remove
			// throws NullPointerException.
			HashMap<Long, Long> items = taskExecutionManager.getCompletedItemsBySectionAndItemGroup().get(sectionAndItemGroupKey);
			items.remove(itemId);
		}
	}
	
	/**
	 * Removes one field from the index and cascades upward. An emptied item key is dropped, and the
	 * item leaves the completed-items set once no grouping of it holds answers. An emptied section
	 * is dropped. An emptied index becomes null, so every reader must null-check
	 * getCurrentFieldHistoricals(). addCurrentFieldHistorical recreates it when needed.
	 */
	public void removeCurrentFieldHistorical(FieldHistorical fieldHistorical, TaskExecutionManager taskExecutionManager){
		long sectionId = fieldHistorical.getSectionId();
		long itemGroupId = fieldHistorical.getItemGroupId();
		long itemId = fieldHistorical.getItemId();
		long fieldId = fieldHistorical.getFieldId();
		// The key uses the row's own grouping id, so only that execution of the item is affected.
		String sectionItemKey = FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(itemId, fieldHistorical.getGroupingDuplicateItem());

		if (taskExecutionManager.getCurrentFieldHistoricals() != null){
			Map<String, Map<Long, FieldHistorical>> sectionFields = taskExecutionManager.getCurrentFieldHistoricals().get(sectionId);
			
			if (sectionFields != null){
				Map<Long, FieldHistorical> itemHistoricals = sectionFields.get(sectionItemKey);
				
				if (itemHistoricals != null){
					itemHistoricals.remove(fieldId);
					
					if (itemHistoricals.isEmpty()){
						sectionFields.remove(sectionItemKey);
						// Checked after the key was removed, so only the remaining groupings
						// count. For example, with "5_1" and "5_2", emptying "5_1" leaves "5_2",
						// and item 5 stays completed.
						if (!hasSomeHistoricalFromSectionAndItem(sectionId, itemId, taskExecutionManager)){
							removeCompletedItem(sectionId, itemGroupId, itemId, taskExecutionManager);
						}
						
						if (sectionFields.isEmpty()){
							taskExecutionManager.getCurrentFieldHistoricals().remove(sectionId);
							
							if (taskExecutionManager.getCurrentFieldHistoricals().isEmpty()){
								taskExecutionManager.setCurrentFieldHistoricals(null);
							}
						}
					}
					
				}
			}
		}
		
	}
	
	public void removeCurrentFieldHistoricalsFromSection(Section section, TaskExecutionManager taskExecutionManager) {
		if (taskExecutionManager.getCurrentFieldHistoricals() != null) {
			// Drops the whole section at once. Its completed-item entries are then cleared for the
			// item groups the database lists for the section.
			taskExecutionManager.getCurrentFieldHistoricals().remove(section.getId());
			removeCompletedItemsFromSection(section, taskExecutionManager);
			
			if (taskExecutionManager.getCurrentFieldHistoricals().isEmpty()) {
				taskExecutionManager.setCurrentFieldHistoricals(null);
			}
		}
	}

	/**
	 * Only the index is pruned here: the completed-items map is left unchanged, and an emptied
	 * root map stays non-null instead of becoming null.
	 */
	public void removeCurrentFieldHistoricalFromSectionAndItemIdAndGroupingDuplicateItemId(long sectionId,
                                                                                           long itemId, 
                                                                                           long groupingDuplicateItemId,
                                                                                           TaskExecutionManager taskExecutionManager) {
		String sectionItemKey = FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(itemId, groupingDuplicateItemId);

		if (taskExecutionManager.getCurrentFieldHistoricals() != null) {
			Map<String, Map<Long, FieldHistorical>> sectionFields = taskExecutionManager.getCurrentFieldHistoricals()
					.get(sectionId);

			if (sectionFields != null) {
				sectionFields.remove(sectionItemKey);			

				if (sectionFields.isEmpty()) {
					taskExecutionManager.getCurrentFieldHistoricals().remove(sectionId);
				}
			}
		}

	}

	/**
	 * Retorna a quantidade de itens completos de um agrupamento de itens, considerando também a seção onde estes estão inseridos.
	 * A quantidade de itens completos indica somente que existe ao um registro de fieldHistorical para correspondente item.
	 */
	public int getCountCompletedItemsBySectionAndItemGroup(long sectionId, long itemGroupId, TaskExecutionManager taskExecutionManager) {
		// The count is the size of the item-id set for "sectionId_itemGroupId", and it is 0 when
		// either map level is missing.
		if (taskExecutionManager.getCompletedItemsBySectionAndItemGroup() != null) {
			HashMap<Long, Long> completedItems = taskExecutionManager.getCompletedItemsBySectionAndItemGroup().
					get(getKeyForCompletedItemsBySectionAndItemGroup(sectionId, itemGroupId));
			
			if (completedItems != null) {
				return completedItems.size();
			}
		}
		
		return 0;
	}

	private void removeCompletedItemsFromSection(Section section, TaskExecutionManager taskExecutionManager) {
		
		ItemGroupService itemGroupService = new ItemGroupService(getContext());
		// Item groups come from the database. If the query is not ok, no completed-items entry is
		// removed.
		DataResult<ItemGroup> dataResult = itemGroupService.retrieveItemGroupBySection(section);

		if (dataResult.isOk()){
			for (ItemGroup itemGroup : dataResult.getQueryResult()){
				// This null check runs inside the loop, once for each item group.
				if(taskExecutionManager.getCompletedItemsBySectionAndItemGroup() != null){			
					taskExecutionManager.getCompletedItemsBySectionAndItemGroup().remove(getKeyForCompletedItemsBySectionAndItemGroup(section.getId(), itemGroup.getId()));
				}
			}	
		}
		
	}
	
	/**
	 * Drops the item key for this item and grouping, and removes the item id from its completed
	 * set unless another grouping of the same item still holds answers.
	 */
	public void removeCurrentFieldHistoricalsFromSectionAndItem(Section section, Item item, TaskExecutionManager taskExecutionManager) {
		if (taskExecutionManager.getCurrentFieldHistoricals() != null){
			Map<String, Map<Long, FieldHistorical>> sectionFields = taskExecutionManager.getCurrentFieldHistoricals().get(section.getId());
			
			if (sectionFields != null){
				// Only the key for the item's current grouping is removed; other executions of the
				// same item keep their answers.
				sectionFields.remove(FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(item.getId(), item.getGroupingDuplicateItemId()));
				// Like removeCurrentFieldHistorical, the item leaves the completed set only when
				// no other grouping of it still has a key in this section.
				if (!hasSomeHistoricalFromSectionAndItem(section.getId(), item.getId(), taskExecutionManager)){
					removeCompletedItemFromSectionAndItem(section.getId(), item, taskExecutionManager);
				}
				
				// Cascades upward: an emptied section is dropped, and an emptied root is set to
				// null.
				if (sectionFields.isEmpty()){
					taskExecutionManager.getCurrentFieldHistoricals().remove(section.getId());
					
					if (taskExecutionManager.getCurrentFieldHistoricals().isEmpty()){
						taskExecutionManager.setCurrentFieldHistoricals(null);
					}
				}				
			}
		}
	}
	
	private void removeCompletedItemFromSectionAndItem(long sectionId, Item item, TaskExecutionManager taskExecutionManager) {		
		if (taskExecutionManager.getCompletedItemsBySectionAndItemGroup() != null) {
			// Uses the item group recorded on the Item. Both map levels are null-checked, unlike
			// removeCompletedItem.
			HashMap<Long, Long> itemsCompletedToItemGroup = taskExecutionManager.getCompletedItemsBySectionAndItemGroup().get(getKeyForCompletedItemsBySectionAndItemGroup(sectionId, item.getItemGroupId()));
			
			if (itemsCompletedToItemGroup != null) {
				itemsCompletedToItemGroup.remove(item.getId());
			}
		}
	}
	
	public void removeCurrentFieldHistoricalsFromSectionItemAndField(Section section, Item item, Field field, TaskExecutionManager taskExecutionManager) {
		if (taskExecutionManager.getCurrentFieldHistoricals() != null){
			Map<String, Map<Long, FieldHistorical>> sectionFields = taskExecutionManager.getCurrentFieldHistoricals().get(section.getId());
			
			if (sectionFields != null){
				Map<Long, FieldHistorical> itemFields = sectionFields.get(FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(item.getId(), item.getGroupingDuplicateItemId()));
				
				// Removes only the given field. If the item key is absent, nothing else happens.
				if (itemFields!=null && itemFields.get(field.getId()) != null){
					itemFields.remove(field.getId());
				}
				
				// When the last field goes, the whole item key is removed through
				// removeCurrentFieldHistoricalsFromSectionAndItem. That also handles the completed
				// set, the section and the root.
				if (itemFields != null && itemFields.isEmpty()){
					removeCurrentFieldHistoricalsFromSectionAndItem(section, item, taskExecutionManager);
				}
			}
		}
	}
	
	public void clearCurrentFieldHistoricalsAndCompletedItems(TaskExecutionManager taskExecutionManager) {
		// Both maps become null. addCurrentFieldHistorical and
		// manageCompletedItemsBySectionAndItemGroup recreate them on the next add.
		taskExecutionManager.setCurrentFieldHistoricals(null);
		taskExecutionManager.setCompletedItemsBySectionAndItemGroup(null);
	}
	
	public String getFormattedAnswer(FieldHistorical fieldHistorical, Context context){
		// Type "L" is answered from list data. List type "U" shows the external value; any other
		// list type joins the element descriptions with commas, for example ["Red","Blue"] gives
		// "Red,Blue".
		if (fieldHistorical.getFieldType().equals("L")){
			
			if (fieldHistorical.getFieldListType().equals("U")){
				return fieldHistorical.getExternalValue();
			}else{
				
				StringBuilder answer = new StringBuilder();
				
				for (SimpleModel answerElement: fieldHistorical.getListValue()){
					answer.append(answerElement.getDescription());
					answer.append(',');
				}
				
				// Drops the trailing comma. With an empty list the builder is empty, and
				// deleteCharAt(-1) throws StringIndexOutOfBoundsException.
				answer.deleteCharAt(answer.length()-1);
				
				return answer.toString();
			}
			
		}else if (fieldHistorical.getFieldType().equals("I")){
			// Type "I" shows the localized general.picture text instead of the stored value.
			return LanguageService.getValue(context, "general.picture");
		}else if (fieldHistorical.getFieldType().equals("D")){
			DateFormatter dateFormatter = new DateFormatter(); 
			// Type "D" stores dates in the database format and converts them to the localized
			// format for display.
			return dateFormatter.convertStringDateDBFormatToStringLocalizedFormat(fieldHistorical.getValue());
		}else if (fieldHistorical.isApplyMaskCurrency()){
			// Currency formatting is chosen only after the type checks above, so a currency flag
			// on a field of type "L", "I" or "D" is ignored.
			return getAnswerWithMask(fieldHistorical);
		}
		
		// Every other case shows the stored value unchanged.
		return fieldHistorical.getValue();
	}
	
	private String getAnswerWithMask(FieldHistorical fieldHistorical){
		String answer = "";
		MaskListener maskListener = new MaskListener();
		// A temporary Field carries the mask code that matches the historical's currency flag,
		// because applyMaskCurrency reads the mask from a Field.
		Field field = new Field();
		
		if (fieldHistorical.isApplyMaskBrCurrency()){
			field.setApplyMask(5);
			answer = maskListener.applyMaskCurrency(field, fieldHistorical);
		}else if (fieldHistorical.isApplyMaskUsCurrency()){
			field.setApplyMask(6);
			answer = maskListener.applyMaskCurrency(field, fieldHistorical);
		}else if (fieldHistorical.isApplyMaskDecimalCurrency()){
			field.setApplyMask(7);
			answer = maskListener.applyMaskCurrency(field, fieldHistorical);
		}else{
			// Reached when none of the three currency flags is set, for example a currency value
			// without one of these kinds; the raw value is shown.
			answer = fieldHistorical.getValue();
		}
		
		return answer;
	}
	
	public void sortByLastModificationTimestamp(List<FieldHistorical> fieldHistoricals){
		// Sorts in place, newest first. For example, timestamps 100, 300 and 200 come out as 300,
		// 200, 100. Equal timestamps keep their order, because Collections.sort is stable.
		Collections.sort(fieldHistoricals, new Comparator<FieldHistorical>() {
            @Override
            public int compare(FieldHistorical lhs, FieldHistorical rhs) {
                return compareByLastModificationTimestamp(lhs, rhs);
            }

            public int compareByLastModificationTimestamp(FieldHistorical lhs, FieldHistorical rhs) {

                if (lhs.getLastModificationTimestamp() > rhs.getLastModificationTimestamp()) {
                    return -1;
                } else if (lhs.getLastModificationTimestamp() < rhs.getLastModificationTimestamp()) {
                    return 1;
                } else
                    return 0;
            }
        });
	}
	
	public void sortByItemDescriptionAndLastModification(List<FieldHistorical> fieldHistoricals){
		// Sorts in place by item description, then by timestamp oldest first, which is the
		// opposite direction from sortByLastModificationTimestamp.
		Collections.sort(fieldHistoricals, new Comparator<FieldHistorical>() {
            @Override
            public int compare(FieldHistorical lhs, FieldHistorical rhs) {
                return compareByItemDescriptionAndLastModification(lhs, rhs);
            }

            public int compareByItemDescriptionAndLastModification(FieldHistorical fh1, FieldHistorical fh2) {
            	
            	String fh1ItemDescription = fh1.getItemDescription();
            	String fh2ItemDescription = fh2.getItemDescription();
            	// A null description counts as "", so rows without a description sort first, mixed
            	// with empty ones.
            	fh1ItemDescription = (fh1ItemDescription == null) ? "" : fh1ItemDescription;
            	fh2ItemDescription = (fh2ItemDescription == null) ? "" : fh2ItemDescription;
            	
            	// String.compareTo is case-sensitive and compares character codes, so "B" sorts
            	// before "a".
            	int result = fh1ItemDescription.compareTo(fh2ItemDescription); 
            	
            	if (result == 0){
            		result = ((Long)fh1.getLastModificationTimestamp()).compareTo(fh2.getLastModificationTimestamp());
            	}
                
                return result;
            }
        });
	}

	/**
	 * Takes a snapshot of the current answers of the given components, keyed by field id. Each
	 * entry is a clone, so later edits to the live index objects do not change the snapshot.
	 */
	public HashMap<Long, FieldHistorical> copyCurrentHistoricalsOfComponents(List<TTComponent> components, Section section,	Item item, TaskExecutionManager taskExecutionManager) {
		HashMap<Long, FieldHistorical> originalFieldHistoricals = new HashMap<Long, FieldHistorical>();
		FieldHistorical currentHistorical;
		
		for (TTComponent component : components){
			long fieldId = component.getSectionField().getId();
			
			currentHistorical = retrieveCurrentFieldHistorical(section.getId(), item.getId(), 
																fieldId, item.getGroupingDuplicateItemId(), taskExecutionManager);
		
			// Fields without an answer are left out of the map. overrideHistoricalsForComponents
			// reads a missing key as "had no answer".
			if (currentHistorical != null){
				try {
					originalFieldHistoricals.put(fieldId, currentHistorical.clone());
				} catch (CloneNotSupportedException e) {
					// If cloning fails, the error is printed and that field is left out, so a
					// restore treats it as unanswered.
					e.printStackTrace();
				}	
			}
		}
		
		return originalFieldHistoricals;
	}
	
	/**
	 * Restores the snapshot made by copyCurrentHistoricalsOfComponents in both stores. A snapshot
	 * entry is written back; a field without one is deleted, unless its field saves a file to
	 * storage when its historical is saved.
	 */
	public void overrideHistoricalsForComponents(HashMap<Long, FieldHistorical> originalFieldHistoricals,
			List<TTComponent> components, Section section, Item item, ActivityHistorical activityHistorical, TaskExecutionManager taskExecutionManager) {
		
		for (TTComponent component: components){
			long fieldId = component.getSectionField().getId();
			FieldHistorical originalHistorical = originalFieldHistoricals.get(fieldId);
			
			// No answer before the snapshot, so any answer added since then is removed from the
			// database and from memory.
			if (originalHistorical == null) {
				if (!component.getSectionField().saveFileOnStorageWhenSaveFieldHistorical()) {
					deleteByFieldItemSectionAndActivityHistorical(fieldId, item, section.getId(), activityHistorical.getId());
					removeCurrentFieldHistoricalsFromSectionItemAndField(section, item, component.getSectionField(), taskExecutionManager);
				}
			} else {
				// Retoma o histórico original
				addCurrentFieldHistorical(originalHistorical, taskExecutionManager);
				// The clone replaces the live index entry, because the add is keyed by field id,
				// and it is then inserted or updated in the database.
				createOrUpdate(originalHistorical);
			}
		}
		
	}

	public DataResult<FieldHistorical> retrieveFieldHistoricalsByActivityHistorical(ActivityHistorical activityHistorical) {
		return fieldHistoricalDAO.retrieveFieldHistoricalsByActivityHistorical(activityHistorical.getId());
	}

	public void checkFieldHistoricalsIntegrity(ActivityHistorical activityHistorical, Task task) {
		// Componentes necessários para verificação de integridade
		FieldService fieldService = getServiceProvider().getService(FieldService.class);
		ItemService itemService = getServiceProvider().getService(ItemService.class);
		SectionService sectionService = getServiceProvider().getService(SectionService.class);
		ActivityHistoricalService activityHistoricalService = getServiceProvider()
				.getService(ActivityHistoricalService.class);
		
		
		List<FieldHistorical> fieldsHistoricals = retrieveFieldHistoricalsByActivityHistorical(activityHistorical).getQueryResult();
		
		FieldHistorical currentFH = null;
		boolean mustDelete = false;
		// Counts rows that survive the check; it starts at the number of rows loaded.
		int amountFH = fieldsHistoricals.size();
		
		for (int i = 0; i < fieldsHistoricals.size(); i++) {
			
			currentFH = fieldsHistoricals.get(i);
			Section section = sectionService.retrieveById(currentFH.getSectionId());
			
			// A row is deleted when its section, its item or its field no longer exists.
			// mustDelete is set again on every pass, so no earlier result carries over.
			if (section == null){
				mustDelete = true;
			}else{
				
				Item item = itemService.retrieveById(currentFH.getItemId());
				
				//Verifica se o item é o item padrão da definição.
				SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class); 
				
				// The default item id may have no Item row, so rows for it are not deleted for a
				// missing item; they are still checked by field.
				if (item == null && currentFH.getItemId() != systemParametersService.getSystemParameters().getDefaultItemId()){
					mustDelete = true;
				}else{
					Field field = fieldService.retrieveById(currentFH.getFieldId());
					mustDelete = (field == null);
				}
			}
			
			if (mustDelete){
				// Deleting does not change the loaded list, so the index loop is unaffected.
				delete(currentFH);
				amountFH--;
			}
			
		}
		
		// Also true when the activity historical had no rows at all: amountFH then starts at 0,
		// and the activity historical and its children are deleted.
		if (amountFH == 0){
			activityHistoricalService.deleteActivityHistoricalAndChildren(activityHistorical);
		}
		
	}
	
	public DataResult<FieldHistorical> retrieveFieldHistoricalsBySectionIdAndActivityHistorical(long sectionId, ActivityHistorical activityHistorical){
		return fieldHistoricalDAO.retrieveFieldHistoricalsBySectionIdAndActivityHistoricalId(sectionId, activityHistorical.getId());
	}

	/**
	 * Builds the same three-level structure as the live index from a plain list, without using the
	 * TaskExecutionManager. It groups every section in the list but returns only the map for
	 * sectionId, or null when no row belongs to it.
	 */
	public static Map<String, Map<Long, FieldHistorical>> mountStructureOfHistoricals(long sectionId, List<FieldHistorical> fieldHistoricals) { 
		Map<Long, Map<String, Map<Long, FieldHistorical>>> mapHistoricals = new HashMap<Long, Map<String, Map<Long, FieldHistorical>>>();		
		for (FieldHistorical fieldHistorical : fieldHistoricals) {
			Map<String, Map<Long, FieldHistorical>> sectionFields = mapHistoricals.get(fieldHistorical.getSectionId());
			if (sectionFields == null) {
				sectionFields = new HashMap<String, Map<Long, FieldHistorical>>();
				mapHistoricals.put(fieldHistorical.getSectionId(), sectionFields);
			}
			String itemKey = FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(fieldHistorical.getItemId(), fieldHistorical.getGroupingDuplicateItem());
			Map<Long, FieldHistorical> itemFields = sectionFields.get(itemKey);
			if (itemFields == null) {
				itemFields = new HashMap<Long, FieldHistorical>();
				sectionFields.put(itemKey, itemFields);
			}
			// A later row for the same section, item key and field replaces an earlier one.
			itemFields.put(fieldHistorical.getFieldId(), fieldHistorical);
		}
				
		return mapHistoricals.get(sectionId);
	}

	public boolean thereAreFieldHistoricalsForActivityHistorical(ActivityHistorical activityHistorical) {
		return fieldHistoricalDAO.getFieldHistoricalsCountForActivityHistoricalId(activityHistorical.getId()) > 0;
	}
	
	public DataResult<FieldHistorical> retrieveFieldHistoricalsForEcaHashParsing(ActivityHistorical activityHistorical, Item item){
		
		DataResult<FieldHistorical> result = null;
		
		// Without an activity historical, nothing is queried and a new DataResult built with
		// (true, null, null) is returned.
		if (activityHistorical == null){
			result = new DataResult<FieldHistorical>(true, null, null);
		}else{
			SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
			
			List<Long> itemsIds = new ArrayList<Long>();
			// The default item id is always included, and the selected item is added only when one
			// is given.
			itemsIds.add(systemParametersService.getSystemParameters().getDefaultItemId()); //Historicas com item default
			
			if(item != null){
				itemsIds.add(item.getId()); //Historicas com item selecionado
			}
			
			// The query is limited to the field types "N" and "A".
			List<String> fieldTypes = Arrays.asList(new String[]{"N", "A"}); 
			
			result = fieldHistoricalDAO.retrieveFieldHistoricalsWithFieldAlternativeIdFromActivityHistoricalAndItemsAndTypes(activityHistorical.getId(), itemsIds, fieldTypes);
		}
		
		return result;
	}

	public boolean thereIsSomeFieldHistoricalForCurrentActivityHistorical(long activityHistoricalId) {		
		return fieldHistoricalDAO.getCountFieldHistoricalByActivityHistorical(activityHistoricalId) > 0;
	}

	public boolean verifyIfHasSomeFieldHistoricalForCurrentActivityHistorical(ActivityHistorical activityHistorical, boolean itIsAfterCompleted, TaskExecutionManager taskExecutionManager) {
		// When rows exist, nothing else happens and the result is true.
		if(thereIsSomeFieldHistoricalForCurrentActivityHistorical(activityHistorical.getId())){
			return true;
		}else{
			
			List<ActivityHistorical> activityHistoricalList = new ArrayList<ActivityHistorical>();
			activityHistoricalList.add(activityHistorical);
			
			//Deleta Atividade vazia
			ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());
			// With no answers left, the activity historical and its children are deleted, the
			// incomplete-activity state is cleared and the task execution historicals for this
			// activity are deleted, in that order.
			activityHistoricalService.deleteHistoricalsAndChildren(activityHistoricalList, true);
			
			//Limpa informações de execução da atividade:
			ExecutionStateService executionStateService = new ExecutionStateService(getContext());
			executionStateService.clearIncompleteActivityInformation();
			
			//Excluindo Histórico incompleto da tarefa
			TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getContext());
			taskExecutionHistoricalService.deleteByActivityHistoricalId(activityHistorical.getId());
			
			Task currentTask = taskExecutionManager.getCurrentTask();
			
			// The task is flagged as not started and saved only when the manager has a current
			// task.
			if (currentTask != null){
				currentTask.setHasBeginExecutionHistorical(false);
				//Atualiza a Tarefa na base de dados
				TaskService taskService = new TaskService(getContext());
				taskService.update(currentTask);
			}
			
			//Salva log
			StringBuffer logContent = new StringBuffer(getContext().getResources().getString(
					itIsAfterCompleted ? R.string.activityhistorical_without_fieldhistorical_log_content_after_completed_process
										 : R.string.activityhistorical_without_fieldhistorical_log_content_before_completed_process));
			
			logContent.append(activityHistorical.getActivityId()).append(" ").append(activityHistorical.getActivityTaskDescription());
			
			UMovTroublesOnExecutionLogService troublesOnExecutionService = new UMovTroublesOnExecutionLogService(getContext());
  			troublesOnExecutionService.saveErrorLogFile(logContent.toString());
  			
  			//Remove tarefa da memória
  			TaskExecutionManager.clearExecution();
			
			return false;
		}
	}
	
	public DataResult<FieldHistorical> retrieveFieldHistoricalFromActivityHistoricalDistinctSectionId(long activityHistoricalId){
		return fieldHistoricalDAO.retrieveFieldHistoricalFromActivityHistoricalDistinctSectionId(activityHistoricalId);
	}
	
	public boolean someFieldWasFilledByActivityHistoricalAndSection(long sectionId, long activityHistoricalId) {		
		return fieldHistoricalDAO.getRecordsCountBySectionAndActivityHistorical(sectionId, activityHistoricalId) > 0;
	}
	
	public boolean existsMandatoryFieldWithoutHistorical(long sectionId, long activityHistoricalId, String fieldType){	
		return fieldHistoricalDAO.existsMandatoryFieldWithoutHistorical(sectionId, activityHistoricalId, fieldType);
	}
	
	public boolean existsMandatoryFieldsWithoutHistoricalWhenHasItems(long sectionId, long activityHistoricalId, 
            long itemId, String fieldType){	
		List<FieldHistorical> listFH = fieldHistoricalDAO.getHistoricalsWithMandatoryFieldsWhenHasItems(sectionId, activityHistoricalId, itemId, fieldType).getQueryResult();
		// Returns true when the DAO finds no historicals for this section, activity, item and
		// field type, including when it returns a null list.
		return (listFH == null || listFH.isEmpty());
	}
	
	public DataResult<FieldHistorical> retrieveFieldHistoricalsBySectionIdAndItemId(long sectionId, long itemId){
		return fieldHistoricalDAO.retrieveFieldHistoricalsBySectionIdAndItemId(sectionId, itemId);
	}
	
	public DataResult<FieldHistorical> retrieveFieldHistoricalsFromActivityHistoricalAndItemAndSectionDistinctGroupingDuplicateItem(long activityHistoricalId, long itemId, long sectionId){
		return fieldHistoricalDAO.retrieveFieldHistoricalsFromActivityHistoricalAndItemAndSectionDistinctGroupingDuplicateItem(activityHistoricalId, itemId, sectionId);
	}
	
	public DataResult<FieldHistorical> retrieveFieldHistoricalsFromActivityHistoricalIdAndItemIdAndSectionIdAndGroupingDuplicateItem(long activityHistoricalId, long itemId, long sectionId, long groupingDuplicateItem){
		return fieldHistoricalDAO.retrieveFieldHistoricalsFromActivityHistoricalIdAndItemIdAndSectionIdAndGroupingDuplicateItem(activityHistoricalId, itemId, sectionId, groupingDuplicateItem);
	}
	
	public void clearExecutionAfterRemoveFieldHistorical(Activity activity, Item currentItem, Section currentSection, TaskExecutionManager taskExecutionManager){
		// The services are built with the Activity as their Context.
		ExecutionStateService executionStateService = new ExecutionStateService(activity);
		ItemGroupService itemGroupService = new ItemGroupService(activity);
		SectionService sectionService = new SectionService(activity);
		
		Task currentTask = taskExecutionManager.getCurrentTask();
		// The task and activity historical are read before any cleanup, and they are used at the
		// end for the section-completion check.
		ActivityHistorical currentActivityHistorical = taskExecutionManager.getCurrentActivityHistorical();
		
		// Steps run in order: clear incomplete section, subgroup and item state, mark the item
		// incomplete, remove its item group from the completed groups, clear the expression flag,
		// then check the section again.
		executionStateService.clearIncompleteSectionSubgroupAndItemInformation();	
		
		sectionService.onItemIncompleted(currentItem, taskExecutionManager, currentSection);
		
		// Removendo itens completos de agrupamentos de itens completos
		itemGroupService.removeItemGroupOfCompletedItemGroups(currentItem, taskExecutionManager, currentSection);

		//Limpa flag de expressão que bloqueia os espaços.
		ExpressionsController expressionsController = ExpressionsController.getInstance(activity);
		expressionsController.clearExpressionsFlowShowMessageAndBlockByExpressionExecutedInRealTime();
		// Drops the components cached on the manager.
		taskExecutionManager.setCurrentComponents(null);
		
		//Verifica se pode completar seção.
		sectionService.verifySectionIsCompleted(currentTask, currentSection, currentActivityHistorical, taskExecutionManager);

	}
	
	public DataResult<FieldHistorical> retrieveByActivityHistoricalAndField(long activityHistoricalId, long fieldId){
		return fieldHistoricalDAO.retrieveByActivityHistoricalAndField(activityHistoricalId, fieldId);
	}
	
	public DataResult<FieldHistorical> retrieveFieldHistoricalsBySectionIdAndFieldId(long sectionId, long fieldId) {
		return fieldHistoricalDAO.retrieveFieldHistoricalsBySectionIdAndFieldId(sectionId, fieldId);
	}

	public List<ItemIdAndGroupingDuplicatedItem> getDistinctByItemIdAndGroupingDuplicatedId(long activityHistoricalId, long sectionId) {
		return fieldHistoricalDAO.getDistinctByItemIdAndGroupingDuplicatedId(activityHistoricalId, sectionId);
	}

	public DataResult<FieldHistorical> retrieveFieldHistoricalsToShowOnConference(long activityHistoricalId,
			long sectionId, long itemId, long groupingDuplicatedItemId) {
		return fieldHistoricalDAO.retrieveFieldHistoricalsToShowOnConference(activityHistoricalId, sectionId, itemId, groupingDuplicatedItemId);
	}

	public String getFieldHistoricalByActivityHistoricalIdAndFieldId(long activityHistoricalId, long fieldId) {
		List<FieldHistorical> fieldHistoricals = retrieveByActivityHistoricalAndField(activityHistoricalId, fieldId).getQueryResult();
	
		if (fieldHistoricals.size() > 0) {
			// When several rows match, only the first one's value is returned. An empty string
			// means no row was found.
			return fieldHistoricals.get(0).getValue();
		}
		
		return "";
	}

	public FieldHistorical retrieveByFieldId(long fieldId) {
		return fieldHistoricalDAO.retrieveByFieldId(fieldId);
	}

	public List<Long> retrieveDistinctItemsIdsByActivityHistorical(long activityHistoricalId) {
		return fieldHistoricalDAO.retrieveDistinctItemsIdsByActivityHistorical(activityHistoricalId);
	}

	public DataResult<FieldHistorical> retrieveByActivityHistoricalFieldItemAndGroupingDuplicatedItem(long activityHistoricalId, long fieldId, long itemId, long groupingDuplicatedItemId) {
		return fieldHistoricalDAO.retrieveByActivityHistoricalFieldItemAndGroupingDuplicatedItem(activityHistoricalId, fieldId, itemId, groupingDuplicatedItemId);
	}

	public boolean hasAtLeastOneFieldHistoricalByMasterGroup(long masterGroupId) {
		return fieldHistoricalDAO.hasAtLeastOneFieldHistoricalByMasterGroup(masterGroupId);
	}
	
	public boolean hasAtLeastOneFieldHistoricalByItemGroup(long itemGroupId) {
		return fieldHistoricalDAO.hasAtLeastOneFieldHistoricalByItemGroup(itemGroupId);
	}
	
	public void loadHistoricalsIntoComponents(List<TTComponent> components, TaskExecutionManager taskExecutionManager){
		if (components != null){
			for (TTComponent component : components){
				// Section components load their own list elements. Every other component is filled
				// from the index entry for the current section and item.
				if (component instanceof TTSection){
					((TTSection)component).loadElementsToShowOnSectionListElements();
				}else{
					FieldHistorical fieldHistorical = retrieveCurrentFieldHistoricalFromField(component.getSectionField().getId(),
																							  taskExecutionManager);
					
					// A component without an entry is left unchanged.
					if (fieldHistorical != null){
						try {
							// Any FieldManipulationException from filling the component is caught
							// and ignored.
							component.setLastValueSettedByValueExpressions(fieldHistorical.getLastValueSettedByValueExpressions());
							
							if (component.isMediaType()){								
								loadMediaTypeAnswer(component, fieldHistorical);
							}else{
								component.setAnswer(fieldHistorical.getValue(),
													fieldHistorical.getExternalValue(),
													fieldHistorical.getListValue());
							}
						} catch (FieldManipulationException e) {
							//Não deve ocorrer
						}
					}
				}
			}
		}
	}

	private void loadMediaTypeAnswer(TTComponent component, FieldHistorical fieldHistorical) {
		String imageAnswerPath = "";
		MediaHistorical mediaHistorical = new MediaHistorical();
		// The value holds the MediaHistorical id. The first row returned supplies the file path,
		// and get(0) expects it to exist.
		mediaHistorical.setId(Long.parseLong(fieldHistorical.getValue()));

		MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(getContext());
		DataResult dResult = mediaHistoricalService.retrieve(mediaHistorical);
		List<MediaHistorical> results = dResult.getQueryResult();
		mediaHistorical = results.get(0);
		imageAnswerPath = mediaHistorical.getFileNameWithPath();
		
		try {
			// A FieldManipulationException here is caught and ignored.
			component.setAnswer(imageAnswerPath);
		} catch (FieldManipulationException e) {
			//Não acontece
		}
		
		// Links the component to its stored row, which lets
		// removeFieldHistoricalFromMemoryAndDatabaseByFieldHistoricalId find it later. In this
		// method only media components get this id.
		component.setFieldHistoricalId(fieldHistorical.getId());
	}
	
}
