/*
 * Records the start and end times of working-journey tasks in one stored record per date, each
 * record holding five start and five end time slots and persisted through the DAO that CrudService
 * is built with. createOrUpdateTimeWorkIntervals first checks a feature toggle and the task's
 * journey flags. It then finds or creates the record for the current date, writes the history's
 * finish time into the lowest empty start or end slot, and saves it. The other public methods
 * report whether any of today's slots is still empty, or pass straight through to the DAO for
 * lookup by date, pending-send retrieval, marking sent and deletion by date.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.dao.TimeWorkIntervalsDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.TimeWorkIntervals;

import java.util.Calendar;
import java.util.Date;

public class TimeWorkIntervalsService extends CrudService<TimeWorkIntervals> {

	private TimeWorkIntervalsDAO timeWorkIntervalsDao;
	private DateFormatter dateFormatter;

	public TimeWorkIntervalsService(final Context context) {
		super(new TimeWorkIntervalsDAO(context));

		// A typed reference is kept so DAO-specific queries such as retrieveByDate and
		// retrieveMustSend can be called; the cast holds only if getDAO yields a
		// TimeWorkIntervalsDAO.
		this.timeWorkIntervalsDao = (TimeWorkIntervalsDAO) getDAO();
		this.dateFormatter = new DateFormatter();
	}

	/**
	 * Retorna a data/hora agora com precisão em minutos, ou seja zerando os
	 * segundos e milissegundos
	 */
	private Date getNow() {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		return now.getTime();
	}

	/**
	 * Retorna só a hora da atividade historica
	 */
	private String getTimeFromActivityHistorical(DateFormatter dateFormatter, ActivityHistorical activityHistorical) {

		// The slot value comes from the history's recorded finish time, not the clock, and the
		// history string must be in the internal format for this parse.
		Date dateAndTimeToWork = dateFormatter.convertStringInternalFormatToDateAndTime(activityHistorical.getDateAndTimeFinish());
		return dateFormatter.convertDateToStringDBFormat(dateAndTimeToWork, false, true);
	}

	public void createOrUpdateTimeWorkIntervals(ActivityTask activityTask, ActivityHistorical activityHistorical) {

		// Nothing is read or stored when the toggle is off or the task is neither a journey start
		// nor a journey end; a task flagged as both is treated as a start by the branch below.
		if (!new FeatureToggleService(getContext()).getFeatureToggle().isEnableWorkingJourney()
				|| (!activityTask.isWorkingJourneyStart() && !activityTask.isWorkingJourneyEnd())) {
			return;
		}

		AgentService agentService = new AgentService(getContext());
		Agent agent = agentService.getCurrentAgent();

		Date nowDate = this.getNow();

		// The record key is built from the device's current time, not from the history, so a task
		// that finished before midnight but is processed after it lands in the next date's record.
		String dateToWork = dateFormatter.convertDateToStringDBFormat(nowDate, true, false);

		// When no record exists for the date, the helper creates and persists one first, so the
		// update below always targets a stored row.
		TimeWorkIntervals timeWorkIntervalsToWork = retrieveTimeWorIntervalsForCurrentDate(dateToWork, agent.getCentralClientId(),
				agent.getCentralId());

		String timeToWork = getTimeFromActivityHistorical(this.dateFormatter, activityHistorical);

		if (activityTask.isWorkingJourneyStart()) {
			setWorkTimeStart(timeWorkIntervalsToWork, timeToWork);
		} else {
			setWorkTimeEnd(timeWorkIntervalsToWork, timeToWork);
		}

		// When all five slots of the needed kind are already filled, the setters change nothing
		// and the record is saved unchanged.
		update(timeWorkIntervalsToWork);
	}

	private TimeWorkIntervals retrieveTimeWorIntervalsForCurrentDate(String dateToWork, long centralClientId, long centralId) {
		// The lookup uses the date alone, without client or agent id; a new record gets both ids
		// and is flagged mustSend.
		TimeWorkIntervals timeWorkIntervalsToWork = retrieveByDate(dateToWork);
		if (timeWorkIntervalsToWork == null) {
			timeWorkIntervalsToWork = new TimeWorkIntervals();
			timeWorkIntervalsToWork.setClientId(centralClientId);
			timeWorkIntervalsToWork.setAgentId(centralId);
			timeWorkIntervalsToWork.setDate(dateToWork);
			timeWorkIntervalsToWork.setMustSend(true);
			create(timeWorkIntervalsToWork);
		}
		return timeWorkIntervalsToWork;
	}

	private void setWorkTimeStart(TimeWorkIntervals timeInterval, String timeToWork) {
		// Fills the first empty start slot, where TextUtils.isEmpty counts both null and "" as
		// empty; with slots 1 and 2 set the time goes to slot 3, and with all five set it is
		// dropped.
		if (TextUtils.isEmpty(timeInterval.getInitialHour1())) {
			timeInterval.setInitialHour1(timeToWork);
		} else if (TextUtils.isEmpty(timeInterval.getInitialHour2())) {
			timeInterval.setInitialHour2(timeToWork);
		} else if (TextUtils.isEmpty(timeInterval.getInitialHour3())) {
			timeInterval.setInitialHour3(timeToWork);
		} else if (TextUtils.isEmpty(timeInterval.getInitialHour4())) {
			timeInterval.setInitialHour4(timeToWork);
		} else if (TextUtils.isEmpty(timeInterval.getInitialHour5())) {
			timeInterval.setInitialHour5(timeToWork);
		}
	}

	private void setWorkTimeEnd(TimeWorkIntervals timeInterval, String timeToWork) {
		// End slots fill independently of start slots, so two ends after one start put a value in
		// FinalHour2 while InitialHour2 is still empty.
		if (TextUtils.isEmpty(timeInterval.getFinalHour1())) {
			timeInterval.setFinalHour1(timeToWork);
		} else if (TextUtils.isEmpty(timeInterval.getFinalHour2())) {
			timeInterval.setFinalHour2(timeToWork);
		} else if (TextUtils.isEmpty(timeInterval.getFinalHour3())) {
			timeInterval.setFinalHour3(timeToWork);
		} else if (TextUtils.isEmpty(timeInterval.getFinalHour4())) {
			timeInterval.setFinalHour4(timeToWork);
		} else if (TextUtils.isEmpty(timeInterval.getFinalHour5())) {
			timeInterval.setFinalHour5(timeToWork);
		}
	}

	public boolean stillHaveFreeTimeIntervalToRegisterWorkForToday() {
		String dateToWork = dateFormatter.convertDateToStringDBFormat(this.getNow(), true, false);
		TimeWorkIntervals timeWorkIntervalToWork = retrieveByDate(dateToWork);

		if (timeWorkIntervalToWork == null) {
			return true;
		}

		// Start and end slots are checked together, so a day with five starts and four ends still
		// reports free space.
		return TextUtils.isEmpty(timeWorkIntervalToWork.getInitialHour1()) || TextUtils.isEmpty(timeWorkIntervalToWork.getFinalHour1())
				|| TextUtils.isEmpty(timeWorkIntervalToWork.getInitialHour2()) || TextUtils.isEmpty(timeWorkIntervalToWork.getFinalHour2())
				|| TextUtils.isEmpty(timeWorkIntervalToWork.getInitialHour3()) || TextUtils.isEmpty(timeWorkIntervalToWork.getFinalHour3())
				|| TextUtils.isEmpty(timeWorkIntervalToWork.getInitialHour4()) || TextUtils.isEmpty(timeWorkIntervalToWork.getFinalHour4())
				|| TextUtils.isEmpty(timeWorkIntervalToWork.getInitialHour5()) || TextUtils.isEmpty(timeWorkIntervalToWork.getFinalHour5());
	}

	public TimeWorkIntervals retrieveByDate(String date) {
		return timeWorkIntervalsDao.retrieveByDate(date);
	}

	public DataResult<TimeWorkIntervals> retrieveMustSend() {
		return timeWorkIntervalsDao.retrieveMustSend();
	}

	public void updateToSent(String id) {
		timeWorkIntervalsDao.updateToSent(id);
	}

	public void deleteByDate(String dateToClean) {

		// Deletion goes through a record that carries only the date; what it matches is up to the
		// DAO's delete.
		TimeWorkIntervals timeWorkIntervalToWork = new TimeWorkIntervals();
		timeWorkIntervalToWork.setDate(dateToClean);

		timeWorkIntervalsDao.delete(timeWorkIntervalToWork);
	}
}
