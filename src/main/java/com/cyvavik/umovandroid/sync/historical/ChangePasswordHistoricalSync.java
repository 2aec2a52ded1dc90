/*
 * Writes at most one TROCASENHA record, holding the current and new password with protocol
 * characters escaped and URL-encoded, and only when the service reports a pending change; with
 * none, nothing is appended, not even the entity name.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.service.ChangePasswordHistoricalService;

public class ChangePasswordHistoricalSync extends EntityHistoricalDataGenerator {

    private ChangePasswordHistoricalService changePasswordHistoricalService;

    public ChangePasswordHistoricalSync(StringBuilder syncData, Context ctx) {
        super("TROCASENHA", syncData);
        changePasswordHistoricalService = new ChangePasswordHistoricalService(ctx);
    }

    @Override
    public void generateRecordsData() {

        if(changePasswordHistoricalService.hasHistorical()) {

            HistoricalRecord record = new HistoricalRecord();
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(changePasswordHistoricalService.getCurrentPassword());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(changePasswordHistoricalService.getNewPassword());

            addRecord(record);
        }
    }
}
