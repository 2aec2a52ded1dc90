/*
 * Opens the web routing screen for the agent's schedules and can include the device's current
 * position. doAction loads the schedules and an authorization code, and stops with a message on
 * the result if either is missing. With manual-only routing it continues at once with no location;
 * otherwise it starts a geocoordinate capture on the UI thread. The class is its own capture
 * callback: success passes "lat,long", an error passes an empty string, and fake GPS shows a retry
 * confirmation. loadWebRouterData serializes the schedules to JSON, stores the result in
 * TaskExecutionManager, and starts ActivityWebRouter itself rather than through the result intent.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.component.GeocoordinateCaptureCallback;
import com.cyvavik.umovandroid.component.GettingGeocoordinate;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.webrouter.WebRouterSchedule;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.service.WebRouterService;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.ActivityWebRouter;
import com.cyvavik.umovandroid.view.ProcessingDialog;

import java.util.List;

public class ActionShowWebRouter extends LinkedAction implements GeocoordinateCaptureCallback {
    
    private WebRouterService webRouterService;
    private GettingGeocoordinate gettingGeocoordinate;
    private ProcessingDialog processingDialog;
    /**
     * Set in doAction and read later by getWebRouterURL, which may run after the asynchronous
     * location capture finishes.
     */
    private String authorizationCodeForWebRouterModule;
    private LanguageService languageService;
    private SettingsPropertiesService settingsPropertiesService;
    private SystemParameters systemParameters;
    private AgentService agentService;
    private UMovUtils uMovUtils;
    /**
     * Kept as a field because serialization can happen later, inside a capture callback, not
     * within doAction.
     */
    private List<WebRouterSchedule> webRouterSchedules;
    private MaterialDesignShowMessageService materialDesignShowMessageService;
    private TaskService taskService;

    public ActionShowWebRouter(Activity activityOrigin) {
        super(activityOrigin, true);
        addConstraint(new DowntimeConstraint(getActivity()));
        webRouterService = new WebRouterService(getActivity());
        gettingGeocoordinate = new GettingGeocoordinate(getActivity(), this);
        processingDialog = new ProcessingDialog(getActivity());
        languageService = new LanguageService(getActivity());
        settingsPropertiesService = new SettingsPropertiesService(getActivity());
        systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
        agentService = new AgentService(getActivity());
        uMovUtils = new UMovUtils(getActivity());
        materialDesignShowMessageService = MaterialDesignShowMessageService.getInstance(getActivity());
        taskService = new TaskService(getActivity());
    }

    @Override
    public void doAction() {
        webRouterSchedules =  taskService.getWebRouterSchedules(systemParameters);
        // With no schedules, only a message is set and no screen is opened.
        if (webRouterSchedules.isEmpty()) {
            getResult().setMessage(getActivity().getResources().getString(R.string.noTasksToBeScripted));
        }
        else {
            authorizationCodeForWebRouterModule = webRouterService.getAuthorizationCodeForWebRouterModule();
            if (TextUtils.isEmpty(authorizationCodeForWebRouterModule)) {
                getResult().setMessage(getActivity().getResources().getString(R.string.webRouterAccessFail));
            }
            else {
                // For example, manual routing allowed and Google routing not allowed gives true,
                // so no location is captured.
                if (hasOnlyManualRouting()) {
                    loadWebRouterData("");
                }
                else {
                    // Capture is started on the UI thread. Its outcome arrives through the
                    // onCapture callbacks below, each of which ends in loadWebRouterData or the
                    // retry dialog.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gettingGeocoordinate.setMustStopAttempts(true);
                            gettingGeocoordinate.getGeocoordinate(true);    
                        }
                    });
                }
            }
        }
    }

    private boolean hasOnlyManualRouting() {
        boolean allowsManualRouting = systemParameters.isAllowsManualRouting();
        boolean allowsGoogleRouting = systemParameters.isAllowsGoogleRouting();
        return allowsManualRouting && !allowsGoogleRouting;
    }
    
    /**
     * currentLatLongString is either empty or "latitude,longitude". Serialization runs on the
     * calling thread; only the dialog dismissal and the activity launch are posted to the UI
     * thread.
     */
    private void loadWebRouterData(final String currentLatLongString) {
        final String webRouterData = webRouterService.serializeWebRouterDataToJson(webRouterSchedules, currentLatLongString);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses the dialog shown by onCaptureProgress. On the manual-only path no
                // dialog was shown.
                processingDialog.dismiss();
                Intent intent = new Intent(getActivity(), ActivityWebRouter.class);
                intent.putExtra("webRouterUrl", getWebRouterURL());
                // The JSON goes through the manager singleton, not an intent extra, and is stored
                // before the activity starts.
                TaskExecutionManager.getInstance().setWebRouterData(webRouterData);
                getActivity().startActivity(intent); 
            }            
        });
    }

    private String getWebRouterURL() {
        // Produces base + "/?authorization=<code>&language=<saved locale>&schema=<compilation in
        // lower case>".
        return new StringBuilder(systemParameters.getWebRouterUrl())
            .append("/?authorization=" + authorizationCodeForWebRouterModule)
            .append("&language=" + languageService.getLocaleSavedOnSystemParameters())
            .append("&schema=" + settingsPropertiesService.getSettingsProperties().getCompilation().toLowerCase())
            .toString();
    }

    private void showGeoocordinateCaptureErrorMessage() {
        String title = LanguageService.getValue(getActivity(), "general.message"); 
        String message = getActivity().getString(R.string.onCaptureErrorConfirmation);
        String yesLabel = LanguageService.getValue(getActivity(), "general.yes");
        String backLabel = LanguageService.getValue(getActivity(), "general.back");
        // Yes starts a new ActionShowWebRouter that repeats the whole flow. Back passes a null
        // action.
        Runnable yesAction = new Runnable() {
            @Override
            public void run() {
                new ActionShowWebRouter(getActivity()).execute();
            }
        };
        processingDialog.dismiss();
        materialDesignShowMessageService.showConfirmationMessage(title, message, yesLabel, backLabel, yesAction, null);
    }

    @Override
    public void onCaptureProgress() {
        processingDialog.setMode(ProcessingDialog.NO_MODE, getActivity().getResources().getString(R.string.onCaptureProgress));
        processingDialog.show();
    }

    @Override
    public void onCaptureSuccess(Location loc) {
        loadWebRouterData(String.valueOf(loc.getLatitude()) + "," + String.valueOf(loc.getLongitude()));
    }

    @Override
    public void onCaptureError() {
        // A failed capture still opens the screen, just without a position.
        loadWebRouterData("");
    }

    @Override
    public void onCaptureUsingFakeGps() {
        // Fake GPS is not accepted as a position. The user is offered a retry instead of
        // continuing.
        showGeoocordinateCaptureErrorMessage();
    }
    
    public void flowOnCaptureFail(String emailAgent) {
        // Shows the same retry confirmation as onCaptureUsingFakeGps.
        showGeoocordinateCaptureErrorMessage();
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }

}
