/*
 * Holds the settings of one activity type as plain mutable state: display texts, an icon URL, an
 * ordering number, a set of boolean switches and four enum-typed view settings. Callers read and
 * write all of it through accessors. The only derived query checks whether the structural function
 * is one particular constant. Instances can be written with Java serialization and copied with
 * clone.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.type.ActivityTypeStructuralFunctionsType;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;

import java.io.Serializable;

public class ActivityType extends BaseEntity implements Serializable, Cloneable {

    /**
     * Java serialization rejects a stream whose stored serialVersionUID differs from this value,
     * throwing InvalidClassException, so change it only when previously serialized forms should be
     * refused.
     */
    private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty string rather than null, so getDescription returns "" until it is set.
	 * setDescription still accepts null.
	 */
	private String description = "";
	private boolean showTaskList;
	private String urlIconDownload;
	/**
	 * The four exhibition fields are independent strings with no default, so each stays null until
	 * its own setter runs.
	 */
	private String taskExhibitionField1;
	private String taskExhibitionField2;
	private String taskExhibitionField3;
	private String taskExhibitionField4;
	private boolean showHeaderDataLocationAndTask;
	/**
	 * A plain int that is 0 when never set. Nothing here enforces a range or uniqueness across
	 * activity types.
	 */
	private int exhibitionOrder;
	private boolean tasksCanBeScripted;
	private boolean showCountTasksByActivityType;
	private boolean hasTasks;
	private boolean calculateTraveledDistance;
	private boolean showMapOptionInTask;
	private boolean showAnaliticalQueryOptionInTask;

	/**
	 * This field and the three enum-typed fields below start at named constants. A getter on a new
	 * instance therefore returns a constant rather than null, although the setters still accept
	 * null.
	 */
	private ViewTaskOnListOrGridType viewTypeTaskOnListOrGrid = ViewTaskOnListOrGridType
			.LIST_LAYOUT_WITH_TEXT_AND_SMALL_IMAGE;

	private ActivityTypeStructuralFunctionsType structuralFunction = ActivityTypeStructuralFunctionsType
			.WITHOUT_STRUCTURAL_FUNCTION;

	private TaskViewType taskViewType = TaskViewType.NOT_DEFINED;

	private ActivityTaskViewType activityTaskViewType = ActivityTaskViewType.NOT_DEFINED;

	public ActivityTaskViewType getActivityTaskViewType() {
		return activityTaskViewType;
	}

	public void setActivityTaskViewType(ActivityTaskViewType activityTaskViewType) {
		this.activityTaskViewType = activityTaskViewType;
	}

	public int getExhibitionOrder() {
		return exhibitionOrder;
	}

	public void setExhibitionOrder(int exhibitionOrder) {
		this.exhibitionOrder = exhibitionOrder;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public boolean isShowTaskList() {
		return showTaskList;
	}

	public void setShowTaskList(boolean showTaskList) {
		this.showTaskList = showTaskList;
	}

	public void setUrlIconDownload(String urlIconDownload) {
		this.urlIconDownload = urlIconDownload;
	}

	public String getUrlIconDownload() {
		return urlIconDownload;
	}

	public String getTaskExhibitionField1() {
		return taskExhibitionField1;
	}

	public void setTaskExhibitionField1(String taskExhibitionField1) {
		this.taskExhibitionField1 = taskExhibitionField1;
	}

	public String getTaskExhibitionField2() {
		return taskExhibitionField2;
	}

	public void setTaskExhibitionField2(String taskExhibitionField2) {
		this.taskExhibitionField2 = taskExhibitionField2;
	}

	public String getTaskExhibitionField3() {
		return taskExhibitionField3;
	}

	public void setTaskExhibitionField3(String taskExhibitionField3) {
		this.taskExhibitionField3 = taskExhibitionField3;
	}

	public String getTaskExhibitionField4() {
		return taskExhibitionField4;
	}

	public void setTaskExhibitionField4(String taskExhibitionField4) {
		this.taskExhibitionField4 = taskExhibitionField4;
	}

	public boolean isShowHeaderDataLocationAndTask() {
		return showHeaderDataLocationAndTask;
	}

	public void setShowHeaderDataLocationAndTask(
			boolean showHeaderDataLocationAndTask) {
		this.showHeaderDataLocationAndTask = showHeaderDataLocationAndTask;
	}

	public ViewTaskOnListOrGridType getViewTypeTaskOnListOrGrid() {
		return viewTypeTaskOnListOrGrid;
	}

	public void setViewTypeTaskOnListOrGrid(
			ViewTaskOnListOrGridType viewTypeTaskOnListOrGrid) {
		this.viewTypeTaskOnListOrGrid = viewTypeTaskOnListOrGrid;
	}

	public ActivityTypeStructuralFunctionsType getStructuralFunction() {
		return structuralFunction;
	}

	public void setStructuralFunction(
			ActivityTypeStructuralFunctionsType structuralFunction) {
		this.structuralFunction = structuralFunction;
	}

	/**
	 * Returns true only when getStructuralFunction() is the MENU_LATERAL_STRUCTURAL_FUNCTION
	 * constant, compared by reference. Anything else gives false, including the default
	 * WITHOUT_STRUCTURAL_FUNCTION or null. Because it goes through the getter, a subclass that
	 * overrides getStructuralFunction also changes this result.
	 */
	public boolean isStructuralFunctionMenuLateral() {
		if (getStructuralFunction() == ActivityTypeStructuralFunctionsType.MENU_LATERAL_STRUCTURAL_FUNCTION) {
			return true;
		}

		return false;
	}

	public TaskViewType getTaskViewType() {
		return taskViewType;
	}

	public void setTaskViewType(TaskViewType taskViewType) {
		this.taskViewType = taskViewType;
	}

	public boolean isTasksCanBeScripted() {
		return tasksCanBeScripted;
	}

	public void setTasksCanBeScripted(boolean tasksCanBeScripted) {
		this.tasksCanBeScripted = tasksCanBeScripted;
	}

	public boolean isShowCountTasksByActivityType() {
		return showCountTasksByActivityType;
	}

	public void setShowCountTasksByActivityType(
			boolean showCountTasksByActivityType) {
		this.showCountTasksByActivityType = showCountTasksByActivityType;
	}

	public boolean isHasTasks() {
		return hasTasks;
	}

	public void setHasTasks(boolean hasTasks) {
		this.hasTasks = hasTasks;
	}

	public boolean isCalculateTraveledDistance() {
		return calculateTraveledDistance;
	}

	public void setCalculateTraveledDistance(boolean calculateTraveledDistance) {
		this.calculateTraveledDistance = calculateTraveledDistance;
	}

	public boolean isShowMapOptionInTask() {
		return showMapOptionInTask;
	}

	public void setShowMapOptionInTask(boolean showMapOptionInTask) {
		this.showMapOptionInTask = showMapOptionInTask;
	}

	public boolean isShowAnaliticalQueryOptionInTask() {
		return showAnaliticalQueryOptionInTask;
	}

	public void setShowAnaliticalQueryOptionInTask(
			boolean showAnaliticalQueryOptionInTask) {
		this.showAnaliticalQueryOptionInTask = showAnaliticalQueryOptionInTask;
	}
	
	/**
	 * Narrows the result of super.clone() to ActivityType so callers need no cast. If the call
	 * reaches Object.clone, the copy is shallow: primitives are duplicated, and the String and
	 * enum fields point to the same objects as the original.
	 */
	@Override
	public ActivityType clone() throws CloneNotSupportedException {
	    return (ActivityType) super.clone();
	}
}
