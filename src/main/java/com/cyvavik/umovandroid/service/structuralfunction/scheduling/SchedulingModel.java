/*
 * Holds a scheduling window as date and hour strings, the task it comes from and the module that
 * created it. generateJson turns it into the view descriptor that SchedulingService puts in the
 * management panel URL.
 */
package com.cyvavik.umovandroid.service.structuralfunction.scheduling;

import com.google.gson.Gson;

public class SchedulingModel {

    private String createdByModule;
    private String initialDate;
    private String initialHour;
    private String finalDate;
    private String finalHour;
    /**
     * Being a primitive, this defaults to 0 and is always written to the JSON, unlike unset string
     * fields.
     */
    private long originTaskId;

    /**
     * Gson uses the field names as JSON keys, so renaming a field changes the payload, and a
     * default Gson drops null fields. For example, an empty model gives {"view":
     * "task-edit-resume-wrapper", "props": {"originTaskId":0}}.
     */
    public static String generateJson(SchedulingModel schedulingModel) {
        return "{\"view\": \"task-edit-resume-wrapper\", \"props\": " + new Gson().toJson(schedulingModel) + "}";
    }

    public String getCreatedByModule() {
        return createdByModule;
    }

    public void setCreatedByModule(String createdByModule) {
        this.createdByModule = createdByModule;
    }

    public String getInitialDate() {
        return initialDate;
    }

    public void setInitialDate(String initialDate) {
        this.initialDate = initialDate;
    }

    public String getInitialHour() {
        return initialHour;
    }

    public void setInitialHour(String initialHour) {
        this.initialHour = initialHour;
    }

    public String getFinalDate() {
        return finalDate;
    }

    public void setFinalDate(String finalDate) {
        this.finalDate = finalDate;
    }

    public String getFinalHour() {
        return finalHour;
    }

    public void setFinalHour(String finalHour) {
        this.finalHour = finalHour;
    }

    public long getOriginTaskId() {
        return originTaskId;
    }

    public void setOriginTaskId(long originTaskId) {
        this.originTaskId = originTaskId;
    }
}
