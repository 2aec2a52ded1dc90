/*
 * Validates the context's schedule and writes it as a "schedule" XML element. The constructor
 * calls validateConnector and checks every hour and date field before caching the schedule, so the
 * format checks run at construction. createScheduleTag appends the scalar fields, situation,
 * agent, service local, activity list and custom fields as children in call order and attaches the
 * element to the given parent. Null sub-objects and null or empty activity lists are skipped
 * instead of being written as empty elements.
 */
package br.com.alrorel.umov.eca.serializer;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.context.input.Activity;
import br.com.alrorel.umov.eca.connector.context.input.Agent;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.connector.context.input.Schedule;
import br.com.alrorel.umov.eca.connector.context.input.ScheduleSituation;
import br.com.alrorel.umov.eca.connector.context.input.ServiceLocal;
import br.com.alrorel.umov.eca.exception.EcaException;

import java.util.List;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

public class ScheduleXmlSerializer extends XmlSerializer {

	/**
	 * Cached after validation and used only as the null check in createScheduleTag.
	 */
	private Schedule schedule;

	public ScheduleXmlSerializer(Document xml, Connector connector, InputContext context, EcaException exception) {
		super(xml, connector, context, exception);
		validateConnector();
		validateScheduleTag(getSchedule());
		this.schedule = getSchedule();
	}

	/**
	 * The null test reads the cached field, but every value below is fetched again through
	 * context.getSchedule(), so both must refer to the same schedule for the output to match what
	 * was validated. scheduleSituation sits right after id, while agent, serviceLocal, activities
	 * and the inherited appendCustomFields output close the element.
	 */
	public void createScheduleTag(Element xmlSource) {
		if(schedule != null){
			Element xmlSchedule = createElement("schedule", "child");
			appendValueElement(xmlSchedule, "id", context.getSchedule().getId());
			setScheduleSituation(xmlSchedule, context.getSchedule().getSituation());
			appendValueElement(xmlSchedule, "origin", context.getSchedule().getOrigin());
			appendValueElement(xmlSchedule, "hour", context.getSchedule().getHour());
			appendValueElement(xmlSchedule, "date", context.getSchedule().getDate());
			appendValueElement(xmlSchedule, "priority", context.getSchedule().getPriority());
			appendValueElement(xmlSchedule, "executionDate", context.getSchedule().getExecutionDate());
			appendValueElement(xmlSchedule, "executionHour", context.getSchedule().getExecutionHour());
			appendValueElement(xmlSchedule, "alternativeIdentifier", context.getSchedule().getAlternativeIdentifier());
			appendValueElement(xmlSchedule, "exportSituation", context.getSchedule().getExportSituation());
			appendValueElement(xmlSchedule, "observation", context.getSchedule().getObservation());
			appendValueElement(xmlSchedule, "active", context.getSchedule().getActive());
			appendValueElement(xmlSchedule, "activitiesOrigin", context.getSchedule().getActivitiesOrigin());
			appendValueElement(xmlSchedule, "customField1", context.getSchedule().getCustomField1());
			appendValueElement(xmlSchedule, "customField2", context.getSchedule().getCustomField2());
			appendValueElement(xmlSchedule, "customField3", context.getSchedule().getCustomField3());
			appendValueElement(xmlSchedule, "customField4", context.getSchedule().getCustomField4());
			appendValueElement(xmlSchedule, "customField5", context.getSchedule().getCustomField5());
			appendValueElement(xmlSchedule, "customField6", context.getSchedule().getCustomField6());
			appendValueElement(xmlSchedule, "customField7", context.getSchedule().getCustomField7());
			appendValueElement(xmlSchedule, "customField8", context.getSchedule().getCustomField8());
			appendValueElement(xmlSchedule, "customField9", context.getSchedule().getCustomField9());
			appendValueElement(xmlSchedule, "customField10", context.getSchedule().getCustomField10());
			appendValueElement(xmlSchedule, "executionForecastEndDate", context.getSchedule().getExecutionForecastEndDate());
			appendValueElement(xmlSchedule, "executionForecastEndTime", context.getSchedule().getExecutionForecastEndTime());
			appendValueElement(xmlSchedule, "toleranceBeforeStart", context.getSchedule().getToleranceBeforeStart());
			appendValueElement(xmlSchedule, "toleranceAfterStart", context.getSchedule().getToleranceAfterStart());
			appendValueElement(xmlSchedule, "toleranceBeforeEnd", context.getSchedule().getToleranceBeforeEnd());
			appendValueElement(xmlSchedule, "toleranceAfterEnd", context.getSchedule().getToleranceAfterEnd());
			appendValueElement(xmlSchedule, "toleranceBlockBefore", context.getSchedule().getToleranceBlockBefore());
			appendValueElement(xmlSchedule, "toleranceBlockAfter", context.getSchedule().getToleranceBlockAfter());
			appendValueElement(xmlSchedule, "executionStartDate", context.getSchedule().getExecutionStartDate());
			appendValueElement(xmlSchedule, "executionStartTime", context.getSchedule().getExecutionStartTime());
			appendValueElement(xmlSchedule, "executionEndDate", context.getSchedule().getExecutionEndDate());
			appendValueElement(xmlSchedule, "executionEndTime", context.getSchedule().getExecutionEndTime());
			appendValueElement(xmlSchedule, "recreateTaskOnPda", context.getSchedule().getRecreateTaskOnPda());
			setAgent(xmlSchedule, context.getSchedule().getAgent());
			setServiceLocal(xmlSchedule, context.getSchedule().getServiceLocal());
			setActivities(xmlSchedule, context.getSchedule().getActivities());
			appendCustomFields(xmlSchedule, context.getSchedule().getCustomFields());
			appendChild(xmlSource, xmlSchedule);
		}
	}

	/**
	 * Four hour fields must match 24-hour hh:mm, so "09:30" passes but "9:30" and "24:00" do not.
	 * Four date fields must match yyyy-mm-dd, which counts digits and hyphens only, so month and
	 * day ranges are not enforced. A null schedule skips every check. Each call passes the field
	 * path and a readable format along with the value.
	 */
	private void validateScheduleTag(Schedule schedule) {
		if(schedule != null) {
			validatePattern("^([0-1]\\d|2[0-3]):([0-5]\\d)$", schedule.getHour(), "schedule.hour", "hh:mm 24H");
			validatePattern("^([0-1]\\d|2[0-3]):([0-5]\\d)$", schedule.getExecutionHour(), "schedule.executionHour", "hh:mm 24H");
			validatePattern("^([0-1]\\d|2[0-3]):([0-5]\\d)$", schedule.getExecutionStartTime(), "schedule.executionStartTime", "hh:mm " +
					"24H");
			validatePattern("^([0-1]\\d|2[0-3]):([0-5]\\d)$", schedule.getExecutionEndTime(), "schedule.executionEndTime", "hh:mm 24H");
			validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2}$", schedule.getDate(), "schedule.date", "yyyy-mm-dd");
			validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2}$", schedule.getExecutionDate(), "schedule.executionDate", "yyyy-mm-dd");
			validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2}$", schedule.getExecutionStartDate(), "schedule.executionStartDate", "yyyy" +
					"-mm-dd");
			validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2}$", schedule.getExecutionEndDate(), "schedule.executionEndDate", "yyyy-mm-dd");
		}
	}



	/**
	 * Only id and description are written; a null situation adds no element.
	 */
	private void setScheduleSituation(Element xmlSchedule, ScheduleSituation scheduleSituation) {
		if(scheduleSituation != null){
			Element xmlScheduleSituation = createElement("scheduleSituation", "child");
			appendValueElement(xmlScheduleSituation, "id", scheduleSituation.getId());
			appendValueElement(xmlScheduleSituation, "description", scheduleSituation.getDescription());
			appendChild(xmlSchedule, xmlScheduleSituation);
		}
	}

	/**
	 * The agent carries name where the other nested objects carry description, alongside id and
	 * alternativeIdentifier.
	 */
	private void setAgent(Element xmlSchedule, Agent agent) {
		if(agent != null){
			Element xmlAgent = createElement("agent", "child");
			appendValueElement(xmlAgent, "id", agent.getId());
			appendValueElement(xmlAgent, "name", agent.getName());
			appendValueElement(xmlAgent, "alternativeIdentifier", agent.getAlternativeIdentifier());
			appendChild(xmlSchedule, xmlAgent);
		}
	}

	/**
	 * Written with id, description and alternativeIdentifier, the same three children used for
	 * section and item in the historicals output.
	 */
	private void setServiceLocal(Element xmlSchedule, ServiceLocal serviceLocal) {
		if(serviceLocal != null){
			Element xmlServiceLocal = createElement("serviceLocal", "child");
			appendValueElement(xmlServiceLocal, "id", serviceLocal.getId());
			appendValueElement(xmlServiceLocal, "description", serviceLocal.getDescription());
			appendValueElement(xmlServiceLocal, "alternativeIdentifier", serviceLocal.getAlternativeIdentifier());
			appendChild(xmlSchedule, xmlServiceLocal);
		}
	}

	/**
	 * One "activity" per entry, in list order, under an "activities" wrapper. A null or empty list
	 * writes no wrapper. Each activity gets the same three children as the activity inside a
	 * historical.
	 */
	private void setActivities(Element xmlSchedule, List<Activity> activities) {
		if(activities != null && activities.size() > 0) {
			Element xmlActivities = createElement("activities", "child");
			for(int i=0;i < activities.size(); i++) {
				Activity activity = activities.get(i);
				Element xmlActivity = createElement("activity", "child");
				appendValueElement(xmlActivity, "id", activity.getId());
				appendValueElement(xmlActivity, "description", activity.getDescription());
				appendValueElement(xmlActivity, "alternativeIdentifier", activity.getAlternativeIdentifier());
				this.appendChild(xmlActivities, xmlActivity);
			}
			this.appendChild(xmlSchedule, xmlActivities);
		}
	}
}
