/*
 * Holds one response's payload together with its key and arrival time. setData derives presence
 * and the timestamp from whether the data is null, and getText caches the string form of the data
 * on first use.
 */
package com.solvilio.reader.protocol;

import java.util.Date;

/**
 * This class represents a single result entry identified by a {@link ResultKey}.
 *
 */
public class ResultEntry {

    private ResultKey key;
    private boolean present;
    private Date timestamp;
    private Object data;
    private String text;

    public ResultEntry(ResultKey key, Object data, Date timestamp) {
        this.key = key;
        setData(data, timestamp);
    }

    public ResultKey getKey() {
        return key;
    }

    public boolean isPresent() {
        return present;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Object getData() {
        return data;
    }

    /**
     * Null data marks the entry absent and sets its timestamp to the epoch, so ResultCollector's
     * expiry check counts it as already expired.
     */
    public void setData(Object data, Date timestamp) {
        this.data = data;
        // Clears the cache so that getText reflects the new data.
        this.text = null;
        if (data != null) {
            this.present = true;
            this.timestamp = timestamp;
        } else {
            this.present = false;
            this.timestamp = new Date(0);
        }
    }

    public String getText() {
        if (text != null) {
            return text;
        } else {
            // Null data yields an empty string, which is cached as well.
            text = (data != null) ? data.toString() : "";
            return text;
        }
    }
}
