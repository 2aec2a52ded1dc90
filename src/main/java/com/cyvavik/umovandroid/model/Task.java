/*
 * Holds one task record with its scheduling fields, location data, ten free-form custom fields and
 * search columns, and also acts as a Listable item with a fixed icon. Almost every member is a
 * plain accessor, so the object only carries data. The behaviour is in compareTo, which sorts
 * tasks by the ordination string under Brazilian Portuguese collation, and in a few derived checks
 * on the id and the accelerated-activity id. Most string fields start as empty strings, but the
 * location texts, grouping field, icon URL and corporate name start as null.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.twi.R;

import java.text.Collator;
import java.util.Locale;

public class Task
	extends BaseEntity
	implements Listable, Cloneable, Comparable<Task> {

	private String description;
	private long locationId;
	private String dateAndTime;
	private String observation;
	/**
	 * Stored as given with no range check; it defaults to 0.
	 */
	private int priority;
	/**
	 * Kept apart from locationId: setLocation does not change locationId and setLocationId does
	 * not change this object, so the two can disagree unless the caller sets both.
	 */
	private Location location;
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
	 * A string sort key, so ordering is textual and not numeric; compareTo reads only this field.
	 */
	private String ordination;
	private boolean hasBeginExecutionHistorical;
	private boolean recreateTaskAfterFinish;
	private boolean usingInternalId;
	/**
	 * A value above 0 means the task has an accelerated activity; 0, the default, means it has
	 * none.
	 */
	private long acceleratedActivityTaskId;
	private boolean allActivitiesConfiguredToKeepOnMobile;
	private String locationDescription;
	private String locationAddress;
	private String locationAlternativeId;
	private boolean onlyHeader;
	private String urlIconDownload;
	/**
	 * The tolerance minutes are kept as text, so a caller must parse them before any arithmetic;
	 * both start as empty strings.
	 */
	private String minutesOfToleranceBeforeDateTime;
	private String minutesOfToleranceAfterDateTime;
	private boolean validateDateTime;
	private long activityTypeId;
	private boolean hasMandatoryActivity;
	private String groupingField;
	/**
	 * The searchable columns hold text prepared for lookups and are filled only through their
	 * setters; the constructor sets each one to an empty string.
	 */
	private String searchableColumnWithoutAccentsAndCedilla;
	private String startDateAndTime;
	private String searchableLocationAlternativeIdColumn;
	private String searchableLocationDescriptionColumn;
	private String searchableLocationAddressColumn;
	private String searchableObservationColumn;
	private String expectedEndingDateAndTime;
	private long taskTypeId;
	private String alternativeId;
	private String locationCorporateName;

	/**
	 * Sets the string fields to empty strings so most getters don't return null on a fresh task.
	 * locationDescription, locationAddress, locationAlternativeId, groupingField, urlIconDownload
	 * and locationCorporateName are not set here and stay null.
	 */
	public Task() {
		super();
		this.description = "";
		this.ordination = "";
		this.dateAndTime = "";
		this.observation = "";
		this.customField1 = "";
		this.customField2 = "";
		this.customField3 = "";
		this.customField4 = "";
		this.customField5 = "";
		this.customField6 = "";
		this.customField7 = "";
		this.customField8 = "";
		this.customField9 = "";
		this.customField10 = "";
		this.minutesOfToleranceBeforeDateTime = "";
		this.minutesOfToleranceAfterDateTime = "";
		this.searchableColumnWithoutAccentsAndCedilla = "";
		this.startDateAndTime = "";
		this.searchableLocationAlternativeIdColumn = "";
		this.searchableLocationDescriptionColumn = "";
		this.searchableLocationAddressColumn = "";
		this.searchableObservationColumn = "";
		this.expectedEndingDateAndTime = "";
		this.alternativeId = "";
	}

	@Override
	public Task clone() throws CloneNotSupportedException {
		return (Task) super.clone();
	}

	public String getUrlIconDownload() {
		return urlIconDownload;
	}

	public void setUrlIconDownload(String urlIconDownload) {
		this.urlIconDownload = urlIconDownload;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public long getLocationId() {
		return locationId;
	}

	public void setDateAndTime(String dateAndTime) {
		this.dateAndTime = dateAndTime;
	}

	public String getDateAndTime() {
		return dateAndTime;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public String getObservation() {
		return observation;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public void setCustomField1(String customField1) {
		this.customField1 = customField1;
	}

	public String getCustomField1() {
		return customField1;
	}

	public void setCustomField2(String customField2) {
		this.customField2 = customField2;
	}

	public String getCustomField2() {
		return customField2;
	}

	public void setCustomField3(String customField3) {
		this.customField3 = customField3;
	}

	public String getCustomField3() {
		return customField3;
	}

	public void setCustomField4(String customField4) {
		this.customField4 = customField4;
	}

	public String getCustomField4() {
		return customField4;
	}

	public void setCustomField5(String customField5) {
		this.customField5 = customField5;
	}

	public String getCustomField5() {
		return customField5;
	}

	public void setCustomField6(String customField6) {
		this.customField6 = customField6;
	}

	public String getCustomField6() {
		return customField6;
	}

	public void setCustomField7(String customField7) {
		this.customField7 = customField7;
	}

	public String getCustomField7() {
		return customField7;
	}

	public void setCustomField8(String customField8) {
		this.customField8 = customField8;
	}

	public String getCustomField8() {
		return customField8;
	}

	public void setCustomField9(String customField9) {
		this.customField9 = customField9;
	}

	public String getCustomField9() {
		return customField9;
	}

	public void setCustomField10(String customField10) {
		this.customField10 = customField10;
	}

	public String getCustomField10() {
		return customField10;
	}

	public void setOrdination(String ordination) {
		this.ordination = ordination;
	}

	public String getOrdination() {
		return ordination;
	}

	@Override
	public String toString() {
		return getDescription();
	}

	/**
	 * Compares only ordination, so two tasks with equal ordination strings compare as 0 even when
	 * every other field differs. A sorted set would keep just one of them.
	 */
	public int compareTo(Task another) {
		// A new pt-BR Collator is fetched on each call, so letters with and without accents are
		// ordered by Portuguese rules. The comparison is still textual: an ordination of "10"
		// sorts before "9" because the first characters '1' and '9' decide it.
		Collator collator = Collator.getInstance(new Locale("pt", "BR"));
		return collator.compare(this.getOrdination(), another.getOrdination());
	}

	public void setHasBeginExecutionHistorical(boolean hasBeginExecutionHistorical) {
		this.hasBeginExecutionHistorical = hasBeginExecutionHistorical;
	}

	public boolean hasBeginExecutionHistorical() {
		return hasBeginExecutionHistorical;
	}

	public void setRecreateTaskAfterFinish(boolean recreateTaskAfterFinish) {
		this.recreateTaskAfterFinish = recreateTaskAfterFinish;
	}

	public boolean mustRecreateTaskAfterFinish() {
		return recreateTaskAfterFinish;
	}

	public void setUsingInternalId(boolean usingInternalId) {
		this.usingInternalId = usingInternalId;
	}

	public boolean isUsingInternalId() {
		return usingInternalId;
	}

	public void setAcceleratedActivityTaskId(long acceleratedActivityTaskId) {
		this.acceleratedActivityTaskId = acceleratedActivityTaskId;
	}

	public long getAcceleratedActivityTaskId() {
		return acceleratedActivityTaskId;
	}

	/**
	 * For example, an id of 57 gives true, while the default 0 or any negative value gives false.
	 */
	public boolean hasAcceleratedActivity() {
		return getAcceleratedActivityTaskId() > 0;
	}

	public boolean isAllActivitiesConfiguredToKeepOnMobile() {
		return allActivitiesConfiguredToKeepOnMobile;
	}

	public void setAllActivitiesConfiguredToKeepOnMobile(boolean allActivitiesConfiguredToKeepOnMobile) {
		this.allActivitiesConfiguredToKeepOnMobile = allActivitiesConfiguredToKeepOnMobile;
	}

	public String getLocationDescription() {
		return locationDescription;
	}

	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
	}

	public String getLocationAddress() {
		return locationAddress;
	}

	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}

	public String getLocationAlternativeId() {
		return locationAlternativeId;
	}

	public void setLocationAlternativeId(String locationAlternativeId) {
		this.locationAlternativeId = locationAlternativeId;
	}

	public boolean isOnlyHeader() {
		return onlyHeader;
	}

	public void setOnlyHeader(boolean onlyHeader) {
		this.onlyHeader = onlyHeader;
	}

	@Override
	public int getDrawableResourceId() {
		// Every task shows the same bundled drawable, whatever its data.
		return R.drawable.icon_task;
	}

	@Override
	public String getUrlIconDownloadForAlertDialogList() {
		return getUrlIconDownload();
	}

	@Override
	public boolean mustLoadIconByRecordOnAlertDialogList() {
		return true;
	}

	@Override
	public boolean mustReturnIconThroughGetDrawableResourceId() {
		return true;
	}

	public String getMinutesOfToleranceBeforeDateTime() {
		return minutesOfToleranceBeforeDateTime;
	}

	public void setMinutesOfToleranceBeforeDateTime(String minutesOfToleranceBeforeDateTime) {
		this.minutesOfToleranceBeforeDateTime = minutesOfToleranceBeforeDateTime;
	}

	public String getMinutesOfToleranceAfterDateTime() {
		return minutesOfToleranceAfterDateTime;
	}

	public void setMinutesOfToleranceAfterDateTime(String minutesOfToleranceAfterDateTime) {
		this.minutesOfToleranceAfterDateTime = minutesOfToleranceAfterDateTime;
	}

	/**
	 * Uses a get prefix although the value is a boolean; it defaults to false.
	 */
	public boolean getValidateDateTime() {
		return validateDateTime;
	}

	public void setValidateDateTime(boolean validateDateTime) {
		this.validateDateTime = validateDateTime;
	}

	public long getActivityTypeId() {
		return activityTypeId;
	}

	public void setActivityTypeId(long activityTypeId) {
		this.activityTypeId = activityTypeId;
	}

	public boolean isHasMandatoryActivity() {
		return hasMandatoryActivity;
	}

	public void setHasMandatoryActivity(boolean hasMandatoryActivity) {
		this.hasMandatoryActivity = hasMandatoryActivity;
	}

	public String getGroupingField() {
		return groupingField;
	}

	public void setGroupingField(String groupingField) {
		this.groupingField = groupingField;
	}

	public String getSearchableColumnWithoutAccentsAndCedilla() {
		return searchableColumnWithoutAccentsAndCedilla;
	}

	public void setSearchableColumnWithoutAccentsAndCedilla(String searchableColumnWithoutAccentsAndCedilla) {
		this.searchableColumnWithoutAccentsAndCedilla = searchableColumnWithoutAccentsAndCedilla;
	}

	public String getStartDateAndTime() {
		return startDateAndTime;
	}

	public void setStartDateAndTime(String startDateAndTime) {
		this.startDateAndTime = startDateAndTime;
	}

	public String getSearchableLocationAlternativeIdColumn() {
		return searchableLocationAlternativeIdColumn;
	}

	public void setSearchableLocationAlternativeIdColumn(String searchableLocationAlternativeIdColumn) {
		this.searchableLocationAlternativeIdColumn = searchableLocationAlternativeIdColumn;
	}

	public String getSearchableLocationDescriptionColumn() {
		return searchableLocationDescriptionColumn;
	}

	public void setSearchableLocationDescriptionColumn(String searchableLocationDescriptionColumn) {
		this.searchableLocationDescriptionColumn = searchableLocationDescriptionColumn;
	}

	public String getSearchableLocationAddressColumn() {
		return searchableLocationAddressColumn;
	}

	public void setSearchableLocationAddressColumn(String searchableLocationAddressColumn) {
		this.searchableLocationAddressColumn = searchableLocationAddressColumn;
	}

	public String getSearchableObservationColumn() {
		return searchableObservationColumn;
	}

	public void setSearchableObservationColumn(String searchableObservationColumn) {
		this.searchableObservationColumn = searchableObservationColumn;
	}

	public String getExpectedEndingDateAndTime() {
		return expectedEndingDateAndTime;
	}

	public void setExpectedEndingDateAndTime(String expectedEndingDateAndTime) {
		this.expectedEndingDateAndTime = expectedEndingDateAndTime;
	}

	/**
	 * A task whose id is still 0, the value a new long field takes, counts as fake; any other id,
	 * including a negative one, does not.
	 */
	public boolean isFake() {
		return this.getId() == 0;
	}

	public long getTaskTypeId() {
		return taskTypeId;
	}

	public void setTaskTypeId(long taskTypeId) {
		this.taskTypeId = taskTypeId;
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public String getLocationCorporateName() {
		return locationCorporateName;
	}

	public void setLocationCorporateName(String locationCorporateName) {
		this.locationCorporateName = locationCorporateName;
	}

}
