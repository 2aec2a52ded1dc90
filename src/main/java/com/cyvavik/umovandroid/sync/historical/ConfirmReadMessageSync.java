/*
 * Writes one CONFIRMACAOLEITURAMENSAGEM record per stored read confirmation, carrying the message
 * id, the read time and the sync counter. It also collects the confirmations' own row ids so they
 * can be deleted after sending.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.ConfirmReadMessage;
import com.cyvavik.umovandroid.service.ConfirmReadMessageService;

import java.util.ArrayList;
import java.util.List;

public class ConfirmReadMessageSync extends EntityHistoricalDataGenerator {

    private ConfirmReadMessageService confirmReadMessageService;
    /**
     * Empty until generateRecordsData runs.
     */
    private List<Long> confirmReadMessageIdsToBeDeleted;

    public ConfirmReadMessageSync(StringBuilder syncData, Context ctx) {
        super("CONFIRMACAOLEITURAMENSAGEM", syncData);
        confirmReadMessageService = new ConfirmReadMessageService(ctx);
        confirmReadMessageIdsToBeDeleted = new ArrayList<>();
    }

    @Override
    public void generateRecordsData() {

        // retrieveAll sends every stored confirmation, with no ready-to-send filter of the kind
        // the activity and field generators use.
        for(ConfirmReadMessage confirmReadMessage: confirmReadMessageService.retrieveAll().getQueryResult()) {

            HistoricalRecord record = new HistoricalRecord();
            record.addField(confirmReadMessage.getMessageId());
            record.addField(confirmReadMessage.getDateAndTimeRead());
            record.addField(confirmReadMessage.getSyncCounter());

            addRecord(record);

            // The row id, not the message id sent in the record, is what gets kept for deletion.
            confirmReadMessageIdsToBeDeleted.add(confirmReadMessage.getId());
        }
    }

    public List<Long> getConfirmReadMessageIdsToBeDeletedAfterSent() {
        return confirmReadMessageIdsToBeDeleted;
    }

}
