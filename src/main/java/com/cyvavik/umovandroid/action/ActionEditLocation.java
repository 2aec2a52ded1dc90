/*
 * Collects everything the location edit screen needs and packs it into an intent on the result.
 * The factories give either an existing location to edit or null to create one. run turns null
 * into a default-valued location and records create mode, and showEditScreen uses that flag to
 * choose the field set and the custom-field values. run must go before showEditScreen, because the
 * flag and the non-null location are set there.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.LocationField;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.LocationFieldService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.ActivityLocationEditNew;

import java.util.ArrayList;

public class ActionEditLocation extends ActionBehavior {
	
	private Location location;
	/**
	 * This is true only after run has replaced a null location, and it decides which fields and
	 * values the screen receives.
	 */
	private boolean isCreatingNewLocation = false;
	private boolean showCheckBoxToCreateTask = false;
	
	/**
	 * The constructor is private, so instances come only from the factory methods below.
	 */
	private ActionEditLocation(Activity activity,Location location,boolean showCheckBoxToCreateTask) {
	  super(activity, true);	
	  this.location = location;
	  this.showCheckBoxToCreateTask = showCheckBoxToCreateTask;
	}
	
	public static ActionEditLocation createActionForEditLocationOnline(Activity activity,Location location){
		return new ActionEditLocation(activity,location,false);
	}
	
	/**
	 * This builds the same action as the online factory, and both pass false for the task
	 * checkbox.
	 */
	public static ActionEditLocation createActionForEditLocationOffline(Activity activity,Location location){
		return new ActionEditLocation(activity,location,false);
	}
	
	/**
	 * A null location here is what later switches run into create mode.
	 */
	public static ActionEditLocation createActionForCreateLocation(Activity activity,boolean showCheckBoxToCreateTask){
		return new ActionEditLocation(activity,null,showCheckBoxToCreateTask);
	}

	@Override
	public void run() {
		//Set default values 
		LocationFieldService locationFieldService = new LocationFieldService(this.getActivity());
		if(this.location == null){
			this.isCreatingNewLocation = true;
			// The null location is replaced with one carrying default values, so showEditScreen
			// and the intent never get null.
			this.location = locationFieldService.createLocationWithDefaultValues();
		}
		
		this.showEditScreen();
	}

	private void showEditScreen() {
		SystemParameters systemParameters = new SystemParametersService(this.getActivity()).getSystemParameters();
		LocationFieldService locationFieldService = new LocationFieldService(this.getActivity());
		CustomFieldService customFieldService = new CustomFieldService(this.getActivity());
		CustomFieldValueService customFieldValueService = new CustomFieldValueService(this.getActivity());
        DataResult<LocationField> dataLocationFields;
        if(this.isCreatingNewLocation){
            dataLocationFields = locationFieldService.retrieveLocationFieldsToCreateNewLocation();
        }else{
            dataLocationFields = locationFieldService.retrieveLocationFieldsToEdit(this.location);
        }
        DataResult<CustomField> dataLocationCustomFields = customFieldService.retrieveLocalCustomFields();
        // The create flag decides whether each custom field gets its default value or the
        // location's own value.
        ArrayList<CustomFieldValue> customFieldValues = customFieldValueService.populateCustomFieldValuesWithDefaultValuesOrOwnValues(this.location,dataLocationCustomFields.getQueryResult(),this.isCreatingNewLocation);
        Intent intent = new Intent(this.getActivity(),ActivityLocationEditNew.class);
        intent.putExtra("com.cyvavik.umovandroid.ActivityLocationEditNew.ID_EXTRA_NEW_LOCATION",this.isCreatingNewLocation);
        // The location, field results and value list go in as extras, so at compile time their
        // types must match a Serializable or Parcelable putExtra overload.
        intent.putExtra("com.cyvavik.umovandroid.ActivityLocationEditNew.ID_EXTRA_LOCATION",this.location);
        intent.putExtra("com.cyvavik.umovandroid.ActivityLocationEditNew.ID_EXTRA_LOCATION_FIELDS",dataLocationFields);
        intent.putExtra("com.cyvavik.umovandroid.ActivityLocationEditNew.ID_EXTRA_LOCATION_CUSTOM_FIELDS",dataLocationCustomFields);
        intent.putExtra("com.cyvavik.umovandroid.ActivityLocationEditNew.ID_EXTRA_LOCATION_CUSTOM_FIELDS_VALUES", customFieldValues);
        // The checkbox is allowed only if the factory asked for it and system parameters permit
        // task creation. For example, createActionForCreateLocation(activity, true) with
        // canCreateTask false gives false.
        intent.putExtra("com.cyvavik.umovandroid.ActivityLocationEditNew.ID_EXTRA_CAN_CREATE_NEW_TASK", (this.showCheckBoxToCreateTask && systemParameters.canCreateTask()));
        
        // The screen is not opened here, and the intent is left on the result for the caller.
        this.getResult().setIntent(intent);
	}
}
