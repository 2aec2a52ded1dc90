/*
 * Uploads working journeys that are ready to be sent on a background thread, then deletes each one
 * the server reports as processed successfully. sendData loads every ready journey into a field,
 * which getDataAsJson serializes, and calls connect on a new thread. The connecting flag is set
 * before the thread starts and cleared when it ends, so overlapping calls do nothing.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.cyvavik.umovandroid.model.BusinessResponseProcessResult;
import com.cyvavik.umovandroid.model.WorkingJourney;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.WorkingJourneyReadyToBeSentService;

import java.util.List;

public class WorkingJourneySyncController extends BusinessCommunicationSyncController {

    private static WorkingJourneySyncController instance = null;
    private List<WorkingJourney> workingJourneys;

    /**
     * Single shared instance, created on the first call.
     */
    public static WorkingJourneySyncController getInstance(Context context) {
        if(instance == null)
            instance = new WorkingJourneySyncController(context);
        return instance;
    }

    private WorkingJourneySyncController(Context context) {
        super(context);
    }

    public synchronized void sendData() {
        if(!connecting && new FeatureToggleService(getContext()).getFeatureToggle().isEnableWorkingJourney()) {
            final WorkingJourneyReadyToBeSentService workingJourneyReadyToBeSentService = new WorkingJourneyReadyToBeSentService(getContext());
            // Takes every ready row, not a filtered subset. An empty result starts no thread.
            workingJourneys = workingJourneyReadyToBeSentService.retrieveAll().getQueryResult();
            if (workingJourneys.size() > 0) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<BusinessResponseProcessResult> result = connect();
                            if (result != null) {
                                for (BusinessResponseProcessResult processResult : result) {
                                    if (processResult.isSuccess()) {
                                        // The id splits into a task id (first part, parsed as a
                                        // long) and a date (second part). A non-numeric task id
                                        // throws; the exception is logged and the remaining
                                        // results are skipped.
                                        String[] values = splitKey(processResult.getId());
                                            workingJourneyReadyToBeSentService.deleteByTaskAndDate(Long.valueOf(values[0]), values[1]);
                                    }
                                }
                            }
                        }catch (Exception e){
                            Log.i("uMov", e.toString());
                        }finally {
                            // Reset in finally so an error never leaves uploads blocked.
                            connecting = false;
                        }
                    }
                });
                // Set before the thread starts so overlapping sendData calls return early.
                connecting = true;
                thread.start();
            }
        }
    }

    @Override
    public String getUrlServicePath() {
        return "/task/computeDailyResume";
    }

    @Override
    public String getDataAsJson() {
        return new Gson().toJson(workingJourneys);
    }
}
