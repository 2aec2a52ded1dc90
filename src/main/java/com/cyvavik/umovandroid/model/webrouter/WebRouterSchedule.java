package com.cyvavik.umovandroid.model.webrouter;

/**
 * Holds one web router schedule: its id, a WebRouterServiceLocal, an int priority, and start and
 * finish date-time strings.
 */
public class WebRouterSchedule {

    private long id;
    private WebRouterServiceLocal servicelocal;
    /**
     * Kept as given, with no range check.
     */
    private int priority;
    /**
     * Start and finish are stored as raw strings. This class neither parses them nor checks that
     * start comes before finish.
     */
    private String startDateAndTime;
    private String finishDateAndTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public WebRouterServiceLocal getServicelocal() {
        return servicelocal;
    }

    public void setServicelocal(WebRouterServiceLocal servicelocal) {
        this.servicelocal = servicelocal;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getStartDateAndTime() {
        return startDateAndTime;
    }

    public void setStartDateAndTime(String startDateAndTime) {
        this.startDateAndTime = startDateAndTime;
    }

    public String getFinishDateAndTime() {
        return finishDateAndTime;
    }

    public void setFinishDateAndTime(String finishDateAndTime) {
        this.finishDateAndTime = finishDateAndTime;
    }
}
