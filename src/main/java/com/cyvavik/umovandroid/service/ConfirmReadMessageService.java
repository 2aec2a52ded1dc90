/*
 * A CRUD service for read-message confirmations that adds two operations: checking whether a
 * confirmation exists for a message id, and bulk-deleting sent historicals by id. Both are passed
 * straight to the DAO.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ConfirmReadMessageDAO;
import com.cyvavik.umovandroid.model.ConfirmReadMessage;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.List;

public class ConfirmReadMessageService extends CrudService<ConfirmReadMessage> {

    private ConfirmReadMessageDAO confirmReadMessageDao;

    public ConfirmReadMessageService(Context context) {
        super(new ConfirmReadMessageDAO(context));
        // The cast holds because the constructor passes a ConfirmReadMessageDAO to super, and
        // getDAO returns that same object.
        this.confirmReadMessageDao = (ConfirmReadMessageDAO) getDAO();
    }

    public boolean existsConfirmationReadMessageByMessageId(long messageId){
        return confirmReadMessageDao.existsConfirmationReadMessageByMessageId(messageId);
    }

    public DataResult<ConfirmReadMessage> deleteSentHistoricals(List<Long> idsList) {
        return confirmReadMessageDao.deleteSentHistoricals(idsList);
    }
}
