/*
 * Serializes the field historicals that are ready to be sent into HISTORICOPESQUISAITEM records.
 * It fetches them from the service in successive batches, each keyed by the last historical of the
 * previous batch, until an empty batch comes back. The id of each written historical is collected
 * for deletion after sending. System parameters are loaded once at construction to supply the
 * value sent for media answers.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.FieldHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.ArrayList;
import java.util.List;

public class FieldHistoricalSync extends EntityHistoricalDataGenerator {

    private FieldHistoricalReadyToBeSentService fieldHistoricalService;
    private SystemParameters systemParameters;
    private List<Long> fieldHistoricalIdsToBeDeleted;

    public FieldHistoricalSync(StringBuilder syncData, Context ctx) {
        super("HISTORICOPESQUISAITEM", syncData);
        fieldHistoricalService = new FieldHistoricalReadyToBeSentService(ctx);
        SystemParametersService sysParametersService = new SystemParametersService(ctx);
        systemParameters = sysParametersService.getSystemParameters();
        fieldHistoricalIdsToBeDeleted = new ArrayList<Long>();
    }

    @Override
    public void generateRecordsData() {

        // An empty FieldHistorical serves as the starting key for the first batch.
        FieldHistorical lastFieldHistorical = new FieldHistorical();
        List<FieldHistorical> fieldHistoricals = fieldHistoricalService.retrieveFieldHistoricalsReadyToBeSent(lastFieldHistorical).getQueryResult();

        // The loop ends only when the service returns an empty list, so it relies on each batch
        // starting after the given last historical.
        while(!fieldHistoricals.isEmpty()) {

            for(FieldHistorical fieldHistorical:fieldHistoricals) {

                addFieldHistoricalToRecords(fieldHistorical);

                fieldHistoricalIdsToBeDeleted.add(fieldHistorical.getId());
            }

            lastFieldHistorical = fieldHistoricals.get(fieldHistoricals.size() - 1);
            fieldHistoricals = fieldHistoricalService.retrieveFieldHistoricalsReadyToBeSent(lastFieldHistorical).getQueryResult();
        }
    }

    public void addFieldHistoricalToRecords(FieldHistorical fieldHistorical) {

        HistoricalRecord record = new HistoricalRecord();
        record.addField(fieldHistorical.getId());
        record.addField(fieldHistorical.getActivityHistoricalId());
        record.addField(fieldHistorical.getSectionId());
        record.addField(fieldHistorical.getFieldId());
        record.addField(fieldHistorical.getItemId());
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(getValue(fieldHistorical));
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(fieldHistorical.getExternalValue());
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(fieldHistorical.getMediaIdentifier());
        record.addField(fieldHistorical.isMustSaveHistorical() ? 1 : 0);
        // For list fields of the unique-choice type the JSON value is sent as an empty string; for
        // all other fields the stored JSON value is escaped for JSON and URL-encoded.
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncodeForJson(isFieldTypeEqualsUniqueList(fieldHistorical)? "" : fieldHistorical.getJsonValue());
        record.addField(fieldHistorical.getSyncCounter());

        // The last field depends on the section: the duplicate-item grouping when the section
        // allows several executions of the same item, otherwise the item's insert or update time.
        if(fieldHistorical.isSectionAllowsMultipleSameItemExecutions())
            record.addField(fieldHistorical.getGroupingDuplicateItem());
        else
            record.addField(fieldHistorical.getDateTimeOnInsertOrUpdateItem());

        addRecord(record);
    }

    // "L" is the list field type, "U" the unique-choice list type
    private boolean isFieldTypeEqualsUniqueList(FieldHistorical fieldHistorical) {
        return "L".equals(fieldHistorical.getFieldType()) &&
                "U".equals(fieldHistorical.getFieldListType());
    }

    /**
     * Media answers send the system's empty-media URL in place of their stored value.
     */
    private final String getValue(FieldHistorical fieldHistorical) {
        if(fieldHistorical.isMediaAnswer()) {
            return systemParameters.getUrlEmptyMedia();
        } else {
            return fieldHistorical.getValue();
        }
    }

    public List<Long> getFieldHistoricalsIdsToBeDeletedAfterSent() {
        return fieldHistoricalIdsToBeDeleted;
    }


}
