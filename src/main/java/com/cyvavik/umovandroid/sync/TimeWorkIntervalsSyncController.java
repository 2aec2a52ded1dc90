/*
 * Uploads pending time work intervals on a background thread, then handles the local rows the
 * server accepted. sendData loads the intervals into a field, which getDataAsJson serializes, and
 * calls connect on a new thread. The shared connecting flag stops a second upload from starting
 * while one is running. For each successful result, the date part of its id decides what happens:
 * today's rows are kept and marked sent, and rows for any other day are deleted.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.BusinessResponseProcessResult;
import com.cyvavik.umovandroid.model.TimeWorkIntervals;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.TimeWorkIntervalsService;

import java.util.Calendar;
import java.util.List;

public class TimeWorkIntervalsSyncController extends BusinessCommunicationSyncController{

    /**
     * Single shared instance, created on the first getInstance call using that call's context.
     */
    private static TimeWorkIntervalsSyncController instance = null;
    private List<TimeWorkIntervals> timeWorkIntervals;

    public static TimeWorkIntervalsSyncController getInstance(Context context){
        if(instance == null)
            instance = new TimeWorkIntervalsSyncController(context);
        return instance;
    }

    private TimeWorkIntervalsSyncController(Context context) {
        super(context);
    }

    public synchronized void sendData() {
        // Does nothing while an upload is running or when the working journey feature is off.
        if(!connecting && new FeatureToggleService(getContext()).getFeatureToggle().isEnableWorkingJourney()) {
            final TimeWorkIntervalsService timeWorkIntervalsService = new TimeWorkIntervalsService(getContext());
            timeWorkIntervals = timeWorkIntervalsService.retrieveMustSend().getQueryResult();
            // An empty list starts no thread, and connecting stays false.
            if (timeWorkIntervals.size() > 0) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null result leaves every row as it is.
                            List<BusinessResponseProcessResult> result = connect();
                            if (result != null) {
                                for (BusinessResponseProcessResult processResult : result) {
                                    if (processResult.isSuccess()) {
                                        // The id is split into parts; the second part is a date in
                                        // database format, compared with today formatted the same
                                        // way. Any exception, such as one from a malformed id,
                                        // ends the loop and skips the remaining results.
                                        String[] values = splitKey(processResult.getId());
                                        String date = values[1];
                                        // Today's intervals are kept and only marked as sent
                                        if (date.equals(getTodayAsDBFormat())) {
                                            timeWorkIntervalsService.updateToSent(date);
                                        } else {
                                            timeWorkIntervalsService.deleteByDate(date);
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){
                            Log.i("uMov", e.toString());
                        }finally {
                            // Cleared in finally so a failed upload never blocks later calls.
                            connecting = false;
                        }
                    }
                });
                // Set before the thread starts, inside the synchronized method, so a call arriving
                // while the thread runs already sees it as true.
                connecting = true;
                thread.start();
            }
        }
    }

    @Override
    public String getUrlServicePath() {
        return "/agent/computeJourneySchedules";
    }

    @Override
    public String getDataAsJson() {
        // Serializes the list loaded by the most recent sendData call.
        return new Gson().toJson(timeWorkIntervals);
    }

    /**
     * Seconds and milliseconds are zeroed before the date is formatted.
     */
    private String getTodayAsDBFormat(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new DateFormatter().convertDateToStringDBFormat(calendar.getTime(), true, false);
    }
}
