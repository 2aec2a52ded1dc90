/*
 * Checks whether each of up to three configured sync URLs can be reached and shows a report. sync
 * posts to the main looper and starts an AsyncTask. onPreExecute creates the report and shows a
 * processing dialog, doInBackground probes each URL, and onPostExecute dismisses the dialog and
 * shows the report as a message. The report and dialog fields carry state between these steps. The
 * report lists one status line per URL, then the resolved executable URLs and the index of the
 * current URL.
 */
package com.cyvavik.umovandroid.sync;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.ProcessingDialog;

public class CommunicationTest {

    private Activity activity;
    private ProcessingDialog dialog;
    private StringBuilder report;
    private SystemParameters systemParameters;
    private FeatureToggle featureToggle;

    public CommunicationTest(Activity activity) {
        this.activity = activity;
        this.systemParameters = new SystemParametersService(this.activity).getSystemParameters();
        this.featureToggle = new FeatureToggleService().getFeatureToggle();
    }

    public void sync() {
        // AsyncTask must be created and executed on the UI thread, so posting to the main looper
        // lets sync be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return runTest(params);
                    }

                    @Override
                    protected void onPostExecute(Void unused) {
                        finishTest(unused);
                    }

                    @Override
                    protected void onPreExecute() {
                        beforeSync();
                    }

                    protected Void runTest(Void... params) {
                        doTest();
                        return null;
                    }

                    protected void finishTest(Void unused) {
                        afterSync();
                    }
                }.execute();
            }
        });
    }

    private void beforeSync() {
        // A fresh builder for each run keeps earlier results out of the report.
        this.report = new StringBuilder();
        showProcessingDialog();
    }

    private void afterSync() {
        dismissProcessingDialog();
        MaterialDesignShowMessageService
                .getInstance(activity)
                .showSimpleMessage("", report.toString(), null, false, null);
    }

    private void showProcessingDialog() {
        dialog = new ProcessingDialog(activity);
        dialog.show();
    }

    private void dismissProcessingDialog() {
        dialog.dismiss();
    }

    private void doTest() {
        dialog.setMode(ProcessingDialog.MODE_SENDING_DATA);

        SyncUrlResolver urlResolver = new SyncUrlResolver(activity);

        StringBuilder urlStatusBuilder = new StringBuilder();
        StringBuilder complementaryInfoBuilder = new StringBuilder();
        String status = LanguageService.getValue(activity, "communicationTest.status");
        urlStatusBuilder.append(status).append('\n');
        String info = LanguageService.getValue(activity, "communicationTest.info");
        complementaryInfoBuilder.append(info).append('\n');

        String serverExecutableUrl;
        // count takes the values 1, 2 and 3, one for each configured URL slot.
        for (int count = 1; count < 4; count++) {

            try {
                String urlCount = "URL" + count + ": ";
                urlStatusBuilder.append(urlCount);
                complementaryInfoBuilder.append(urlCount);

                // An empty URL is reported OFFLINE without any connection, and nothing is added
                // after its label in the info section; for example, an empty URL2 gives "URL2:
                // OFFLINE".
                if ((count == 1 && systemParameters.getUrl1().length() == 0) || (count == 2 && systemParameters.getUrl2().length() == 0) || (count == 3 && systemParameters.getUrl3().length() == 0)) {
                    urlStatusBuilder.append("OFFLINE");
                } else {
                    serverExecutableUrl = urlResolver.getServerExecutableUrl(count);
                    complementaryInfoBuilder.append(serverExecutableUrl);

                    // The probe requests package 99 built for this URL index, and only HTTP 200
                    // counts as reachable.
                    int responseCode = makeConnection(urlResolver.buildPackageUrl(99, count), systemParameters);
                    if (isCommunicationTestSuccessful(responseCode)) {
                        urlStatusBuilder.append("OK");
                    } else {
                        // A non-200 code is thrown, so the catch block reports it OFFLINE, the
                        // same as a connection error.
                        throw new Exception();
                    }
                }
            } catch (Throwable e) {
                urlStatusBuilder.append("OFFLINE");
            }
            urlStatusBuilder.append('\n');
            complementaryInfoBuilder.append('\n');
        }
        String currentUrl = LanguageService.getValue(activity, "communicationTest.currentUrl");
        complementaryInfoBuilder.append(currentUrl).append(' ').append("URL").append(systemParameters.getCurrentUrlIndex());
        // For example, with only URL1 reachable the report reads the status text, then "URL1: OK",
        // "URL2: OFFLINE" and "URL3: OFFLINE", a blank line, the info text, one line per URL and
        // "... URL1" for the current index.
        report.append(urlStatusBuilder).append('\n').append(complementaryInfoBuilder);
    }

    private int makeConnection(String url, SystemParameters systemParameters) {
        HttpConnector connector = new HttpConnector(activity);
        // The cast selects the byte[] overload, so the probe sends no body.
        HttpConnectorResult result = connector.connect(url, (byte[]) null);

        return result.getResponseCode();
    }

    private boolean isCommunicationTestSuccessful(int responseCode) {
        return responseCode == 200;
    }

}
