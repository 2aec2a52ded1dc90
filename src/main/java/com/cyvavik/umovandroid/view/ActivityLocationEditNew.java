/*
 * Builds an edit form for a location from Intent extras and sends the edited values back through
 * ActionActivityLocationEditOk. onCreateBusiness reads the location, its fields and its custom
 * fields, then turns each field into a form component and keeps it in a map so its answer can be
 * read back later. On confirm, via the options menu, the old-style OK button or
 * doCreateOrUpdate(View), the answers are written back: location fields are updated in place and
 * custom fields become a new list of CustomFieldValue. A yes/no location field, when present,
 * decides whether a task is created too.
 */
package com.cyvavik.umovandroid.view;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityLocationEditOk;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.component.TTDateNew;
import com.cyvavik.umovandroid.component.TTLogic;
import com.cyvavik.umovandroid.component.TTTextBoxNew;
import com.cyvavik.umovandroid.component.TTTimeNew;
import com.cyvavik.umovandroid.component.TTUniqueListNew;
import com.cyvavik.umovandroid.lib.type.CustomFieldFunctionType;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.LocationField;
import com.cyvavik.umovandroid.model.LocationFieldValue;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityLocationEditNew extends TTActionBarActivity implements View.OnClickListener {

	/**
	 * Pairs each location field with its form component; updateLocationFieldsValues walks
	 * locationFields again and looks each field up here.
	 */
	private HashMap<LocationField, TTComponent> componentsByLocationFields = new HashMap<LocationField, TTComponent>();
	/**
	 * Keyed by custom field central id, so only custom fields that got a component appear in the
	 * saved values.
	 */
	private HashMap<Long, TTComponent> componentsByCustomFields = new HashMap<Long, TTComponent>();

	/**
	 * Set only when a location field has field id 0; when more than one does, the last one built
	 * is kept.
	 */
	private TTLogic chooseCreateNewTask;
	private Location location;

	private DataResult<LocationField> locationFields;
    private DataResult<CustomField> customFieldsData;

	/**
	 * Read from ID_EXTRA_NEW_LOCATION, defaulting to false, so a missing extra is treated as
	 * editing an existing location.
	 */
	private boolean isNewLocation;

	public static final String ID_EXTRA_LOCATION = "com.cyvavik.umovandroid.ActivityLocationEditNew.ID_EXTRA_LOCATION";
	public static final String ID_EXTRA_LOCATION_FIELDS = "com.cyvavik.umovandroid.ActivityLocationEditNew.ID_EXTRA_LOCATION_FIELDS";
	public static final String ID_EXTRA_LOCATION_CUSTOM_FIELDS = "com.cyvavik.umovandroid.ActivityLocationEditNew.ID_EXTRA_LOCATION_CUSTOM_FIELDS";
	public static final String ID_EXTRA_LOCATION_CUSTOM_FIELDS_VALUES = "com.cyvavik.umovandroid.ActivityLocationEditNew.ID_EXTRA_LOCATION_CUSTOM_FIELDS_VALUES";
	public static final String ID_EXTRA_CAN_CREATE_NEW_TASK = "com.cyvavik.umovandroid.ActivityLocationEditNew.ID_EXTRA_CAN_CREATE_NEW_TASK";
	public static final String ID_EXTRA_NEW_LOCATION = "com.cyvavik.umovandroid.ActivityLocationEditNew.ID_EXTRA_NEW_LOCATION";

	@Override
	public void onCreateBusiness(Bundle bundle) {
		setContentView(R.layout.activity_location_edit_new);

		LinearLayout container = (LinearLayout) findViewById(R.id.activity_location_edit_new_container);

		// customFieldsData must be read before addLocationCustomFields runs, because that method
		// iterates it.
		customFieldsData=(DataResult<CustomField>) getIntent().getSerializableExtra(ActivityLocationEditNew.ID_EXTRA_LOCATION_CUSTOM_FIELDS);
		location = (Location) getIntent().getSerializableExtra(ActivityLocationEditNew.ID_EXTRA_LOCATION);
		isNewLocation = getIntent().getBooleanExtra(ActivityLocationEditNew.ID_EXTRA_NEW_LOCATION, false);

		setBackAction(LanguageService.getValue(this, "general.data"), new ActionBack(ActivityLocationEditNew.this));

		// Location fields are added before custom fields, so they appear above them in the form.
		addLocationFields(container);
		addLocationCustomFields(container);

		manageOkButton();
	}

	private void addViewToContainer(LinearLayout container, View view) {
		// Inserts just before the container's last child, so whatever the layout places last stays
		// at the bottom. With one child the index is 0; with no children it is -1, which Android's
		// addView treats as appending.
		container.addView(view, container.getChildCount() - 1);
	}

	private boolean isCreateTask() {
		// With no yes/no field on the form, a task is always requested.
		if(chooseCreateNewTask == null) {
			return true;
		}

		String answer = chooseCreateNewTask.getAnswer();
		// A null or empty answer counts as no.
		if(TextUtils.isEmpty(answer)) {
			return false;
		}

		// Only the exact string "true" means yes.
		return answer.equals("true");
	}

	private void addLocationFields(LinearLayout container) {
		TTComponent componentToAdd;

		locationFields = (DataResult<LocationField>) getIntent().getSerializableExtra(ActivityLocationEditNew.ID_EXTRA_LOCATION_FIELDS);
		
		for(LocationField field : locationFields.getQueryResult()) {
			// Field id 0 marks the yes/no "create task" question. Other fields become a free-text
			// box when they have no value list, and a single-choice list otherwise.
			if (field.getFieldId() == 0){
				componentToAdd = createAndAddLogicComponent(field);
			}else {
				if (field.getValuesList() == null) {
					componentToAdd = createAndAddEditText(field.getLabel(), field.getValue(), field.getMaxLength(), field.isNumeric(), field.isShowOnEdit());
				} else {
					componentToAdd = createAndAddComboBox(field, field.isShowOnEdit());
				}
			}
			View viewToAdd = componentToAdd.createView(getActivity(), false);
			addViewToContainer(container, viewToAdd);
			componentsByLocationFields.put(field, componentToAdd);
		}
	}

	private void addLocationCustomFields(LinearLayout container) {
		CustomFieldValueService customFieldValueService = new CustomFieldValueService(this);

		boolean isNumericCustomField;
		boolean isTextCustomField;
		boolean isDateCustomField;
		boolean isTimeCustomField;
		TTComponent newComponent;
		
		ArrayList<CustomFieldValue> customFieldsValues = (ArrayList<CustomFieldValue>) getIntent().getSerializableExtra(ActivityLocationEditNew.ID_EXTRA_LOCATION_CUSTOM_FIELDS_VALUES);
		
		for (CustomField customField : customFieldsData.getQueryResult()) {
			// Existing locations show only editable custom fields. A new location shows every
			// custom field, and non-editable ones are shown read-only because isEditable is passed
			// to the component.
			if(isNewLocation || customField.isEditable()){
				newComponent = null;
				// Only the type codes N, A, D and T produce a component. Any other type leaves
				// newComponent null, and the field is neither shown nor saved.
				isNumericCustomField = customField.getType().equals("N");
				isTextCustomField = customField.getType().equals("A");
				isDateCustomField = customField.getType().equals("D");
				isTimeCustomField = customField.getType().equals("T");

				String customFieldValue = customFieldValueService.findExternalValueByCustomField(customFieldsValues, customField);

				if(isTextCustomField || isNumericCustomField){
					newComponent = createAndAddEditText(customField.getDescription(), customFieldValue, customField.getSize(), isNumericCustomField, customField.isEditable());
				}else if(isDateCustomField){
					newComponent = createAndAddDate(customField, customFieldValue);
				}else if(isTimeCustomField){
					newComponent = createAndAddTime(customField, customFieldValue);
				}

				if(newComponent != null) {
					View viewToAdd = newComponent.createView(getActivity(), false);
					addViewToContainer(container, viewToAdd);
					// A repeated central id replaces the earlier map entry, though both views stay
					// in the container.
					componentsByCustomFields.put(customField.getCentralId(), newComponent);
				}
			}
		}
	}

	private TTTimeNew createAndAddTime(CustomField customField, String timeValue) {
        TTTimeNew timeComponent = new TTTimeNew(customField.getDescription(), customField.isEditable(), this, null);
		
		// Only a new location gets the current time filled in for a CURRENT_TIME field; otherwise
		// the stored text is parsed with the flag pair used for times.
		if(isNewLocation && customField.getFunction() == CustomFieldFunctionType.CURRENT_TIME){
            timeComponent.setAnswerWithoutSectionField(new Date());
		}else{
            timeComponent.setAnswerWithoutSectionField(new SectionFieldValuesConverter().convertFormatedTextToDate(timeValue, false, true));
		}
		
		return timeComponent;
	}

	private TTDateNew createAndAddDate(CustomField customField, String dateValue) {
        TTDateNew dateComponent = new TTDateNew(customField.getDescription(), customField.isEditable(), this, null);
		
		// Same rule as for time: CURRENT_DATE prefills today only on a new location, and the
		// stored text is parsed with the date flag pair.
		if(isNewLocation && customField.getFunction() == CustomFieldFunctionType.CURRENT_DATE){
            dateComponent.setAnswerWithoutSectionField(new Date());
		}else{
            dateComponent.setAnswerWithoutSectionField(new SectionFieldValuesConverter().convertFormatedTextToDate(dateValue, true, false));
		}
		
		return dateComponent;
	}

    private TTTextBoxNew createAndAddEditText(String label, String defaultValue, int maxSize, boolean isNumber, boolean editable) {
        // The "N"/"A" code passed to the text box matches the custom field type codes for numeric
        // and text.
        TTTextBoxNew textBoxComponent = new TTTextBoxNew(label, editable, maxSize, isNumber ? "N" : "A", this, null);
        textBoxComponent.setAnswerWithoutSectionField(defaultValue);
		return textBoxComponent;
	}

    private TTUniqueListNew createAndAddComboBox(LocationField field, boolean editable) {
		List<LocationFieldValue> fieldValues = field.getValuesList();

        List<SimpleModel> values = new ArrayList<SimpleModel>();
		if(fieldValues != null) {
			// Option ids are the list positions as strings, so the component's answer is an index.
			// For values [X, Y, Z] the ids are "0", "1", "2", and choosing Y gives "1", which
			// updateLocationFieldsValues parses back with Integer.parseInt.
			int index = -1;
			for(LocationFieldValue fieldValue : fieldValues) {
				index++;
				values.add(new SimpleModel(String.valueOf(index), fieldValue.getValueDescription(), ""));
			}
		}



        TTUniqueListNew uniqueListComponent = new TTUniqueListNew(field.getLabel(), getActivity(), values, null, editable);
        // The preselected index must be a valid position in the values list, or get throws.
        uniqueListComponent.setAnswerWithoutSectionField(field.getValueSelectedIndex(), field.getValuesList().get(
                field.getValueSelectedIndex()).toString());
		return uniqueListComponent;
	}

	private TTLogic createAndAddLogicComponent(LocationField field) {
		chooseCreateNewTask = new TTLogic(field.getLabel(), TaskExecutionManager.getInstance());
		chooseCreateNewTask.setEditable(field.isShowOnEdit());
		// Defaults to "false", so isCreateTask returns false unless the user switches it to yes.
		chooseCreateNewTask.setAnswer("false");
		return chooseCreateNewTask;
	}

	private void manageOkButton(){
		LinearLayout layoutOldUI = (LinearLayout) findViewById(R.id.component_button_ok_container);
		LinearLayout layoutFabs = (LinearLayout) findViewById(R.id.fabs);

		//se for a interface Material Design
		if(featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
			layoutOldUI.setVisibility(View.GONE);
			layoutFabs.setVisibility(View.VISIBLE);

			final int fabIdConfirmEditLocation = R.id.confirmEditLocation;

			configureFloatingActionButtonOnView(fabIdConfirmEditLocation, "icon_check");
		}else{
			layoutFabs.setVisibility(View.GONE);
			layoutOldUI.setVisibility(View.VISIBLE);
			layoutOldUI.setOnClickListener(this);

			TextView textView = (TextView) findViewById(R.id.component_button_ok_description);
			textView.setText(LanguageService.getValue(this, "general.ok"));
			textView.setOnClickListener(this);

			ImageView imageButton = (ImageView) findViewById(R.id.component_button_ok_icon);
			imageButton.setImageResource(R.drawable.icon_check_mask);
			imageButton.setOnClickListener(this);
			// Tints the check icon with the theme's primary component color.
			imageButton.setColorFilter(getCustomThemeService().getComponentsPrimaryColorInARGB(), PorterDuff.Mode.SRC_ATOP);
		}
	}

	// ActionBar

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_location_edit, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Depends on the old-UI toggle, which is separate from the Material Design toggle checked
		// in manageOkButton. When that toggle is off, the menu OK item is hidden.
		if(featureToggleService.getFeatureToggle().isOldUIVersion()) {
            CustomThemeService customTheme = new CustomThemeService(this);
            menu.findItem(R.id.menu_activity_location_edit_ok).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.ok")));
            menu.findItem(R.id.menu_activity_location_edit_ok).setIcon(customTheme.getDrawableIdByButtonsIconsGroup("icon_check"));
        }else {
            menu.findItem(R.id.menu_activity_location_edit_ok).setVisible(false);
        }
		return true;
	}
	
	@Override
	public synchronized boolean onOptionsItemSelected(MenuItem item) {
		// The superclass handles the item first, and true is returned for every item, matched or
		// not.
		super.onOptionsItemSelected(item);

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_activity_location_edit_ok:
			doCreateOrUpdate();
			break;
		}
		return true;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Any of the three old-style button views confirms the form.
			case R.id.component_button_ok_container:
			case R.id.component_button_ok_description:
			case R.id.component_button_ok_icon:
				doCreateOrUpdate(view);
				break;
			default:
				break;
		}
	}

	private void doCreateOrUpdate() {
		doCreateOrUpdate(null);
	}

	public void doCreateOrUpdate(View view) {
		// Location fields are written back first, so the action receives locationFields already
		// holding the typed values. isCreateTask is read at the moment the action is built.
		updateLocationFieldsValues();
		List<CustomFieldValue> customFieldsValues = createCustomFieldValuesForComponents();
		List<CustomField> customFields = customFieldsData.getQueryResult();
		
		ActionActivityLocationEditOk action = new ActionActivityLocationEditOk(ActivityLocationEditNew.this, location, locationFields, customFieldsValues, isCreateTask(), customFields);
		action.execute();
	}

	private void updateLocationFieldsValues() {		
		// Atualiza os campos do local com o valor que o usuário digitou
		for(LocationField field : locationFields.getQueryResult()) {
			TTComponent component = componentsByLocationFields.get(field);
			// Only text boxes and single-choice lists are copied back. The yes/no component is not
			// stored in its field; its answer reaches the action through isCreateTask instead.
			if(component instanceof TTTextBoxNew) {
				field.setValue(component.getAnswer());
			}else if(component instanceof TTUniqueListNew) {
				field.setValueSelectedIndex(Integer.parseInt(component.getAnswer()));
			}
		}
	}
	
	private List<CustomFieldValue> createCustomFieldValuesForComponents(){
		List<CustomFieldValue> customFieldsValues = new ArrayList<CustomFieldValue>();
		
		// HashMap iteration order is unspecified, so the list order need not match the form order.
		for (Long customFieldCentralId : componentsByCustomFields.keySet()) {
			TTComponent component = componentsByCustomFields.get(customFieldCentralId);
			
			CustomFieldValue customFieldValue = new CustomFieldValue();
			customFieldValue.setCustomFieldId(customFieldCentralId);
			
			setInternalAndExternalValue(component, customFieldValue);
			
			customFieldsValues.add(customFieldValue);
		}
		
		return customFieldsValues;
	}

	private void setInternalAndExternalValue(TTComponent component, CustomFieldValue customFieldValue) {
		String answer = component.getAnswer();
		// The component's answer string is stored unchanged as both the internal and external
		// value.
		customFieldValue.setInternalValue(answer);
		customFieldValue.setExternalValue(answer);
	}
}
