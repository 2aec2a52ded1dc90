/*
 * Holds one historical record of an activity as a plain bean: identifiers, a data source code, the
 * activity, start and finish times, the history items and a schedule id. Each is read and written
 * through a getter and setter with no checks.
 */
package br.com.alrorel.umov.eca.connector.context.input;

import java.util.List;

public class ActivityHistorical {

	private Long id;

	private Character dataSource;

	private Activity activity;

	/**
	 * Times are kept as text exactly as set, and nothing here parses or validates their format.
	 */
	private String startTimeOnSystem;

	private String finishTimeOnSystem;

	private List<ActivityHistoryItem> activityHistoryItems;

	private Long scheduleId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Character getDataSource() {
		return dataSource;
	}

	public void setDataSource(Character dataSource) {
		this.dataSource = dataSource;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public String getStartTimeOnSystem() {
		return startTimeOnSystem;
	}

	public void setStartTimeOnSystem(String startTimeOnSystem) {
		this.startTimeOnSystem = startTimeOnSystem;
	}

	public String getFinishTimeOnSystem() {
		return finishTimeOnSystem;
	}

	public void setFinishTimeOnSystem(String finishTimeOnSystem) {
		this.finishTimeOnSystem = finishTimeOnSystem;
	}

	public List<ActivityHistoryItem> getActivityHistoryItems() {
		return activityHistoryItems;
	}

	/**
	 * Stores the given list reference itself, so later changes to that list show through the
	 * getter.
	 */
	public void setActivityHistoryItems(
			List<ActivityHistoryItem> activityHistoryItems) {
		this.activityHistoryItems = activityHistoryItems;
	}

	public Long getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(Long scheduleId) {
		this.scheduleId = scheduleId;
	}

}
