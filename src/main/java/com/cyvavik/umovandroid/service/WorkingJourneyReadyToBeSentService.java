/*
 * Copies working journeys into the ready-to-be-sent store inside one database transaction, and
 * deletes entries by task and date.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.WorkingJourneyReadyToBeSentDAO;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.WorkingJourney;

import java.util.List;

public class WorkingJourneyReadyToBeSentService extends CrudService<WorkingJourney> {
    private WorkingJourneyReadyToBeSentDAO workingJourneyReadyToBeSentDAO;

    public WorkingJourneyReadyToBeSentService(Context context) {
        super(new WorkingJourneyReadyToBeSentDAO(context));
        workingJourneyReadyToBeSentDAO = (WorkingJourneyReadyToBeSentDAO) getDAO();
    }

    /**
     * Creates every row inside one transaction. The first create that is not ok returns false
     * before setTransactionSuccessful, and the finally block still ends the transaction without
     * that mark. An empty list creates nothing and returns true.
     */
    public boolean moveWorkingJourneysToReadyToBeSent(List<WorkingJourney> workingJourneyList) {
        DataBaseManager dataBaseManager = DataBaseManager.getInstance(getContext());

        try {
            dataBaseManager.beginDatabaseTransaction();

            for(WorkingJourney workingJourney : workingJourneyList) {
                DataResult result = workingJourneyReadyToBeSentDAO.create(workingJourney);
                if(result.isOk()) {
                    continue;
                } else {
                    return  false;
                }
            }
            dataBaseManager.setTransactionSuccessful();
        } finally {
            dataBaseManager.endDataBaseTransaction();
        }
        return true;
    }

    public void deleteByTaskAndDate(long taskId, String date) {
        // Only task id and date are set on the object handed to delete.
        WorkingJourney workingJourney = new WorkingJourney();
        workingJourney.setTaskId(taskId);
        workingJourney.setDate(date);
        workingJourneyReadyToBeSentDAO.delete(workingJourney);
    }

}
