/*
 * Keeps one WorkingJourney per task and day, summarizing that day's executions of the task. Each
 * call to createOrUpdateWorkingJourney either creates the day's record from the ActivityHistorical
 * or updates its last execution time, time totals, traveled distance and execution count. Nothing
 * happens when the feature toggle is off. Time totals are stored as hour:minute:second strings,
 * converted through NumberFormatter to milliseconds for adding or subtracting. When the task
 * reports no executed activities, the task's journeys are moved to the ready-to-be-sent store and
 * removed here.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.dao.WorkingJourneyDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.util.NumberFormatter;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.WorkingJourney;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.Calendar;
import java.util.Date;

public class WorkingJourneyService extends CrudService<WorkingJourney> {
    private WorkingJourneyDAO workingJourneyDAO;
    /**
     * Created lazily by getuMovUtils; read it through that getter, not the field.
     */
    private UMovUtils uMovUtils;

    public WorkingJourneyService(Context context) {
        super(new WorkingJourneyDAO(context));
        workingJourneyDAO = (WorkingJourneyDAO) getDAO();
    }

    public UMovUtils getuMovUtils() {
        if (uMovUtils == null) {
            uMovUtils = new UMovUtils(getContext());
        }
        return uMovUtils;
    }

    public void createOrUpdateWorkingJourney(ActivityTask activityTask, ActivityHistorical historical) {
        FeatureToggleService featureToggleService = new FeatureToggleService(getContext());
        // With the working journey toggle off nothing is created, updated or moved.
        if(!featureToggleService.getFeatureToggle().isEnableWorkingJourney()) {
            return;
        }

        AgentService agentService = new AgentService(getContext());
        NumberFormatter numberFormatter = new NumberFormatter();
        DateFormatter dateFormatter = new DateFormatter();
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();

        // The lookup date uses the same formatter flags as the date stored on creation, so it
        // matches records created here.
        WorkingJourney workingJourney = getWorkingJourneyByTaskIdAndCurrentDate(
                                            historical.getTaskId(),
                                            dateFormatter.convertDateToStringDBFormat(currentDate, true, false));

        if (workingJourney == null) { // Create
            workingJourney = new WorkingJourney();
            workingJourney.setAgentId(agentService.getCurrentAgent().getCentralId());
            workingJourney.setTaskId(historical.getTaskId());
            workingJourney.setClientId(agentService.getCurrentAgent().getCentralClientId());
            workingJourney.setDate(dateFormatter.convertDateToStringDBFormat(currentDate, true, false));

            // Order matters here. The first execution time must be set before getTotalTaskTime,
            // which reads it back from the journey. Task and worked totals must both be set before
            // getTotalNotWorkedTime, which subtracts one from the other.
            Date dateAndTimeHourFirstExecution = dateFormatter.convertStringInternalFormatToDateAndTime(historical.getDateAndTimeStart());
            String isoFormat = dateFormatter.parseDateToISOFormat(dateAndTimeHourFirstExecution);
            workingJourney.setDateHourFirstExecution(isoFormat);

            Date dateAndTimeHourLastExecution = dateFormatter.convertStringInternalFormatToDateAndTime(historical.getDateAndTimeFinish());
            isoFormat = dateFormatter.parseDateToISOFormat(dateAndTimeHourLastExecution);
            workingJourney.setDateHourLastExecution(isoFormat);

            workingJourney.setTotalTaskTime(getTotalTaskTime(
                    workingJourney,
                    historical,
                    dateFormatter,
                    numberFormatter));

            workingJourney.setTotalWorkedTime(
                    getTotalWorkedTime(
                            activityTask,
                            workingJourney,
                            historical,
                            dateFormatter,
                            numberFormatter));

            workingJourney.setTotalNotWorkedTime(
                    getTotalNotWorkedTime(
                            workingJourney,
                            numberFormatter));

            // The time without execution is only computed when the record is created; updates
            // leave it as stored.
            String dateAndTimeLastExecutionSinceLastTask = new AppRuntime(getContext()).getDateAndTimeSinceLastTask();
            workingJourney.setTotalTimeWithoutExecution(
                    getTotalTimeSinceLastTask(
                            dateFormatter.convertStringInternalFormatToDateAndTime(historical.getDateAndTimeStart()),
                            dateAndTimeLastExecutionSinceLastTask,
                            dateFormatter,
                            numberFormatter));

            workingJourney.setTotalTraveledDistance(getTotalTraveledDistance(historical.getTaskId()));
            workingJourney.setNegativeExecution(activityTask.isNegativeExecution() ? "1" : "0");
            // A new record counts this execution as its first.
            workingJourney.setTotalExecutedActivities(1);
            create(workingJourney);
        } else { // Update
            // The first execution time stays as stored, so the task time stretches from the day's
            // first start to this finish.
            Date dateAndTimeHourLastExecution = dateFormatter.convertStringInternalFormatToDateAndTime(historical.getDateAndTimeFinish());
            String isoFormat = dateFormatter.parseDateToISOFormat(dateAndTimeHourLastExecution);
            workingJourney.setDateHourLastExecution(isoFormat);
            workingJourney.setTotalTaskTime(
                    getTotalTaskTime(
                            workingJourney,
                            historical,
                            dateFormatter,
                            numberFormatter));
            workingJourney.setTotalWorkedTime(
                    getTotalWorkedTime(
                            activityTask,
                            workingJourney,
                            historical,
                            dateFormatter,
                            numberFormatter));
            workingJourney.setTotalNotWorkedTime(
                    getTotalNotWorkedTime(
                            workingJourney,
                            numberFormatter));
            workingJourney.setTotalTraveledDistance(getTotalTraveledDistance(historical.getTaskId()));
            if(workingJourney.getNegativeExecution().equals("0")) { // once a negative execution was recorded it stays "1"
                workingJourney.setNegativeExecution(activityTask.isNegativeExecution() ? "1" : "0");
            }
            workingJourney.setTotalExecutedActivities(workingJourney.getTotalExecutedActivities() + 1);
            update(workingJourney);
        }

        // When the task counts as finalized, every journey of the task is copied to the
        // ready-to-be-sent store in one transaction. Local rows are deleted only if that move
        // returned true, so after a failed move they stay here.
        if(taskWasFinalized(historical.getTaskId())) {
            WorkingJourneyReadyToBeSentService workingJourneyReadyToBeSentService = new WorkingJourneyReadyToBeSentService(getContext());
            boolean workingJourneyIsReadyToBeSent = workingJourneyReadyToBeSentService.
                    moveWorkingJourneysToReadyToBeSent(retrieveByTaskId(historical.getTaskId()).getQueryResult());
            if(workingJourneyIsReadyToBeSent) {
                deleteByTaskId(historical.getTaskId());
            }
        }
    }

    private boolean taskWasFinalized(long taskId) {
        TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = new TaskActivityTaskRelationshipService(getContext());
        int executedActivitiesCount = taskActivityTaskRelationshipService.getExecutedActivitiesCountOnTask(taskId);
        // Finalized means the relationship service reports zero executed activities for the task.
        return executedActivitiesCount == 0;
    }

    public WorkingJourney getWorkingJourneyByTaskIdAndCurrentDate(long taskId, String date) {
        return workingJourneyDAO.getWorkingJourneyByTaskIdAndCurrentDate(taskId, date);
    }

    public DataResult<WorkingJourney> retrieveByTaskId(long taskId) {
        return workingJourneyDAO.retrieveByTaskId(taskId);
    }

    public DataResult<WorkingJourney> deleteByTaskId(long taskId) {
        return workingJourneyDAO.deleteByTaskId(taskId);
    }

    /**
     * Span from the journey's first execution to this historical's finish; a first start of 08:00
     * and a finish of 10:30 give 02:30:00.
     */
    public String getTotalTaskTime(WorkingJourney workingJourney, ActivityHistorical historical, DateFormatter dateFormatter, NumberFormatter numberFormatter) {
        long firstExecutionTime = dateFormatter.parseISOFormatToDate(workingJourney.getDateHourFirstExecution()).getTime();
        Date dateAndTimeHourLastExecution = dateFormatter.convertStringInternalFormatToDateAndTime(historical.getDateAndTimeFinish());
        long secondExecutionTime = dateAndTimeHourLastExecution.getTime();
        long millis = secondExecutionTime - firstExecutionTime;
        return numberFormatter.convertMillisecondsToHoursMinutesAndSeconds(millis);
    }

    /**
     * When the activity task counts toward the working journey, this execution's finish minus
     * start is added to the stored worked total. For example, 01:00:00 stored plus an execution
     * from 08:15 to 08:45 gives 01:30:00. Otherwise the stored total is returned unchanged.
     */
    public String getTotalWorkedTime(ActivityTask activityTask, WorkingJourney workingJourney, ActivityHistorical historical, DateFormatter dateFormatter, NumberFormatter numberFormatter) {
        if (activityTask.isConsiderWorkingJourney()) {
            long firstExecutionTime = dateFormatter.convertStringInternalFormatToDateAndTime(historical.getDateAndTimeStart()).getTime();
            long secondExecutionTime = dateFormatter.convertStringInternalFormatToDateAndTime(historical.getDateAndTimeFinish()).getTime();
            long millis = secondExecutionTime - firstExecutionTime;
            millis += numberFormatter.getMillisecondsFromHoursMinutesAndSeconds(workingJourney.getTotalWorkedTime());
            return numberFormatter.convertMillisecondsToHoursMinutesAndSeconds(millis);
        }
        return workingJourney.getTotalWorkedTime();
    }

    /**
     * Task time minus worked time, both read from the journey; 02:30:00 task and 01:30:00 worked
     * give 01:00:00.
     */
    public String getTotalNotWorkedTime(WorkingJourney workingJourney, NumberFormatter numberFormatter) {
        long totalTaskTimeInMilliseconds = numberFormatter.getMillisecondsFromHoursMinutesAndSeconds(workingJourney.getTotalTaskTime());
        long totalWorkedTimeInMilliseconds = numberFormatter.getMillisecondsFromHoursMinutesAndSeconds(workingJourney.getTotalWorkedTime());
        long notWorkedTime = totalTaskTimeInMilliseconds - totalWorkedTimeInMilliseconds;
        return numberFormatter.convertMillisecondsToHoursMinutesAndSeconds(notWorkedTime);

    }

    /**
     * A last execution at 09:00 today and a start at 09:20 give 00:20:00.
     */
    public String getTotalTimeSinceLastTask(Date startHour, String dateAndTimeLastExecution, DateFormatter dateFormatter, NumberFormatter numberFormatter) {
        if (TextUtils.isEmpty(dateAndTimeLastExecution)) {
            //There is no last task execution, so return 0
            return "00:00:00";
        }
        Date lastDate = dateFormatter.parseISOFormatToDate(dateAndTimeLastExecution);
        if (getuMovUtils().isToday(lastDate)) {
            //The last execution was today, therefore startHour was after.
            long firstExecutionTime = lastDate.getTime();
            long secondExecutionTime = startHour.getTime();
            long millis = secondExecutionTime - firstExecutionTime;
            return numberFormatter.convertMillisecondsToHoursMinutesAndSeconds(millis);
        } else {
            //the last execution was in the past, so task start hour was first execution today.
            return "00:00:00";
        }
    }

    /**
     * The sum GeoPositionHistoricalService gives for the whole task, fetched again on every create
     * or update instead of being added to the stored value.
     */
    private int getTotalTraveledDistance(long taskId) {
        GeoPositionHistoricalService geoPositionHistoricalService = new GeoPositionHistoricalService(getContext());
        return geoPositionHistoricalService.getSumOfDistancesFromTask(taskId);
    }

}
