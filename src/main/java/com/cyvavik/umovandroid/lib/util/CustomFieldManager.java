/*
 * Converts custom-field definitions between a JSON array text and a Hashtable of CustomField
 * objects keyed by each entry's "id", and reads those fields back as ExpressionValue results.
 * getCustomFields parses the text through getCustomFieldFromJson, and getCustomFieldsAsJSON writes
 * the same keys back out. The lookup methods take the parsed table plus a label. One passes the
 * field's values to CustomFieldValueService, one matches an internal value against entries that
 * service retrieves, and one matches it against the field's own identifiers vector, pairing
 * identifiers and values by index.
 */
package com.cyvavik.umovandroid.lib.util;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.CustomFieldValueService;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CustomFieldManager {

	/**
	 * Null or blank input gives an empty table. If any entry fails to parse, the whole table is
	 * cleared rather than left half filled, so callers see either all fields or none. A repeated
	 * "id" keeps only the last entry.
	 */
	public Hashtable getCustomFields(String customFieldsString){
		Hashtable customFieldsHashtable = new Hashtable(0);
		if(customFieldsString!=null && customFieldsString.trim().length()>0){
			try{
				JSONArray jsonFields = new JSONArray(customFieldsString);
				for(int i=0;i<jsonFields.length();i++){
					JSONObject jsonObj = jsonFields.getJSONObject(i);
					String identifier = jsonObj.getString("id");
					customFieldsHashtable.put(identifier, getCustomFieldFromJson(identifier, jsonObj));
				}					
			}
			catch (Exception e) {
				customFieldsHashtable.clear();
				e.printStackTrace();
			}
		}
		return customFieldsHashtable;
	}
	
	/**
	 * Each key is read only when present, so absent keys leave the CustomField default, and "view"
	 * becomes true only for the exact string "1". An exception part way through is printed, and
	 * the partly filled field is still returned. Every element of "values" adds to values but adds
	 * to identifiers only when it carries an "id", so the two vectors can differ in length.
	 */
	public CustomField getCustomFieldFromJson(String identifier, JSONObject jsonObj){
		CustomField customField = new CustomField();
		try{
			if(jsonObj.has("type"))
				customField.setType(jsonObj.getString("type"));
			if(jsonObj.has("desc"))
				customField.setDescription(jsonObj.getString("desc"));
			if(jsonObj.has("view"))
				customField.setAllowedToView(jsonObj.getString("view").equals("1"));
			if(jsonObj.has("value"))
				customField.setValue(jsonObj.getString("value"));
			if(jsonObj.has("customEntityDataSourceId"))
				customField.setCustomEntityDataSourceId(new Long(jsonObj.getString("customEntityDataSourceId")));
			if(jsonObj.has("values")){
				JSONArray jsonValues = jsonObj.getJSONArray("values");
				for(int i=0;i<jsonValues.length();i++){
					JSONObject jsonVal = jsonValues.getJSONObject(i);
					if(jsonVal.has("id"))
						customField.getIdentifiers().addElement(jsonVal.getString("id"));
					customField.getValues().addElement(jsonVal.getString("value"));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return customField;
	}
	
	/**
	 * Key order follows the Hashtable enumeration, not the order of the original input. Any
	 * exception while writing makes the method return an empty string instead of partial JSON;
	 * this includes an identifiers vector shorter than values.
	 */
	public String getCustomFieldsAsJSON(Hashtable customFields){
		try{
			Enumeration keys = customFields.keys();
			JSONStringer jsonWriter = new JSONStringer();
			jsonWriter.array();
			while(keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				CustomField customField = (CustomField)customFields.get(key);
				jsonWriter.object();
				jsonWriter.key("id");
				jsonWriter.value((Object)key);
				jsonWriter.key("type");
				jsonWriter.value((Object)customField.getType());
				jsonWriter.key("desc");
				jsonWriter.value((Object)customField.getDescription());
				jsonWriter.key("view");
				jsonWriter.value((Object)(customField.isAllowedToView()?"1":"0"));
				jsonWriter.key("value");
				jsonWriter.value((Object)customField.getValue());
				jsonWriter.key("customEntityDataSourceId");
				jsonWriter.value(customField.getCustomEntityDataSourceId());
				jsonWriter.key("values");
				jsonWriter.array();
				for(int i=0; i<customField.getValues().size(); i++){
					jsonWriter.object();
					// As soon as the field has any identifiers, an "id" is written for every
					// value, taken from the same index i.
					if(!customField.getIdentifiers().isEmpty()){
						jsonWriter.key("id");
						jsonWriter.value((Object)customField.getIdentifiers().elementAt(i).toString());
					}
					jsonWriter.key("value");
					jsonWriter.value(customField.getValues().elementAt(i));
					jsonWriter.endObject();
				}
				jsonWriter.endArray();
				jsonWriter.endObject();
			}
			jsonWriter.endArray();
			return jsonWriter.toString();
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Returns an ExpressionValue based on the customField stored in the Hashtable
	 */
	public ExpressionValue getCustomFieldExpressionValue(Hashtable customFieldsHashtable, String customFieldLabel, boolean transformInternalIDToUserFriendlyValue){
		// An unknown label and a field with no values both yield ExpressionValue(null, "").
		if(customFieldsHashtable!=null && customFieldsHashtable.containsKey(customFieldLabel)){
			CustomField customField = (CustomField)customFieldsHashtable.get(customFieldLabel);
			Vector values = customField.getValues();
			Vector internalIds = customField.getIdentifiers();
			if(values.size()>0){
				ExpressionValue expressionValue;
				// With identifiers, the flag chooses between two results: only the first id/value
				// pair as a single SimpleModel passed with true, or every pair as a list. Without
				// identifiers, only the first value is used, as text.
				if(internalIds.size()>0){
					if(transformInternalIDToUserFriendlyValue)
						expressionValue = new ExpressionValue(new SimpleModel((String)internalIds.elementAt(0), (String)values.elementAt(0), "") ,true);
					else
						expressionValue = new ExpressionValue(createListOfSimpleModels(internalIds, values));
				}else
					expressionValue = new ExpressionValue((String)values.elementAt(0));
				
				expressionValue.setFieldDescription(customField.getDescription());
				CustomFieldValueService cfService = new CustomFieldValueService(UMovApplication.getInstance());
				// The service receives the built value together with the field, and its result
				// replaces the value built above.
				expressionValue = cfService.convertExpressionValueWithInternalIdToValueWithCustomEntityEntry(expressionValue, customField);
				return expressionValue;
			}
			return new ExpressionValue(null, "");
		}
		return new ExpressionValue(null, "");
	}
	
	/**
	 * Pairs each identifier with the value at the same index, so values must be at least as long
	 * as internalIds.
	 */
	private Vector createListOfSimpleModels (Vector internalIds, Vector values){
		Vector toReturn = new Vector();
		for(int i=0; i<internalIds.size(); i++)
			toReturn.addElement(new SimpleModel((String)internalIds.elementAt(i), (String)values.elementAt(i), ""));
		return toReturn;
	}
	
	/**
	 * Compares rawInternalValue case-insensitively with the internal value of each entry the
	 * service retrieves for this field. The first match returns its external value with the field
	 * description, and no label or no match gives ExpressionValue(""). The table and
	 * rawInternalValue must not be null.
	 */
	public ExpressionValue getCustomFieldValueWithRelationshipFromDatabase(Hashtable customFieldsHashtable, String customFieldLabel, String rawInternalValue, TaskExecutionManager taskExecutionManager){
		if(customFieldsHashtable.containsKey(customFieldLabel)){
			CustomField customField = (CustomField)customFieldsHashtable.get(customFieldLabel);
			
			CustomFieldValueService cfvService = new CustomFieldValueService(UMovApplication.getInstance().getApplicationContext());
			for(CustomFieldValue customEntityEntry : cfvService.retrieveByCustomField(customField, taskExecutionManager).getQueryResult()){
				if(rawInternalValue.equalsIgnoreCase(customEntityEntry.getInternalValue())){
					ExpressionValue expressionValue = new ExpressionValue(customEntityEntry.getExternalValue());
					expressionValue.setFieldDescription(customField.getDescription());
					return expressionValue;
				}
			}
		}
		return new ExpressionValue("");
	}
	
	/**
	 * Works like the database variant but searches the field's own identifiers and returns the
	 * value at the matched index. For example, identifiers ["a","b"] with values ["One","Two"] and
	 * raw "B" yield "Two".
	 */
	public ExpressionValue getCustomFieldValueWithRelationshipFromJSON(Hashtable customFieldsHashtable, String customFieldLabel, String rawInternalValue){
		if(customFieldsHashtable.containsKey(customFieldLabel)){
			CustomField customField = (CustomField)customFieldsHashtable.get(customFieldLabel);
			Vector internalValuesVector = customField.getIdentifiers();
			
			for(int i=0; i<internalValuesVector.size(); i++){
				if(((String)internalValuesVector.elementAt(i)).equalsIgnoreCase(rawInternalValue)){
					ExpressionValue expressionValue = new ExpressionValue((String)customField.getValues().elementAt(i));
					expressionValue.setFieldDescription(customField.getDescription());
					return expressionValue;
				}
			}
		}
		return new ExpressionValue("");
	}	
	
	/**
	 * Treats any label beginning with "$" as an entity custom field; a null label throws.
	 */
	public static synchronized boolean isEntityCustomField(String customFieldIdentifierLabel) {
		return customFieldIdentifierLabel.startsWith("$");
	}	
}
