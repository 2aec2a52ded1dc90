/*
 * Records one link from an activity task to an ancestor activity task by their long ids, together
 * with the kind of link. The ids are 0 and the type is null until set, and nothing here checks
 * that the two ids differ.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.type.AncestorActivityTaskType;

public class AncestorActivityTask {

    private long activityTaskId;
    private long ancestorActivityTaskId;
    private AncestorActivityTaskType type;

    public long getActivityTaskId() {
        return activityTaskId;
    }

    public void setActivityTaskId(long activityTaskId) {
        this.activityTaskId = activityTaskId;
    }

    public long getAncestorActivityTaskId() {
        return ancestorActivityTaskId;
    }

    public void setAncestorActivityTaskId(long ancestorActivityTaskId) {
        this.ancestorActivityTaskId = ancestorActivityTaskId;
    }

    public AncestorActivityTaskType getType() {
        return type;
    }

    public void setType(AncestorActivityTaskType type) {
        this.type = type;
    }

}
