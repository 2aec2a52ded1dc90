/*
 * Rebuilds the activity type table from the server. Every stored type is deleted when extraction
 * starts, and each received record is inserted as a new row. Fields are read by position, so the
 * order of reads must follow the record layout. Enum fields arrive as int identifiers, except the
 * structural function, which is parsed from a string.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.type.ActivityTypeStructuralFunctionsType;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;

/**
 * <p>This extractor replaces the activity types in the local database with the received records.</p>
 *
 */
public class ActivityTypeExtractor extends EntityExtractor {

	private ActivityTypeService activityTypeService;
	
	public ActivityTypeExtractor(Context context){
		activityTypeService = new ActivityTypeService(context);
	}

    @Override
    public CrudService getService() {
        return activityTypeService;
    }

    @Override
    public void onExtractBegin() {
		// Clearing first is what lets extractRecord always create. A type missing from this batch
		// ends up absent on the device.
		activityTypeService.deleteAll();
    }

	@Override
	public void extractRecord(RecordData recordData) {
		ActivityType entity = new ActivityType();
		// Layout: id, description, show task list flag, icon URL, four task exhibition fields,
		// header flag, list or grid type, task view type, structural function, exhibition order,
		// activity task view type, then five flags.
		entity.setId(recordData.getNextLong());
		entity.setDescription(recordData.getNextString());
        entity.setShowTaskList(recordData.getNextBooleanAs1Or0());
        entity.setUrlIconDownload(recordData.getNextString());
        entity.setTaskExhibitionField1(recordData.getNextString());
        entity.setTaskExhibitionField2(recordData.getNextString());
        entity.setTaskExhibitionField3(recordData.getNextString());
        entity.setTaskExhibitionField4(recordData.getNextString());
        entity.setShowHeaderDataLocationAndTask(recordData.getNextBooleanAs1Or0());
        entity.setViewTypeTaskOnListOrGrid(ViewTaskOnListOrGridType.parseByIdentifier(recordData.getNextInt()));
        entity.setTaskViewType(TaskViewType.parseByIdentifier((recordData.getNextInt())));
        entity.setStructuralFunction(ActivityTypeStructuralFunctionsType.parseByIdentifier(recordData.getNextString()));
        entity.setExhibitionOrder(recordData.getNextInt());
		// Read as a raw int so it can be remapped before parsing; the stored type is therefore
		// never POPUP.
		int activityTaskViewTypeId = recordData.getNextInt();
		// The popup view is shown as a list.
		if (activityTaskViewTypeId == ActivityTaskViewType.POPUP.getIdentifier()) {
			activityTaskViewTypeId = ActivityTaskViewType.LIST.getIdentifier();
		}
		entity.setActivityTaskViewType(ActivityTaskViewType.parseByIdentifier(activityTaskViewTypeId));
		entity.setTasksCanBeScripted(recordData.getNextBooleanAs1Or0());
		entity.setShowCountTasksByActivityType(recordData.getNextBooleanAs1Or0());
        entity.setCalculateTraveledDistance(recordData.getNextBooleanAs1Or0());
        entity.setShowMapOptionInTask(recordData.getNextBooleanAs1Or0());
        entity.setShowAnaliticalQueryOptionInTask(recordData.getNextBooleanAs1Or0());
		// Create rather than update, because the table was emptied in onExtractBegin.
		activityTypeService.create(entity);
	}

}
