/*
 * Maps an expression identifier to an attribute of the current task's location, returning label
 * and value as an ExpressionValue. Named cadastre fields and the numbered custom fields "1" to
 * "10" read Location getters directly. Any other identifier goes to the custom-field value
 * service, keyed by the location's central id. Labels come from LanguageService, with the key
 * chosen by getFieldDescription according to whether the identifier is numeric.
 */
package com.cyvavik.umovandroid.expressions;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.LanguageService;

public class LocationAttributeRetriever extends DefaultEntitiesAttributeRetriever {
	
	public LocationAttributeRetriever(Context context, TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
	}

	
	/**
	 * Requires a current task whose location is set.
	 */
	public String getCurrentLocationDescription() {
		Task currentTask = getTaskExecutionManager().getCurrentTask();
		return currentTask.getLocation().getDescription();
	}

	/**
	 * Numeric identifiers get the custom-field key and others their own name: "city" looks up
	 * "local.city", and "3" looks up "local.customField3".
	 */
	private String getFieldDescription(String identifier){
		return (isCadastreField(identifier))?LanguageService.getValue(getContext(), "local."+identifier):LanguageService.getValue(getContext(), "local.customField"+identifier);		
	}
	
	
	/**
	 * An empty value with a null label stands for a missing task or location, so callers get a
	 * value rather than an exception.
	 */
	public ExpressionValue getCurrentLocationAttribute(String identifier) {
		Task currentTask = getTaskExecutionManager().getCurrentTask();
		ExpressionValue expressionValue;
		if ( currentTask != null ) {
			Location currentLocation = currentTask.getLocation();
			if ( currentLocation != null ) {
				// Comparisons are exact and case-sensitive. "addressNumber" is read from
				// getStreetNumber, and phone numbers come split into ddi, ddd and number parts.
				if ( identifier.equals("alternativeId")  ) 
					expressionValue = new ExpressionValue(getFieldDescription(identifier), currentLocation.getAlternativeId());
				else if ( identifier.equals("description") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getDescription());
				else if ( identifier.equals("corporateName") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getCorporateName());
				else if ( identifier.equals("streetType") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getStreetType());
				else if ( identifier.equals("street") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getStreet());
				else if ( identifier.equals("addressNumber") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getStreetNumber());		
				else if ( identifier.equals("streetComplement") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getStreetComplement());
				else if ( identifier.equals("zipCode") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getZipCode());
				else if ( identifier.equals("ddiCellphone") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getDdiCellphone());
				else if ( identifier.equals("dddCellphone") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getDddCellphone());
				else if ( identifier.equals("cellphoneNumber") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getNumberCellphone());
				else if ( identifier.equals("ddiPhone") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getDdiPhone());
				else if ( identifier.equals("dddPhone") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getDddPhone());
				else if ( identifier.equals("phoneNumber") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getNumberPhone());
				else if ( identifier.equals("email") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getEmail());
				else if ( identifier.equals("neighborhood") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getNeighborhood());			
				else if ( identifier.equals("city") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getCity());			
				else if ( identifier.equals("state") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getState());			
				else if ( identifier.equals("country") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getCountry());			
				else if ( identifier.equals("obs") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getObservation());			
				else if ( identifier.equals("1") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getCustomField1());
				else if ( identifier.equals("2") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getCustomField2());
				else if ( identifier.equals("3") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getCustomField3());
				else if ( identifier.equals("4") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getCustomField4());
				else if ( identifier.equals("5") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getCustomField5());
				else if ( identifier.equals("6") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getCustomField6());
				else if ( identifier.equals("7") )
					expressionValue= new ExpressionValue(getFieldDescription(identifier),currentLocation.getCustomField7());
				else if ( identifier.equals("8") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getCustomField8());
				else if ( identifier.equals("9") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getCustomField9());
				else if ( identifier.equals("10") )
					expressionValue = new ExpressionValue(getFieldDescription(identifier),currentLocation.getCustomField10());
				else if ( identifier.equals("icon")){
					// An empty icon URL gives an unlabelled empty value; otherwise the URL is
					// wrapped in a SimpleModel.
					if (TextUtils.isEmpty(currentLocation.getUrlIconDownload())){
						expressionValue = new ExpressionValue("");
					} else {
						expressionValue =  new ExpressionValue(new SimpleModel(currentLocation.getUrlIconDownload()));
					}
				} else if ( identifier.equals("geoCoordinate")) {
					// Returns the whole stored string, without the splitting that
					// LocationActivityExecutionGeocoordinatesManipulator applies.
					expressionValue = new ExpressionValue(getFieldDescription(identifier), currentLocation.getGeoCoordinate());
				}else {
					// Numbers above 10 and unknown names land here and are resolved by the
					// location's central id; for example "11" is looked up as a custom field
					// rather than read from a getter.
					expressionValue = getCustomFieldValueService().retrieveExpressionValue(currentLocation.getCentralId(), identifier, null, getTaskExecutionManager(), false, false);
				}
			} else 
				expressionValue = new ExpressionValue(null, "");
		} else 
			expressionValue = new ExpressionValue(null, "");
		
		return expressionValue;
	}
	
	/**
	 * Lets callers check for a task before calling getCurrentLocationDescription, which needs one.
	 */
	public boolean thereIsCurrentTask() {
		return getTaskExecutionManager().getCurrentTask() != null;
	}
	
	/**
	 * Any identifier that parses as a long is a custom field. Everything else counts as a cadastre
	 * field, including text with spaces or a number too large for a long.
	 */
	public boolean isCadastreField(String fieldName){
		try {
			Long.parseLong(fieldName);		
			return false;
		}
		catch (Throwable e) {
			return true;
		}
	}


	/**
	 * Fixed to LOCATION; unlike the item retriever, there is no setter to change it.
	 */
	@Override
	public CustomFieldEntityType getCustomFieldEntityType() {
		return CustomFieldEntityType.LOCATION;
	}


}
