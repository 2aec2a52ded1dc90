/*
 * Extracts a form online-query record by storing its first field as the data of the single
 * FormOnlineQuery held by this extractor; each call overwrites that data rather than adding a new
 * query.
 */
package com.cyvavik.umovandroid.sync.extraction.onlinequery;

import com.cyvavik.umovandroid.model.onlinequery.FormOnlineQuery;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractor;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractorException;
import com.cyvavik.umovandroid.sync.extraction.RecordData;

import java.util.List;

public class FormOnlineQueryExtractor  extends EntityExtractor {

    private FormOnlineQuery formOnlineQuery = new FormOnlineQuery();

    @Override
    public void extractRecord(RecordData recordData) {
        extractRecord(recordData.getFields());
    }

    public void extractRecord(List<String> fields) {

        try {
            formOnlineQuery.setData(fields.get(0));

        } catch (Exception e) {
            // Any failure, such as an empty field list, is rethrown with field position 0.
            throw new EntityExtractorException(e.toString(), 0);
        }
    }

    public FormOnlineQuery getFormOnlineQuery() {
        return formOnlineQuery;
    }
}
