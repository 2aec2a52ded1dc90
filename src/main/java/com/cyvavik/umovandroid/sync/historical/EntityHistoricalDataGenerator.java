/*
 * Base for generators that append one entity's records to a shared sync buffer in the form
 * NAME=records*. The name header is written by the first addRecord, and the closing '*' only if a
 * record was added, so an entity with no records leaves the buffer untouched.
 */
package com.cyvavik.umovandroid.sync.historical;

public abstract class EntityHistoricalDataGenerator {

    private String entityName;
    private StringBuilder syncData;
    private boolean hasRecords;

    public EntityHistoricalDataGenerator(String entityName, StringBuilder syncData) {
        this.entityName = entityName;
        this.syncData = syncData;
    }

    public void generateEntityData() {
        generateRecordsData();
        closeEntityRecords();
    }

    public void addRecord(HistoricalRecord record) {
        if(!hasRecords) {
            syncData.append(entityName);
            syncData.append('=');
            hasRecords = true;
        }
        syncData.append(record.toString());
    }

    public void closeEntityRecords() {
        if(hasRecords)
            syncData.append('*');
    }

    public abstract void generateRecordsData();

}
