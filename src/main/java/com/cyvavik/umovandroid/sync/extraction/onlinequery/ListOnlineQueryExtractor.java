/*
 * Turns each extracted record into a ListItemOnlineQuery tagged with the entity id given at
 * construction, and appends it to a list that grows across calls. getItems returns that same list.
 * Fields are read by position, six per item.
 */
package com.cyvavik.umovandroid.sync.extraction.onlinequery;

import com.cyvavik.umovandroid.model.onlinequery.ListItemOnlineQuery;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractor;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractorException;
import com.cyvavik.umovandroid.sync.extraction.RecordData;

import java.util.ArrayList;
import java.util.List;

public class ListOnlineQueryExtractor extends EntityExtractor {

    private List<ListItemOnlineQuery> items = new ArrayList<ListItemOnlineQuery>();
    private String syncEntityId;

    public ListOnlineQueryExtractor(String entityId) {
        this.syncEntityId = entityId;
    }

    @Override
    public void extractRecord(RecordData recordData) {
        extractRecord(recordData.getFields());
    }

    public void extractRecord(List<String> fields) {

        // Tracks the field being read so that a failure reports which column broke; e.g. a record
        // with only four fields fails at position 4, while reading the activity task id.
        int fieldPosition = 0;

        try {

            ListItemOnlineQuery listItem = new ListItemOnlineQuery();
            listItem.setSyncEntityId(syncEntityId);
            fieldPosition = 0;
            listItem.setDescription(fields.get(fieldPosition));
            fieldPosition++;
            listItem.setInternalId(fields.get(fieldPosition));
            fieldPosition++;
            listItem.setUrlForGetAndShareData(fields.get(fieldPosition));
            fieldPosition++;
            listItem.setTaskToken(fields.get(fieldPosition));
            fieldPosition++;
            listItem.setActivityTaskInternalId(fields.get(fieldPosition));
            fieldPosition++;
            listItem.setTaskInternalId(fields.get(fieldPosition));

            // The item is added only after all six fields are read, so a failing record leaves the
            // list unchanged.
            items.add(listItem);

        } catch (Exception e) {
            throw new EntityExtractorException(e.toString(), fieldPosition);
        }
    }

    public List<ListItemOnlineQuery> getItems() {
        return items;
    }
}
