/*
 * Copies values from an activity's answered fields into the current agent's properties.
 * onRetroalimentationFieldsStart loads the current agent. Each updateProperty call then sets one
 * mapped property and flags that something changed. onRetroalimentationFieldsEnd saves the agent
 * once, and only if a property was flagged. getRecordIds reports the agent's central id together
 * with an item id, and like the other hooks it reads currentAgent, so the start hook must run
 * first.
 */
package com.cyvavik.umovandroid.service.retroalimentation;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.AgentService;

import java.util.ArrayList;
import java.util.List;

public class AgentRetroalimentation extends EntityRetroalimentation {

	/**
	 * Loaded by the start hook; updateProperty, the end hook and getRecordIds all use this same
	 * instance.
	 */
	private Agent currentAgent;
	private AgentService agentService;
	
	public AgentRetroalimentation(Context context) {
		super(context);
		
		this.agentService = new AgentService(context);
	}
	
	@Override
	public void onRetroalimentationFieldsStart() {
		currentAgent = agentService.getCurrentAgent();
	}

	@Override
	public void updateProperty(String propertyName, long fromSectionFieldId,	ActivityHistorical activityHistorical, boolean isSendingActivity) {
		// The value is always looked up for the default item id, whatever item is current.
		RetroalimentationPropertyStatus retroalimentationPropertyStatus = getValueToUpdateProperty(activityHistorical, getDefaultItemId(), fromSectionFieldId, isSendingActivity);
		
		if(retroalimentationPropertyStatus.isMustDoPropertyRetroalimentation()){
			// Names "cellphoneStd" and "phoneStd" go to the DDD setters, the "Idd" names to the
			// IDD setters, and "1" to "10" to custom fields 1 to 10. Any other name matches no
			// case and changes nothing.
			switch(propertyName){
				case "alternativeIdentifier":
					currentAgent.setAlternativeIdentifier(retroalimentationPropertyStatus.getValue());
					break;
				case "name":
					currentAgent.setName(retroalimentationPropertyStatus.getValue());
					break;
				case "email":
					currentAgent.setEmail(retroalimentationPropertyStatus.getValue());
					break;
				case "cellphoneIdd":
					currentAgent.setCellphoneIDD(retroalimentationPropertyStatus.getValue());
					break;
				case "cellphoneStd":
					currentAgent.setCellphoneDDD(retroalimentationPropertyStatus.getValue());
					break;
				case "cellphone":
					currentAgent.setCellphone(retroalimentationPropertyStatus.getValue());
					break;
				case "phoneIdd":
					currentAgent.setIdd(retroalimentationPropertyStatus.getValue());
					break;
				case "phoneStd":
					currentAgent.setDdd(retroalimentationPropertyStatus.getValue());
					break;
				case "phone":
					currentAgent.setPhone(retroalimentationPropertyStatus.getValue());
					break;
				case "1":
					currentAgent.setCustomField1(retroalimentationPropertyStatus.getValue());
					break;
				case "2":
					currentAgent.setCustomField2(retroalimentationPropertyStatus.getValue());
					break;
				case "3":
					currentAgent.setCustomField3(retroalimentationPropertyStatus.getValue());
					break;
				case "4":
					currentAgent.setCustomField4(retroalimentationPropertyStatus.getValue());
					break;
				case "5":
					currentAgent.setCustomField5(retroalimentationPropertyStatus.getValue());
					break;
				case "6":
					currentAgent.setCustomField6(retroalimentationPropertyStatus.getValue());
					break;
				case "7":
					currentAgent.setCustomField7(retroalimentationPropertyStatus.getValue());
					break;
				case "8":
					currentAgent.setCustomField8(retroalimentationPropertyStatus.getValue());
					break;
				case "9":
					currentAgent.setCustomField9(retroalimentationPropertyStatus.getValue());
					break;
				case "10":
					currentAgent.setCustomField10(retroalimentationPropertyStatus.getValue());
					break;
			}
			
			// Set after the switch, so it is set even when propertyName matched no case.
			setSomePropertyWasUpdated(true);
		}
	}

	@Override
	public void onRetroalimentationFieldsEnd() {
		// A single write at the end, so many property updates cost one save.
		if(isSomePropertyWasUpdated()){
			agentService.update(currentAgent);
		}
	}

	@Override
	public List<RecordIdAndItemId> getRecordIds(ActivityHistorical activityHistorical) {
		List<RecordIdAndItemId> recordIds = new ArrayList<RecordIdAndItemId>();
		
		RecordIdAndItemId resultRecordAndItemId = new RecordIdAndItemId();
		resultRecordAndItemId.setRecordId(currentAgent.getCentralId());
		
		// At execution moment 2 the record uses the current item's id and its grouping duplicate
		// item id. For any other moment it uses the default item id with no grouping id. For
		// example, with moment 2 and a current item id of 7, the record is (centralId, 7, that
		// item's grouping id).
		if(getRetroalimentation().getExecutionMoment() == 2){
			resultRecordAndItemId.setItemId(getCurrentItem().getId());
			resultRecordAndItemId.setGroupingDuplicateItemId(getCurrentItem().getGroupingDuplicateItemId());
		} else {
			resultRecordAndItemId.setItemId(getDefaultItemId());
		}
		
		recordIds.add(resultRecordAndItemId);

		return recordIds;
	}
}
