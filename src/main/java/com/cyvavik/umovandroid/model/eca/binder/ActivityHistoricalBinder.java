/*
 * Builds the ECA connector's ActivityHistorical from a local activity record and its field
 * records. The header takes the record's ids, its start and finish times reformatted by
 * formatToEcaDateAndTime, and its task id as the schedule id. Each field becomes an
 * ActivityHistoryItem through ActivityHistoryItemBinder.
 */
package com.cyvavik.umovandroid.model.eca.binder;

import android.content.Context;

import br.com.alrorel.umov.eca.connector.context.input.ActivityHistorical;
import br.com.alrorel.umov.eca.connector.context.input.ActivityHistoryItem;

import com.cyvavik.umovandroid.model.FieldHistorical;

import java.util.ArrayList;
import java.util.List;

public class ActivityHistoricalBinder extends GenericEcaBinder {

	public static ActivityHistorical createBinder(Context context, com.cyvavik.umovandroid.model.ActivityHistorical domain,List<FieldHistorical> fields) {
		ActivityHistorical binder = new ActivityHistorical();
		binder.setId(domain.getId());
		binder.setActivity(ActivityBinder.createBinder(domain.getActivityId(),domain.getActivityTaskDescription(),domain.getActivityTaskAlternativeId()));
		binder.setStartTimeOnSystem(formatToEcaDateAndTime(domain.getDateAndTimeStart()));
		binder.setFinishTimeOnSystem(formatToEcaDateAndTime(domain.getDateAndTimeFinish()));
		binder.setScheduleId(domain.getTaskId());
		
		List<ActivityHistoryItem> activityHistoryItems = new ArrayList<ActivityHistoryItem>();
		
		for (FieldHistorical activityItem : fields) {
			// Fields of type "M" get no history item, and all other fields are converted in list
			// order.
			if("M".equals(activityItem.getFieldType())) continue;
			activityHistoryItems.add(ActivityHistoryItemBinder.createBinder(context,activityItem));			
		}
		
		binder.setActivityHistoryItems(activityHistoryItems);
		binder.setDataSource(toCharacter('0'));
		return binder;
	}
}
