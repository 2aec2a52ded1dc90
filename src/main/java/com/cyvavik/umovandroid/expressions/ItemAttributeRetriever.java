/*
 * Resolves an item attribute named in an expression to an ExpressionValue, reading from the item
 * that the TaskExecutionManager marks as current for expressions. Fixed fields map straight to
 * Item getters: the ten numbered custom fields, description, alternative id and icon. Any other
 * name is treated as a custom field id. It is tried first in the item's JSON custom fields when
 * the feature toggle allows, then through the custom-field value service, which checks
 * custom-entity relationships before the database. Each public read goes through getCurrentItem,
 * so a missing or default item surfaces as NoCurrentItemException.
 */
package com.cyvavik.umovandroid.expressions;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperandFieldType;
import com.cyvavik.umovandroid.lib.expressions.operand.item.NoCurrentItemException;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LocationItemService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskItemService;

import java.util.Hashtable;

public class ItemAttributeRetriever extends DefaultEntitiesAttributeRetriever {
	
	private CustomFieldService customFieldService;
	private TaskItemService taskItemService;
	private LocationItemService locationItemService;
	/**
	 * Defaults to ITEM. setCustomFieldEntityType replaces it, and getCustomFieldEntityType reports
	 * whatever was set last.
	 */
	private CustomFieldEntityType entityType = CustomFieldEntityType.ITEM;
	/**
	 * Read once when the retriever is built, so a toggle change only affects retrievers created
	 * afterwards.
	 */
	private FeatureToggle featureToggle = new FeatureToggleService().getFeatureToggle();

	/**
	 * Each service is built from the same context handed to the base class, and the lookup methods
	 * below rely on them.
	 */
	public ItemAttributeRetriever(Context context, TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
		customFieldService = new CustomFieldService(context);
		taskItemService = new TaskItemService(context);
		locationItemService = new LocationItemService(context);
	}
	
	public ExpressionValue getCurrentItemFieldValue(String fieldName) throws NoCurrentItemException {
		ExpressionValue expressionValue;
		// Fetched first so that a missing current item throws before any label or field is read.
		Item currentItem = getCurrentItem();
		// The label key is the raw field name appended to a fixed prefix. Description and
		// alternative id replace it below, and the icon and custom-id branches do not use it.
		String label = LanguageService.getValue(getContext(), "item.customField" + fieldName);
		
		// Identifiers come from ItemOperandFieldType and are compared in order; the first match
		// wins.
		if ( fieldName.equals(ItemOperandFieldType.CUSTOM_FIELD1.getIdentifier()) ) 
			expressionValue = new ExpressionValue(label, currentItem.getCustomField1());
		
		else if ( fieldName.equals(ItemOperandFieldType.CUSTOM_FIELD2.getIdentifier()) ) 
			expressionValue = new ExpressionValue(label, currentItem.getCustomField2());
		
		else if ( fieldName.equals(ItemOperandFieldType.CUSTOM_FIELD3.getIdentifier()) ) 
			expressionValue = new ExpressionValue(label, currentItem.getCustomField3());
		
		else if ( fieldName.equals(ItemOperandFieldType.CUSTOM_FIELD4.getIdentifier()) )
			expressionValue = new ExpressionValue(label, currentItem.getCustomField4());
		
		else if ( fieldName.equals(ItemOperandFieldType.CUSTOM_FIELD5.getIdentifier()) )
			expressionValue = new ExpressionValue(label, currentItem.getCustomField5());
		
		else if ( fieldName.equals(ItemOperandFieldType.CUSTOM_FIELD6.getIdentifier()) )
			expressionValue = new ExpressionValue(label, currentItem.getCustomField6());
		
		else if ( fieldName.equals(ItemOperandFieldType.CUSTOM_FIELD7.getIdentifier()) )
			expressionValue = new ExpressionValue(label, currentItem.getCustomField7());
		
		else if ( fieldName.equals(ItemOperandFieldType.CUSTOM_FIELD8.getIdentifier()) )	
			expressionValue = new ExpressionValue(label, currentItem.getCustomField8());
		
		else if ( fieldName.equals(ItemOperandFieldType.CUSTOM_FIELD9.getIdentifier()) )
			expressionValue = new ExpressionValue(label, currentItem.getCustomField9());
		
		else if ( fieldName.equals(ItemOperandFieldType.CUSTOM_FIELD10.getIdentifier()) ) 
			expressionValue = new ExpressionValue(label, currentItem.getCustomField10());
		
		else if ( fieldName.equals(ItemOperandFieldType.DESCRIPTION.getIdentifier()) ) {
			// These two fields have their own label keys instead of the customField prefix.
			label = LanguageService.getValue(getContext(), "item.description");
			expressionValue = new ExpressionValue(label, currentItem.getDescription());
		}
		else if ( fieldName.equals(ItemOperandFieldType.ALTERNATIVEID.getIdentifier()) ) {
			label = LanguageService.getValue(getContext(), "item.alternativeId");
			expressionValue = new ExpressionValue(label, currentItem.getAlternativeId());
		}
		
		else if ( fieldName.equals("icon")) {
			// An absent or empty icon URL yields a plain empty value with no label; otherwise the
			// URL is wrapped in a SimpleModel.
			if (TextUtils.isEmpty(currentItem.getUrlIconDownload())){
				expressionValue = new ExpressionValue("");
			}else{
				expressionValue = new ExpressionValue(new SimpleModel(currentItem.getUrlIconDownload()));
			}
		}
		else {
			// Any other name is a custom field id. The JSON copy on the item is tried first, and
			// only a blank result falls through to the id-based lookups.
			expressionValue = getExpressionValueFromCustomFieldsFromJson(currentItem, fieldName);
			if (expressionValue.isBlankValue()){
				// From here the name must be numeric; a non-numeric name makes Long.parseLong
				// throw NumberFormatException out of this method.
				long customFieldId = Long.parseLong(fieldName);
				// Fields that belong to the item itself are looked up against the item's own id.
				if (isCustomFieldFromItem(customFieldId))
					expressionValue = getExpressionValueByCustomEntityOrFromDatabase(customFieldId, currentItem.getId());
				else {
					// Stays 0 when the field belongs to neither task-item nor location-item, and
					// the database lookup then runs with entity id 0.
					long customEntityId = 0;
					if (isCustomFieldFromTaskItem(customFieldId)) {
						// Task-item fields are keyed by the link between the current task and this
						// item, not by the item id.
						customEntityId = taskItemService.getIdByTaskAndItem(getTaskExecutionManager().getCurrentTask().getId(), currentItem.getId());
					}else if (isCustomFieldFromLocationItem(customFieldId)){
						// Location-item fields are keyed by the current task's location together
						// with this item.
						customEntityId = locationItemService.getIdByLocationAndItem(getTaskExecutionManager().getCurrentTask().getLocationId(), currentItem.getId());
					}
					expressionValue = getExpressionValueByCustomEntityOrFromDatabase(customFieldId, customEntityId);
				}
			}
		}
			
		return expressionValue;
	}
	
	/**
	 * The relationship lookup uses only the field id. The entity id matters only when that result
	 * is blank and the database is queried.
	 */
	private ExpressionValue getExpressionValueByCustomEntityOrFromDatabase(long customFieldId, long customEntityId) {
		ExpressionValue expressionValue = getCustomFieldValueService().getExpressionValueFromCustomFieldListRelationshipWithCustomEntity(String.valueOf(customFieldId), getTaskExecutionManager());
		if (expressionValue.isBlankValue())
			expressionValue = getCustomFieldValueService().getExpressionValueFromDatabase(customEntityId, customFieldId);
		
		return expressionValue;
	}

	/**
	 * Returns an empty value when the JSON toggle is off, which the caller treats as blank and so
	 * falls back to the id-based lookups.
	 */
	private ExpressionValue getExpressionValueFromCustomFieldsFromJson(Item currentItem,
			String attributeName) {
		ExpressionValue expressionValue = new ExpressionValue("");
		
		if (featureToggle.isEnableReceiveCustomFieldItemAsJson()){
			// Looks the name up in the item's own custom-field table, keyed by the item id.
			expressionValue = getCustomFieldValueService().retrieveExpressionValue(currentItem.getId(), attributeName, currentItem.getCustomFields(), getTaskExecutionManager(),false, false );
		} 
		
		return expressionValue;
	}
	
	/**
	 * These three checks make the same service call and differ only in entity type. A field id
	 * matching none of them sends the caller down the entity-id-0 path.
	 */
	public boolean isCustomFieldFromItem(long customFieldId){
		return customFieldService.isCustomFieldFromEntityType(customFieldId, CustomFieldEntityType.ITEM);
	}
	
	public boolean isCustomFieldFromTaskItem(long customFieldId){
		return customFieldService.isCustomFieldFromEntityType(customFieldId, CustomFieldEntityType.TASK_ITEM);
	}
	
	public boolean isCustomFieldFromLocationItem(long customFieldId){
		return customFieldService.isCustomFieldFromEntityType(customFieldId, CustomFieldEntityType.LOCATION_ITEM);
	}
	
	public String getCurrentItemDescription() throws NoCurrentItemException {
		Item currentItem = getCurrentItem();
		if ( currentItem == null )
			throw new NoCurrentItemException();
		return currentItem.getDescription();
	}

	/**
	 * An item whose id equals the system parameters' default item id counts as no item, so
	 * expressions never read from it; system parameters are loaded anew on each call.
	 */
	private Item getCurrentItem() throws NoCurrentItemException {		
		Item currentItem = getTaskExecutionManager().getCurrentItemForExpression();
		if ( currentItem == null || currentItem.getId() == new SystemParametersService(getContext()).getSystemParameters().getDefaultItemId() )
			throw new NoCurrentItemException();
		return currentItem;
	}

	/**
	 * Changes only what getCustomFieldEntityType reports; the lookups in this class pass their
	 * entity types explicitly.
	 */
	public void setCustomFieldEntityType(CustomFieldEntityType entityType){
		this.entityType = entityType;			
	}

	@Override
	public CustomFieldEntityType getCustomFieldEntityType() {
		return entityType;
	}
	
	/**
	 * Returns the current item's raw custom-field table, so it also throws when there is no
	 * current item.
	 */
	public Hashtable getCustomFieldsItem() throws NoCurrentItemException {
		return getCurrentItem().getCustomFields();
	}
	
	/**
	 * Reports the same toggle that decides whether getExpressionValueFromCustomFieldsFromJson
	 * consults the item's table.
	 */
	public boolean getCustomFieldsFromJson (){
		return featureToggle.isEnableReceiveCustomFieldItemAsJson();
		
	}
}
