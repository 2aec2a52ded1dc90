/*
 * Lists the entries of the custom entity that a custom field points to, with the field's central
 * id as the first argument. setArgs loads the field at once, so args must be set before getData or
 * getCustomEntityId give anything but empty content or 0. getData turns each entry into a
 * SimpleModel built from the field's internal and external list fields. In grid mode it loads only
 * the entries whose ids appear in the field's stored values. Otherwise it removes items whose
 * object id matches no stored value.
 */
package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;

import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityListContent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;
import com.cyvavik.umovandroid.service.CustomEntityService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/*
* Esta classe é utilizada para dados de campos de listas vindos de entidades personalizadas.
*
* */
public class EntityCustomFieldListDataSource extends ListDataSource {

	private final Context context;
	private CustomEntityService customEntityService;
	private CustomEntityEntryService customEntityEntryService;
	private TaskExecutionManager taskExecutionManager;
	/**
	 * Null until setArgs runs or when no field has the given id; it is reloaded on every setArgs.
	 */
	private CustomField customField;
	private CustomFieldValueService customFieldValueService;
	private CustomFieldService customFieldService;

	public EntityCustomFieldListDataSource(Context context, TaskExecutionManager taskExecutionManager) {
		this.context = context;
		this.customFieldValueService = new CustomFieldValueService(context);
		this.customFieldService = new CustomFieldService(context);
		this.customEntityService = new CustomEntityService(context);
		this.customEntityEntryService = new CustomEntityEntryService(context);
		this.taskExecutionManager = taskExecutionManager;
	}

	@Override
	public long getCustomEntityId() {
		// 0 stands for no field loaded yet.
		if(customField == null)
			return 0;

		return customField.getCustomEntityId();
	}

	@SuppressWarnings("unchecked")
	@Override
	public ActivityListContent getData() {
		if(customField == null)
			return new ActivityListContent();

		CustomEntity customEntity = getCustomEntity(customField.getCustomEntityId(), customField);
		if(customEntity == null)
			return new ActivityListContent();

		// The selected values are all the values stored for the field, as the service returns them
		// for the current task.
		Vector selectedValues = getSelectedCustomCustomFieldValues(customField);

		// Grid mode applies when more than one space-separated field is given to show, for example
		// "description alternativeId".
		if(mustShowListAsGrid()){
			List<Long> customEntityEntriesIds = getCustomEntityEntriesIdsFromCustomFieldValues(selectedValues);

			Vector customEntityEntries = new Vector(customEntityEntryService.retrieveByIds(customEntityEntriesIds).getQueryResult());

			return new ActivityListContent(context,customEntity,customEntityEntries,this);
		}

		if(selectedValues != null)
			filterCustomEntityBySelectedCustomEntityEntries(customEntity, selectedValues);

		return new ActivityListContent(customEntity);
	}

	private List<Long> getCustomEntityEntriesIdsFromCustomFieldValues(Vector customFieldValues) {
		List<Long> customEntityEntriesIds = new ArrayList<>();

		for(CustomFieldValue customFieldValue : (Vector<CustomFieldValue>) customFieldValues){
			// Each value's alternative id must be a decimal entry id; any other text throws
			// NumberFormatException.
			customEntityEntriesIds.add(Long.parseLong(customFieldValue.getAlternativeId()));
		}

		return customEntityEntriesIds;
	}

	private long getCustomFieldId(){
		// The first argument must be a numeric String.
		return Long.parseLong((String)getArgs().elementAt(0));
	}

	private CustomEntity getCustomEntity(long customEntityId, CustomField customField){
		CustomEntity customEntity = getCustomEntityById(customEntityId);

		if(customEntity != null){
			Vector<CustomEntityEntry> customEntityEntries = getCustomEntityEntriesByCustomEntityId(customEntityId);

			for (int i = 0; i < customEntityEntries.size(); i++) {
				CustomEntityEntry customEntityEntry = customEntityEntries.elementAt(i);

				SimpleModel simpleModel = new SimpleModel();
				simpleModel.setId(customEntityEntry.getId());
				// The internal list field gives the item's alternative id and the external list
				// field gives its description. Both are read from the same entry, so the entity's
				// lists stay aligned by index.
				simpleModel.setAlternativeId(customEntityEntryService.getEntryValueToFieldIdentifier(customField.getInternalListField(), customEntityEntry));
				simpleModel.setDescription(customEntityEntryService.getEntryValueToFieldIdentifier(customField.getExternalListField(), customEntityEntry));

				customEntity.add(simpleModel);
			}
		}

		return customEntity;
	}

	private Vector getSelectedCustomCustomFieldValues(CustomField customField){
		List<CustomFieldValue> customFieldValues =  getCustomFieldValues(customField);
		return new Vector<CustomFieldValue>(customFieldValues);
	}

	private void filterCustomEntityBySelectedCustomEntityEntries(CustomEntity customEntity, Vector customFieldValues) {
		// The three lists are parallel, so all three lose the same index. After a removal i is
		// stepped back so the element that shifts into slot i is checked as well. With ids [1,2,3]
		// and only 3 selected, index 0 is removed twice and 3 stays.
		for (int i = 0; i < customEntity.getListObjectIds().size(); i++) {
			if(!contains(customEntity.getListObjectIds().get(i), customFieldValues)){
				customEntity.getListValues().remove(i);
				customEntity.getListIdentifiers().remove(i);
				customEntity.getListObjectIds().remove(i);
				i--;
			}
		}
	}

	private boolean contains(String generalentry, Vector v)
	{
		for (int i = 0; i < v.size(); i++)
		{
			// Matches when the value's long, written in decimal, equals the object id string
			// exactly. For example 42 matches "42" but not "042".
			if (String.valueOf(((CustomFieldValue)v.elementAt(i)).getValueAsLong()).equals(generalentry))
				return true;
		}
		return false;
	}

	private CustomField getCustomFieldById(long id){
		CustomField customField = new CustomField();
		// A probe holding only the central id is used for the lookup, and the first match is
		// returned.
		customField.setCentralId(id);
		DataResult<CustomField> result = customFieldService.retrieve(customField);

		if (result.isOkAndNotEmpty())
			return result.getQueryResult().get(0);

		return null;
	}

	private CustomEntity getCustomEntityById(long id){
		CustomEntity customEntity = new CustomEntity();
		customEntity.setId(id);
		DataResult<CustomEntity> result = customEntityService.retrieve(customEntity);

		if (result.isOkAndNotEmpty())
			return result.getQueryResult().get(0);

		return null;
	}

	private Vector getCustomEntityEntriesByCustomEntityId(long customEntityId) {
		DataResult<CustomEntityEntry> result = new CustomEntityEntryService(context).retrieveByCustomEntityId(customEntityId);
		// Copied into a Vector so that index access works as the caller expects.
		return new Vector<CustomEntityEntry>(result.getQueryResult());
	}

	public List<CustomFieldValue> getCustomFieldValues(CustomField customField) {
		// The task execution manager is passed along with the field to scope the lookup.
		return customFieldValueService.retrieveByCustomField(customField,taskExecutionManager).getQueryResult();
	}

	@Override
	public void setArgs(Vector args) {
		// The parent stores the args first, so that loadCustomField reads the new first argument.
		super.setArgs(args);

		loadCustomField();
	}

	private void loadCustomField() {
		// Runs on each setArgs and replaces the field, or sets it to null when there is no match.
		customField = getCustomFieldById(getCustomFieldId());
	}
}
