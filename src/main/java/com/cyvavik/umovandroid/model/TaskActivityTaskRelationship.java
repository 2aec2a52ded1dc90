package com.cyvavik.umovandroid.model;

/**
 * Links one task id to one activity task id with four independent booleans for execution,
 * finalization, mandatory status and keep-on-mobile. The class has no constructor, so a new
 * instance has both ids at 0 and every flag false until the setters run.
 */
public class TaskActivityTaskRelationship {

    private long taskId;
    private long activityTaskId;
    /**
     * executed and finalized are separate fields, and nothing here makes one imply the other.
     */
    private boolean executed;
    private boolean finalized;
    /**
     * Tells whether the activity is mandatory within this particular task relationship and not in
     * general.
     */
    private boolean mandatoryActivityTaskOnTaskRelationship;
    private boolean activityTaskKeepOnMobile;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getActivityTaskId() {
        return activityTaskId;
    }

    public void setActivityTaskId(long activityTaskId) {
        this.activityTaskId = activityTaskId;
    }

    public boolean isExecuted() {
        return executed;
    }

    public void setExecuted(boolean executed) {
        this.executed = executed;
    }

    public boolean isFinalized() {
        return finalized;
    }

    public void setFinalized(boolean finalized) {
        this.finalized = finalized;
    }

    public boolean isMandatoryActivityTaskOnTaskRelationship() {
        return mandatoryActivityTaskOnTaskRelationship;
    }

    public void setMandatoryActivityTaskOnTaskRelationship(boolean mandatoryActivityTaskOnTaskRelationship) {
        this.mandatoryActivityTaskOnTaskRelationship = mandatoryActivityTaskOnTaskRelationship;
    }

    public boolean isActivityTaskKeepOnMobile() {
        return activityTaskKeepOnMobile;
    }

    public void setActivityTaskKeepOnMobile(boolean activityTaskKeepOnMobile) {
        this.activityTaskKeepOnMobile = activityTaskKeepOnMobile;
    }

}
