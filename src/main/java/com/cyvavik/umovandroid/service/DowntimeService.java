/*
 * Enforces an idle timeout. loadDowntime reads a per-person downtime in minutes from a structural
 * custom field into UMovApplication, setLastUserClickDateAndTime stamps user activity in
 * AppRuntime, and checkDowntime compares the time since that stamp with the limit. A downtime of 0
 * turns the check off.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.util.AppRuntime;

import java.util.Date;

public class DowntimeService {

    private Context context;
    private AppRuntime appRuntime;

    public DowntimeService(Context context) {
        this.context = context;
        appRuntime = new AppRuntime(this.context);
    }

    public void loadDowntime() {
        CustomField customField = new CustomFieldService(context)
                .retrieveStructuralCustomField(CustomFieldEntityType.PERSON,
                        CustomFieldStructuralFunctionType.DOWNTIME);
        // If the field or its value is missing, the downtime already held by UMovApplication is
        // left as it was; an empty or non-numeric value sets it to 0.0.
        if (customField != null) {
            CustomFieldValue customFieldValue =
                    new CustomFieldValueService(context)
                            .retrieveByCustomField(customField, TaskExecutionManager.getInstance())
                            .getFirstElementFromQueryResult();
            if (customFieldValue != null) {
                String downtimeValue = customFieldValue.getExternalValue();
                if (TextUtils.isEmpty(downtimeValue)) {
                    UMovApplication.getInstance().setDowntime(0.0);
                } else {
                    try {
                        Double downtime = Double.parseDouble(downtimeValue);
                        UMovApplication.getInstance().setDowntime(downtime);
                    } catch (Exception e) {
                        UMovApplication.getInstance().setDowntime(0.0);
                    }
                }
            }
        }
    }

    public boolean checkDowntime() {
        double downtime = UMovApplication.getInstance().getDowntime();
        if (downtime > 0.0) {
            long lastClickedTime = appRuntime.getLastUserClickDateAndTime();
            // Long division truncates to whole seconds before the comparison. With downtime 1.5
            // the limit is 90 s, so 90 s idle still returns true and 91 s returns false.
            double currentInterval = (new Date().getTime() - lastClickedTime) / 1000;
            if (currentInterval > (60 * downtime)) {
                return false;
            }
        }
        return true;
    }

    public void setLastUserClickDateAndTime() {
        double downtime = UMovApplication.getInstance().getDowntime();
        // Clicks are stamped only while a downtime is set.
        if (downtime > 0.0) {
            appRuntime.setLastUserClickDateAndTime(new Date().getTime());
        }
    }
}
