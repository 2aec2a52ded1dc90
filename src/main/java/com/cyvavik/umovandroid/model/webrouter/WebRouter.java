/*
 * Holds web router data: settings, an update-schedules flag, agents and schedules. It is not
 * Serializable, unlike the other model holders shown. Every reference field is null until set, and
 * lists are stored and returned by reference.
 */
package com.cyvavik.umovandroid.model.webrouter;

import java.util.List;

public class WebRouter {

    private WebRouterSettings settings;
    /**
     * False until setUpdateschedules is called.
     */
    private boolean updateschedules;

    private List<WebRouterAgent> agents;

    private List<WebRouterSchedule> schedules;

    public WebRouterSettings getSettings() {
        return settings;
    }

    public void setSettings(WebRouterSettings settings) {
        this.settings = settings;
    }

    public boolean isUpdateschedules() {
        return updateschedules;
    }

    public void setUpdateschedules(boolean updateschedules) {
        this.updateschedules = updateschedules;
    }

    public List<WebRouterAgent> getAgents() {
        return agents;
    }

    public void setAgents(List<WebRouterAgent> agents) {
        this.agents = agents;
    }

    public List<WebRouterSchedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<WebRouterSchedule> schedules) {
        this.schedules = schedules;
    }
}
