/*
 * Writes and maintains task execution history rows. Begin rows have type 0 and end rows type 1,
 * and each row is stamped with the current time and the current sync counter. Begin rows can be
 * created incomplete and later completed in bulk, which gives them the counter in effect at
 * completion. Task id renames are applied per change, with their DataResults merged into one
 * result. Queries and deletions are delegated to the DAO.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.TaskExecutionHistoricalDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskExecutionHistorical;
import com.cyvavik.umovandroid.model.TaskIdChange;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TaskExecutionHistoricalService extends CrudService<TaskExecutionHistorical> {

    /**
     * The same object as getDAO(), cast once so the specialised queries need no cast at each call.
     */
    private TaskExecutionHistoricalDAO historicalDAO;


    public TaskExecutionHistoricalService(Context context) {
        super(new TaskExecutionHistoricalDAO(context));
        this.historicalDAO = (TaskExecutionHistoricalDAO) this.getDAO();
    }

    /**
     * Starts from an ok result with an empty message and no data. Each per-change DAO result is
     * folded into the running result through DataResult's two-argument constructor, and the final
     * combination is returned. An empty list returns the initial result.
     */
    public DataResult<TaskExecutionHistorical> changeTaskIds(List<TaskIdChange> taskIdChanges) {

        DataResult<TaskExecutionHistorical> resultsListCollection = new DataResult<TaskExecutionHistorical>(true, "", null);

        for (TaskIdChange taskIdChange : taskIdChanges) {
            DataResult<TaskExecutionHistorical> result = this.historicalDAO.replaceTaskIdWithCentralId(taskIdChange.getCurrentId(), taskIdChange.getNewId());
            resultsListCollection = new DataResult<TaskExecutionHistorical>(resultsListCollection, result);
        }

        return resultsListCollection;
    }

    public DataResult<TaskExecutionHistorical> retrieveCompletedHistoricals() {
        return this.historicalDAO.retrieveCompletedHistoricals();
    }

    public int getCompletedHistoricalsCount() {
        return this.historicalDAO.getCompletedHistoricalsCount();
    }

    public DataResult<TaskExecutionHistorical> deleteIncompletedHistoricalsByTaskId(long taskId) {
        return this.historicalDAO.deleteIncompletedHistoricalsByTaskId(taskId);
    }

    /**
     * Creates a type-0 row with the given completion and background flags. On success the returned
     * result carries the created row as its only item and a null message. On failure the create
     * result is returned unchanged.
     */
    public DataResult<TaskExecutionHistorical> createExecutionBeginHistorical(long taskId, boolean completed, boolean backgroundExecution) {

        TaskExecutionHistorical historical;
        DataResult<TaskExecutionHistorical> result;
        DateFormatter dateFormatter;

        historical = new TaskExecutionHistorical();
        historical.setTaskId(taskId);
        historical.setCompleted(completed);
        historical.setBackgroundExecution(backgroundExecution);
        // 0: histórico de início de execução
        historical.setHistoricalType(0);

        dateFormatter = new DateFormatter();
        historical.setDateAndTime(dateFormatter.convertDateAndTimeToStringInternalFormat(new Date()));
        // The sync counter is read at creation time. completeExecutionBeginHistoricalsByTaskId can
        // later overwrite it.
        historical.setSyncCounter(SyncCounterAndVerbasService.getInstance(this.getContext()).getSyncCounter());

        result = this.create(historical);

        if (result.isOk()) {
            result = new DataResult<TaskExecutionHistorical>(true, null, Arrays.asList(historical));
        }

        return result;
    }

    public DataResult<TaskExecutionHistorical> deleteExecutionBeginHistoricalByTask(Task task) {
        // Type 0 matches the value written by createExecutionBeginHistorical, so only begin rows
        // of the task are removed.
        return this.historicalDAO.deleteByTaskAndHistoricalType(task.getId(), 0);
    }

    /**
     * End rows are always created as completed, are linked to the given activity historical, and
     * return the create result without wrapping it.
     */
    public DataResult<TaskExecutionHistorical> createExecutionEndHistorical(long taskId, long activityHistoricalId, boolean backgroundExecution) {

        TaskExecutionHistorical historical;
        DataResult<TaskExecutionHistorical> result;
        DateFormatter dateFormatter;

        historical = new TaskExecutionHistorical();
        historical.setTaskId(taskId);
        historical.setCompleted(true);
        historical.setBackgroundExecution(backgroundExecution);
        // 1: histórico de fim de execução
        historical.setHistoricalType(1);

        dateFormatter = new DateFormatter();
        historical.setDateAndTime(dateFormatter.convertDateAndTimeToStringInternalFormat(new Date()));
        historical.setSyncCounter(SyncCounterAndVerbasService.getInstance(this.getContext()).getSyncCounter());

        historical.setActivityHistoricalId(activityHistoricalId);

        result = this.create(historical);

        return result;
    }

    public DataResult<TaskExecutionHistorical> completeExecutionBeginHistoricalsByTaskId(long taskId) {
        // Reads the counter at the moment of completion, so completed begin rows carry the current
        // counter instead of the one from their creation.
        long newSyncCounter = SyncCounterAndVerbasService.getInstance(this.getContext()).getSyncCounter();
        return this.historicalDAO.completeExecutionBeginHistoricalsByTaskId(taskId, newSyncCounter);
    }

    public DataResult<TaskExecutionHistorical> retrieveIncompletedHistoricalByTaskId(long taskId) {
        return this.historicalDAO.retrieveIncompletedHistoricalByTaskId(taskId);
    }

    public DataResult<TaskExecutionHistorical> deleteByActivityHistoricalId(long activityHistoricalId) {
        return this.historicalDAO.deleteByActivityHistoricalId(activityHistoricalId);
    }

    public DataResult<TaskExecutionHistorical> deleteCompletedByTaskId(long taskId) {
        return this.historicalDAO.deleteCompletedByTaskId(taskId);
    }

    public DataResult<TaskExecutionHistorical> deleteSentAndCompletedHistoricals(List<Long> taskIds) {
        return this.historicalDAO.deleteSentAndCompletedHistoricals(taskIds);
    }

}
