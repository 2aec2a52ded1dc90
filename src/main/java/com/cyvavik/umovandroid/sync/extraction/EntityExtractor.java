package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.service.CrudService;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the extractors of one entity of the sync packages. ExtractionManager calls
 * onExtractBegin at the entity header, extractRecord for each record and onExtractEnd at its
 * closing '*'. Ids queued with addIdToBeDeleted are deleted through getService() at the end.
 */
public abstract class EntityExtractor {

    private Set<Long> idsToBeDeleted = new HashSet<Long>();

    public abstract void extractRecord(RecordData recordData);

    /**
     * The service that stores the entity; null when the entity is not kept in a table.
     */
    public CrudService getService() {
        return null;
    }

    public void onExtractBegin() {
    }

    /**
     * Deletes the queued ids in one call. Nothing is deleted when no id was queued or the entity
     * has no service.
     */
    @SuppressWarnings("unchecked")
    public void onExtractEnd() {
        CrudService service = getService();
        if (!idsToBeDeleted.isEmpty() && service != null) {
            service.deleteIn(idsToBeDeleted);
        }
    }

    public void addIdToBeDeleted(long id) {
        idsToBeDeleted.add(id);
    }

    public Set<Long> getIdsToBeDeleted() {
        return idsToBeDeleted;
    }
}
