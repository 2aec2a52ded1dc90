package com.solvilio.reader.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a collection of {@link ResultEntry} objects.
 *
 */
public class ResultList {

    private List<ResultEntry> entries;

    /**
     * Package-private, so only this package builds lists. getEntries returns the live list that
     * builders add to.
     */
    ResultList() {
        entries = new ArrayList<>();
    }

    public List<ResultEntry> getEntries() {
        return entries;
    }
}
