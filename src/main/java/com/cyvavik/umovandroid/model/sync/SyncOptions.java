/*
 * Serializable carrier of a route id; routeId is 0 until set.
 */
package com.cyvavik.umovandroid.model.sync;

import java.io.Serializable;

public class SyncOptions implements Serializable {
    private long routeId;

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }
}
