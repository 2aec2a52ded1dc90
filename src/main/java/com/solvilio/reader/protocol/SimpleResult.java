/*
 * Wraps one ResultEntry with the id sets that ComplexResult merges: the ids this response contains
 * (responseIds, imageIds, graphicsIds) and the ids or keys it refers to (referencedImageIds,
 * referencedKeys). ResultCollector.parseResponse creates one per response and fills the sets
 * according to its type.
 */
package com.solvilio.reader.protocol;

import com.solvilio.dataman.sdk.ResultFlags;

import java.util.Date;
import java.util.HashSet;

/**
 * This class represents a container with one simple result.
 * <p></p>
 * A simple result holds a single {@link ResultEntry} together with the ids it contains
 * and the ids and keys of other results it refers to.
 */
public class SimpleResult {

    /**
     * These public fields are read directly by ComplexResult.addSimpleResult. Being sets, they
     * ignore duplicate ids.
     */
    public HashSet<Integer> responseIds;
    public HashSet<Integer> imageIds;
    public HashSet<Integer> graphicsIds;
    public HashSet<Integer> referencedImageIds;
    public HashSet<ResultKey> referencedKeys;
    private ResultEntry entry;
    /**
     * ResultCollector sets this to 0 on store, and publishes the entry on its own when the result
     * is dropped only if the value is below 1.
     */
    private int refCount = 0;

    /**
     * Leaves entry null; the other constructors set it.
     */
    public SimpleResult() {
        responseIds = new HashSet<>();
        imageIds = new HashSet<>();
        graphicsIds = new HashSet<>();
        referencedImageIds = new HashSet<>();
        referencedKeys = new HashSet<>();
    }

    public SimpleResult(ResultEntry entry) {
        this();
        this.entry = entry;
    }

    /**
     * The key is built from the type and response id, so two responses with the same type and id
     * share a key and replace each other when stored.
     */
    public SimpleResult(ResultFlags type, int responseId, Object content, Date timestamp) {
        this(new ResultEntry(new ResultKey(type, responseId), content, timestamp));
    }

    public void addGraphicsIds(Iterable<Integer> ids) {
        for (Integer id : ids) {
            graphicsIds.add(id);
        }
    }

    public void addResponseId(int id) {
        responseIds.add(id);
    }

    public void addResponseIds(Iterable<Integer> ids) {
        for (Integer id : ids) {
            responseIds.add(id);
        }
    }

    public void addReferencedImageId(int id) {
        referencedImageIds.add(id);
    }

    public void addReferencedImageIds(Iterable<Integer> ids) {
        for (Integer id : ids) {
            referencedImageIds.add(id);
        }
    }

    public void addImageId(int id) {
        imageIds.add(id);
    }

    public void addReferencedKey(ResultKey key) {
        referencedKeys.add(key);
    }

    public ResultEntry getEntry() {
        return entry;
    }

    public int getRefCount() {
        return refCount;
    }

    public void setRefCount(int refCount) {
        this.refCount = refCount;
    }
}
