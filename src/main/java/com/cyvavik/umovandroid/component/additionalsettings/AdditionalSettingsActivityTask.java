/*
 * Holds three side-menu settings for an activity task as a plain bean with getter and setter
 * pairs. It implements AdditionalSettings and Serializable, and since its fields are two booleans
 * and a String, default Java serialization covers all of its state.
 */
package com.cyvavik.umovandroid.component.additionalsettings;

import java.io.Serializable;

public class AdditionalSettingsActivityTask implements AdditionalSettings, Serializable {

    private boolean sideMenu;

    private boolean sideMenuMandatoryAsFirstExecution;

    private String sideMenuMandatoryFirstExecutionMessage;

    /**
     * The no-argument constructor leaves both flags false and the message null until the setters
     * run.
     */
    public AdditionalSettingsActivityTask() {
    }


    public boolean isSideMenu() {
        return sideMenu;
    }

    public void setSideMenu(boolean sideMenu) {
        this.sideMenu = sideMenu;
    }

    public boolean isSideMenuMandatoryAsFirstExecution() {
        return sideMenuMandatoryAsFirstExecution;
    }

    public void setSideMenuMandatoryAsFirstExecution(boolean sideMenuMandatoryAsFirstExecution) {
        this.sideMenuMandatoryAsFirstExecution = sideMenuMandatoryAsFirstExecution;
    }

    public String getSideMenuMandatoryFirstExecutionMessage() {
        return sideMenuMandatoryFirstExecutionMessage;
    }

    public void setSideMenuMandatoryFirstExecutionMessage(String sideMenuMandatoryFirstExecutionMessage) {
        this.sideMenuMandatoryFirstExecutionMessage = sideMenuMandatoryFirstExecutionMessage;
    }
}
