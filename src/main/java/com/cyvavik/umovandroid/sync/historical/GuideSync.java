/*
 * Writes a single ROTEIROID record holding the route id from the sync options. It always adds a
 * record; HistoricalManager runs it only when the route id is positive.
 */
package com.cyvavik.umovandroid.sync.historical;

import com.cyvavik.umovandroid.model.sync.SyncOptions;

public class GuideSync extends EntityHistoricalDataGenerator {

    private SyncOptions syncOptions;

    public GuideSync(StringBuilder syncData, SyncOptions syncOptions) {
        super("ROTEIROID", syncData);
        this.syncOptions = syncOptions;
    }

    @Override
    public void generateRecordsData() {

        HistoricalRecord record = new HistoricalRecord();
        record.addField(syncOptions.getRouteId());

        addRecord(record);
    }
}
