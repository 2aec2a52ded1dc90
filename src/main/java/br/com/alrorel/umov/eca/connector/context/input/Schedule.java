/*
 * Holds the task data for a connector's input context in boxed fields that may each be null.
 * Setters exist only for id, priority, observation, active, customField1 to customField9,
 * recreateTaskOnPda, agent and serviceLocal; the rest are read-only from here. The schedule keeps
 * its own Agent and ServiceLocal references, which nothing in this class ties to those set
 * directly on an InputContext.
 */
package br.com.alrorel.umov.eca.connector.context.input;

import java.util.List;

/**
 * The schedule (when) of an input context, i.e. the task being executed. Dates are text in
 * yyyy-mm-dd form and hours in hh:mm, checked by ScheduleXmlSerializer.
 */
public class Schedule {

	private Long id;
	/**
	 * situation is a ScheduleSituation object with getters only, so its id and description cannot
	 * be changed through this class.
	 */
	private ScheduleSituation situation;
	/**
	 * origin, exportSituation and activitiesOrigin are single-character codes; their values are
	 * not defined here.
	 */
	private Character origin;
	/**
	 * hour and date are plain text; since they are Strings, this class accepts any text, well
	 * formed or not.
	 */
	private String hour;
	private String date;
	/**
	 * priority is a Long, so a null priority is possible and must be checked before unboxing to
	 * long.
	 */
	private Long priority;
	private String executionDate;
	private String executionHour;
	private String alternativeIdentifier;
	private Character exportSituation;
	private String observation;
	private Boolean active;
	private Character activitiesOrigin;
	/**
	 * Ten custom text slots, numbered by name rather than held in an array, so code reading all of
	 * them must name each getter.
	 */
	private String customField1;
	private String customField2;
	private String customField3;
	private String customField4;
	private String customField5;
	private String customField6;
	private String customField7;
	private String customField8;
	private String customField9;
	private String customField10;
	/**
	 * Forecast end, actual start and actual end are each split into a date string and a time
	 * string, read in pairs.
	 */
	private String executionForecastEndDate;
	private String executionForecastEndTime;
	/**
	 * Six Integer tolerances, each nullable; arithmetic on a null one throws a
	 * NullPointerException on unboxing.
	 */
	private Integer toleranceBeforeStart;
	private Integer toleranceAfterStart;
	private Integer toleranceBeforeEnd;
	private Integer toleranceAfterEnd;
	private Integer toleranceBlockBefore;
	private Integer toleranceBlockAfter;
	private String executionStartDate;
	private String executionStartTime;
	private String executionEndDate;
	private String executionEndTime;
	/**
	 * recreateTaskOnPda is a Boolean, so null stands apart from false.
	 */
	private Boolean recreateTaskOnPda;
	private Agent agent;
	private ServiceLocal serviceLocal;
	/**
	 * activities and customFields have getters only and are returned as stored, so a caller
	 * changing the list changes the schedule's own.
	 */
	private List<Activity> activities;
	private List<CustomField> customFields;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ScheduleSituation getSituation() {
		return situation;
	}

	public Character getOrigin() {
		return origin;
	}

	public String getHour() {
		return hour;
	}

	public String getDate() {
		return date;
	}

	public Long getPriority() {
		return priority;
	}

	/**
	 * Stores the given priority, null included.
	 */
	public void setPriority(Long priority) {
		this.priority = priority;
	}

	public String getExecutionDate() {
		return executionDate;
	}

	public String getExecutionHour() {
		return executionHour;
	}

	public String getAlternativeIdentifier() {
		return alternativeIdentifier;
	}

	public Character getExportSituation() {
		return exportSituation;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Character getActivitiesOrigin() {
		return activitiesOrigin;
	}

	public String getCustomField1() {
		return customField1;
	}

	public void setCustomField1(String customField1) {
		this.customField1 = customField1;
	}

	public String getCustomField2() {
		return customField2;
	}

	public void setCustomField2(String customField2) {
		this.customField2 = customField2;
	}

	public String getCustomField3() {
		return customField3;
	}

	public void setCustomField3(String customField3) {
		this.customField3 = customField3;
	}

	public String getCustomField4() {
		return customField4;
	}

	public void setCustomField4(String customField4) {
		this.customField4 = customField4;
	}

	public String getCustomField5() {
		return customField5;
	}

	public void setCustomField5(String customField5) {
		this.customField5 = customField5;
	}

	public String getCustomField6() {
		return customField6;
	}

	public void setCustomField6(String customField6) {
		this.customField6 = customField6;
	}

	public String getCustomField7() {
		return customField7;
	}

	public void setCustomField7(String customField7) {
		this.customField7 = customField7;
	}

	public String getCustomField8() {
		return customField8;
	}

	public void setCustomField8(String customField8) {
		this.customField8 = customField8;
	}

	public String getCustomField9() {
		return customField9;
	}

	public void setCustomField9(String customField9) {
		this.customField9 = customField9;
	}

	public String getCustomField10() {
		return customField10;
	}

	public String getExecutionForecastEndDate() {
		return executionForecastEndDate;
	}

	public String getExecutionForecastEndTime() {
		return executionForecastEndTime;
	}

	public Integer getToleranceBeforeStart() {
		return toleranceBeforeStart;
	}

	public Integer getToleranceAfterStart() {
		return toleranceAfterStart;
	}

	public Integer getToleranceBeforeEnd() {
		return toleranceBeforeEnd;
	}

	public Integer getToleranceAfterEnd() {
		return toleranceAfterEnd;
	}

	public Integer getToleranceBlockBefore() {
		return toleranceBlockBefore;
	}

	public Integer getToleranceBlockAfter() {
		return toleranceBlockAfter;
	}

	public String getExecutionStartDate() {
		return executionStartDate;
	}

	public String getExecutionStartTime() {
		return executionStartTime;
	}

	public String getExecutionEndDate() {
		return executionEndDate;
	}

	public String getExecutionEndTime() {
		return executionEndTime;
	}

	public Boolean getRecreateTaskOnPda() {
		return recreateTaskOnPda;
	}

	public void setRecreateTaskOnPda(Boolean recreateTaskOnPda) {
		this.recreateTaskOnPda = recreateTaskOnPda;
	}

	public Agent getAgent() {
		return agent;
	}

	/**
	 * setAgent replaces the reference; the Agent object is shared, not copied, so later changes to
	 * it show through getAgent.
	 */
	public void setAgent(Agent agent) {
		this.agent = agent;
	}

	public ServiceLocal getServiceLocal() {
		return serviceLocal;
	}

	public void setServiceLocal(ServiceLocal serviceLocal) {
		this.serviceLocal = serviceLocal;
	}

	public List<Activity> getActivities() {
		return activities;
	}

	public List<CustomField> getCustomFields() {
		return customFields;
	}

}
