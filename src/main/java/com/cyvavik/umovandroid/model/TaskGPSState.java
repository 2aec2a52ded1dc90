package com.cyvavik.umovandroid.model;

import java.util.List;

/**
 * Tracks, for one task, the GPS state used to decide on radius-based alerts. It stores whether the
 * user is inside the execution radius, whether they have been inside at least once, the last
 * distance worked out, and the one-step flags for entering or leaving the radius. It also stores
 * whether the alert was dismissed since entry, along with the task object and the activities that
 * run by GPS. setTask keeps taskId in step with the task, and clone copies the state. All flags
 * start false and the numbers start at 0 because there is no constructor.
 */
public class TaskGPSState
    extends BaseEntity
    implements Cloneable {

    private long taskId;
    /**
     * An int here, unlike the string ordination in Task.
     */
    private int ordination;
    private String dateAndTime;
    private boolean insideExecutionRadius;
    private boolean wasInsideExecutionRadiusAtLeastOnce;
    /**
     * Keeps whatever value the caller passes in; the class does no calculation and sets no unit.
     */
    private double lastCalculatedDistanceToUser;
    /**
     * enteredRadiusNow and leftRadiusNow mark a change on the latest update, as opposed to
     * insideExecutionRadius, which is the current state; the caller sets and clears them.
     */
    private boolean enteredRadiusNow;
    private boolean leftRadiusNow;
    /**
     * Lets a caller hold back a repeat alert until the user leaves and enters the radius again;
     * only the setter changes it.
     */
    private boolean alertShownAndDismissedSinceEnteredRadius;
    private Task task;
    private List<ActivityTask> activitiesThatExecuteByGPS;

    @Override
    public TaskGPSState clone() {
        // If the superclass clone throws, the stack trace is printed and null is returned, so a
        // caller must handle a null copy.
        try {
            return (TaskGPSState) super.clone();
        }
        catch (CloneNotSupportedException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public boolean isInsideExecutionRadius() {
        return insideExecutionRadius;
    }

    public void setInsideExecutionRadius(boolean insideExecutionRadius) {
        this.insideExecutionRadius = insideExecutionRadius;
    }

    public double getLastCalculatedDistanceToUser() {
        return lastCalculatedDistanceToUser;
    }

    public void setLastCalculatedDistanceToUser(double lastCalculatedDistanceToUser) {
        this.lastCalculatedDistanceToUser = lastCalculatedDistanceToUser;
    }

    public boolean hasEnteredRadiusNow() {
        return enteredRadiusNow;
    }

    public void setEnteredRadiusNow(boolean justEnteredRadius) {
        this.enteredRadiusNow = justEnteredRadius;
    }

    public boolean hasLeftRadiusNow() {
        return leftRadiusNow;
    }

    public void setLeftRadiusNow(boolean leftRadiusNow) {
        this.leftRadiusNow = leftRadiusNow;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
        // A null task sets taskId to 0. Calling setTaskId later can still make taskId differ from
        // the stored task's id.
        this.taskId = (task == null ? 0 : task.getId());
    }

    public List<ActivityTask> getActivitiesThatExecuteByGPS() {
        return activitiesThatExecuteByGPS;
    }

    public void setActivitiesThatExecuteByGPS(List<ActivityTask> activitiesThatExecuteByGPS) {
        this.activitiesThatExecuteByGPS = activitiesThatExecuteByGPS;
    }

    public boolean wasAlertShownAndDismissedSinceEnteredRadius() {
        return alertShownAndDismissedSinceEnteredRadius;
    }

    public void setAlertShownAndDismissedSinceEnteredRadius(boolean alertShownAndDismissedSinceEnteredRadius) {
        this.alertShownAndDismissedSinceEnteredRadius = alertShownAndDismissedSinceEnteredRadius;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public void setDateAndTime(String dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public int getOrdination() {
        return ordination;
    }

    public void setOrdination(int ordination) {
        this.ordination = ordination;
    }

    public boolean wasInsideExecutionRadiusAtLeastOnce() {
        return wasInsideExecutionRadiusAtLeastOnce;
    }

    /**
     * The setter name leaves out the "was" prefix the getter has, but both read and write the same
     * field.
     */
    public void setInsideExecutionRadiusAtLeastOnce(boolean insideExecutionRadiusAtLeastOnce) {
        this.wasInsideExecutionRadiusAtLeastOnce = insideExecutionRadiusAtLeastOnce;
    }

}
