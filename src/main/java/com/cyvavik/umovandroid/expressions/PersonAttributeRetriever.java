/*
 * Resolves an expression field name to an attribute of the agent currently logged in, as returned
 * by AgentService. Numbered fields "1" to "10" read the agent's custom fields. Named fields map to
 * profile, contact and situation getters, with labels from LanguageService or Android string
 * resources. Any other name is passed to the custom-field value service, keyed by the agent's
 * central id.
 */
package com.cyvavik.umovandroid.expressions;

import android.content.Context;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.type.LoginType;

public class PersonAttributeRetriever extends DefaultEntitiesAttributeRetriever {
	
	public PersonAttributeRetriever(Context context, TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
	}


	/**
	 * Field "11" returns the app version and "idiom" the locale from system parameters.
	 * "lastSituation" returns the string "1" when the agent is active to work and "0" otherwise.
	 */
	public ExpressionValue getPersonFieldValue(String fieldName) {
		ExpressionValue attribute;
		// Fetched on every call, so a change of current agent is seen immediately.
		Agent agent = new AgentService(getContext()).getCurrentAgent();
		// Built for every name but used only by the numbered custom fields; the other branches
		// choose their own label.
		String label = LanguageService.getValue(getContext(), "person.customField" + fieldName);		
		
		if (fieldName.equals("1"))
			attribute = new ExpressionValue(label, agent.getCustomField1());		
		else if (fieldName.equals("2"))
			attribute = new ExpressionValue(label, agent.getCustomField2());
		else if (fieldName.equals("3"))
			attribute = new ExpressionValue(label, agent.getCustomField3());
		else if (fieldName.equals("4"))
			attribute = new ExpressionValue(label, agent.getCustomField4());
		else if (fieldName.equals("5"))
			attribute = new ExpressionValue(label, agent.getCustomField5());
		else if (fieldName.equals("6"))
			attribute = new ExpressionValue(label, agent.getCustomField6());
		else if (fieldName.equals("7"))
			attribute = new ExpressionValue(label, agent.getCustomField7());
		else if (fieldName.equals("8"))
			attribute = new ExpressionValue(label, agent.getCustomField8());
		else if (fieldName.equals("9"))
			attribute = new ExpressionValue(label, agent.getCustomField9());
		else if (fieldName.equals("10"))
			attribute = new ExpressionValue(label, agent.getCustomField10());		
		else if (fieldName.equals("11"))
			attribute = new ExpressionValue(LanguageService.getValue(getContext(), "general.appVersion"), agent.getAppVersion());
		else if (fieldName.equals("email"))
			attribute = new ExpressionValue(LanguageService.getValue(getContext(), "agent.email"), agent.getEmail());
		else if (fieldName.equals("name")) {
			// Visitors get an empty name under the normal label, so expressions never see a
			// visitor's stored name.
			if (agent.getLoginType() == LoginType.VISITOR)
				attribute = new ExpressionValue(LanguageService.getValue(getContext(), "agent.name"), "");
			else 
				attribute = new ExpressionValue(LanguageService.getValue(getContext(), "agent.name"), agent.getName());
		}
		else if (fieldName.equals("idiom"))
			attribute = new ExpressionValue(LanguageService.getValue(getContext(), "agent.idiom"), getSystemParameters().getLocale());
		else if (fieldName.equals("alternativeIdentifier"))
			attribute = new ExpressionValue(LanguageService.getValue(getContext(), "agent.alternativeIdentifier"), agent.getAlternativeIdentifier());
		else if (fieldName.equals("cellphoneIdd"))
			attribute = new ExpressionValue(getContext().getResources().getString(R.string.cellphoneIdd), agent.getCellphoneIDD());
		else if (fieldName.equals("cellphoneStd"))
			attribute = new ExpressionValue(getContext().getResources().getString(R.string.cellphoneDdd), agent.getCellphoneDDD());
		else if (fieldName.equals("cellphone"))
			attribute = new ExpressionValue(getContext().getResources().getString(R.string.cellphone), agent.getCellphone());
		else if (fieldName.equals("phoneIdd"))
			attribute = new ExpressionValue(getContext().getResources().getString(R.string.phoneIdd), agent.getIdd());
		else if (fieldName.equals("phoneStd"))
			attribute = new ExpressionValue(getContext().getResources().getString(R.string.phoneDdd), agent.getDdd());
		else if (fieldName.equals("phone"))
			attribute = new ExpressionValue(getContext().getResources().getString(R.string.phone), agent.getPhone());
		else if (fieldName.equals("lastSituation"))
			attribute = new ExpressionValue(getContext().getResources().getString(R.string.lastSituation), agent.isActiveToWork()? "1":"0");
		else if (fieldName.equals("lastDateSituation"))
			attribute = new ExpressionValue(getContext().getResources().getString(R.string.lastDateSituation), agent.getLastDateSituation());
		else if (fieldName.equals("lastHourSituation"))
			attribute = new ExpressionValue(getContext().getResources().getString(R.string.lastHourSituation), agent.getLastHourSituation());
		else if (fieldName.equals("geoCoordinate"))
			attribute = new ExpressionValue(getContext().getResources().getString(R.string.agentGeocoordinates), agent.getAddressGeocoordinate());
		else {
			// Any other name, including numbers above 11, is resolved as a custom field of this
			// agent.
			attribute = getCustomFieldValueService().retrieveExpressionValue(agent.getCentralId(), fieldName, null, getTaskExecutionManager(), false, false);
		} 
		return attribute;
	}


	/**
	 * Reports PERSON as the custom-field entity type for this retriever.
	 */
	@Override
	public CustomFieldEntityType getCustomFieldEntityType() {
		return CustomFieldEntityType.PERSON;
	}

}
