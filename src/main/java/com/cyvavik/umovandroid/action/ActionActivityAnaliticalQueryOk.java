/*
 * Sends an online analytical query for one activity task over a date range. run first checks that
 * the end date is not before the start date, and only then starts a foreground sync whose listener
 * supplies the query string built by getData. If the dates are out of order, it shows a localized
 * error instead. The sync listener ignores the outcome and names no follow-up action, so the reply
 * is not used here.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.EnabledActivity;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;

import java.util.Calendar;
import java.util.Date;

public class ActionActivityAnaliticalQueryOk extends ActionBehavior {

	private DateFormatter dateFormatter = new DateFormatter();

	private Date startDate;
	private Date endDate;
	private EnabledActivity activityTask;
	private int filter;
	private String localeId;
	private String observation;

	public ActionActivityAnaliticalQueryOk(Activity activity, boolean withProcessingDialog, Date startDate, Date endDate, EnabledActivity activityTask, int filter, String localeId, String observation) {
		super(activity, withProcessingDialog);
		this.startDate = startDate;
		this.endDate = endDate;
		this.activityTask = activityTask;
		this.filter = filter;
		this.localeId = localeId;
		this.observation = observation;
	}

	/**
	 * Returns true when the end date is the same instant as the start date or later. For example,
	 * two dates at the same millisecond give true. Any exception, such as one from a null date,
	 * yields false, so the query is not sent.
	 */
	private boolean isValidDateComparation() {
		boolean result = false;
		try {
			Calendar iniDate = Calendar.getInstance();
			iniDate.setTime(startDate);
			Calendar endDate = Calendar.getInstance();
			endDate.setTime(this.endDate);
			if (endDate.after(iniDate) || endDate.equals(iniDate)) {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Builds the query payload from the fixed prefix 30= followed by start date, end date,
	 * activity task id, locale id, filter and observation, joined by @. Both dates use the
	 * formatter's internal format.
	 */
	private String getData() {
		StringBuilder sb = new StringBuilder();
		sb.append("30=");
		sb.append(dateFormatter.convertDateToStringInternalFormat(startDate));
		sb.append("@");
		sb.append(dateFormatter.convertDateToStringInternalFormat(endDate));
		sb.append("@");
		sb.append(activityTask.getId());
		sb.append("@");
		sb.append(localeId);
		sb.append("@");
		sb.append(filter);
		sb.append("@");
		sb.append(observation);

		return sb.toString();
	}

	@Override
	public void run() {
		if (isValidDateComparation()) {
			new ForegroundSyncController(getActivity(), getProcessingDialog(), 10, new SyncListener() {

				public void onSyncEnd(boolean isSuccess, SyncResult result, boolean isConnected) {}

				public void onSyncBegin() {}

				public ActionBehavior getActionBehavior() {
					return null;
				}

				public String getDataOnlineQuery() {
					return getData();
				}

			}).sync();

		} else {
			showMessage(LanguageService.getValue(getActivity(), "message.startDateForbiddenFinishDate"));
		}
	}
}
