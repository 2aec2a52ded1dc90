/*
 * Tears down application state in several situations: a full data wipe, a logoff, an invalid login
 * found inside the app, and an extraction error; it can also clean up interrupted executions in
 * consultation sections. Four entry points call stopServices first and releaseMemoryInstances
 * later. stopServices halts push notifications, automatic sync, GPS updates, the foreground and
 * background sync services and pending geoposition requests. releaseMemoryInstances resets static
 * task-execution flags and cached singletons. Only the wipe path deletes files and table content,
 * which it does inside a database transaction. The failure paths show a message on the current
 * activity and may reset the app from the message callback.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.ActionResetApp;
import com.cyvavik.umovandroid.androidservice.UMovForegroundService;
import com.cyvavik.umovandroid.androidservice.backgroundsyncdata.BackgroundSyncDataService;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.geoposition.ActivityTaskGeoPositionRequester;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.gps.GpsTrackingProviderFactory;
import com.cyvavik.umovandroid.sync.AutomaticSync;
import com.cyvavik.umovandroid.sync.MediaSyncController;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.larepublica.expanableTaskSection.ExpandableTaskSection;
import com.cyvavik.umovandroid.view.lib.ViewController;
import com.cyvavik.umovandroid.view.theme.CustomActivityBackground;

import java.util.List;

public class ClearDataService extends Service {

    /**
     * These services are used only by
     * deleteActivityHistoricalsAndFieldHistoricalsWhenCurrentSectionIsConsultation. Field
     * initializers run after super(context) has returned, so getContext() here sees the context
     * handed to the constructor.
     */
    private TaskService taskService = new TaskService(getContext());
    private SectionService sectionService = new SectionService(getContext());
    private FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getContext());
    private ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());
    private ExecutionStateService executionStateService = new ExecutionStateService(getContext());
    private ActivityTaskService activityTaskService = new ActivityTaskService(getContext());


    public ClearDataService(Context context) {
        super(context);
    }

    /**
     * The full wipe stops services before anything is deleted, so automatic sync, GPS and
     * background sync are no longer running while deleteData empties files and tables. In-memory
     * state is then reset, the agent and theme are released and the current version is saved. The
     * saved task list state, the media sync instance and the traveled distance are cleared last.
     */
    public void releaseForClearData() {
        stopServices();
        new PicassoService(getContext()).clearImageDiskCache();
        new AppRuntime(getContext()).clearData();
        deleteData();
        releaseMemoryInstances();
        releaseAgentRefreshBackgroundAndSaveCurrentVersion();
        new ExpandableTaskSection.TaskListState(getContext()).removeTaskListState();
        MediaSyncController.getInstance(getContext()).releaseInstance();
        TraveledDistanceService.getInstance(getContext()).clearTraveledDistance();
    }

    /**
     * Logoff keeps all stored data because deleteData is not called. It marks the user as logged
     * out and closes the database as its last step, after every other step that could still touch
     * it.
     */
    public void releaseForLogoff() {
        stopServices();
        releaseMemoryInstances();
        new MobileParametersService(getContext()).updateUserLoggedOut(true);
        new ExpandableTaskSection.TaskListState(getContext()).removeTaskListState();
        MediaSyncController.getInstance(getContext()).releaseInstance();
        DataBaseManager.getInstance(getContext()).closeDataBase();
    }

    /**
     * Used when a login is rejected while the app is in use. The current agent's memorized
     * password is turned off and the next login is forced online, so stored credentials alone
     * cannot start the next session. The message's Runnable then resets the app to the login
     * screen.
     */
    public void showMessageAndBackToStartAfterInvalidLoginFromInsideApplication() {
        stopServices();
        releaseMemoryInstances();
        // This reads the stored agent from the database. That still works here because
        // releaseMemoryInstances only clears the logged flag and does not call releaseAgent.
        disableMemorizePasswordOnAgent();
        new MobileParametersService(getContext()).forceNextLoginOnline(true);
        String message = getContext().getResources().getString(R.string.invalidLoginFromInsideApplication);
        MaterialDesignShowMessageService.getInstance(ViewController.getCurrentActivity())
                .showSimpleMessage(null, message, new Runnable() {
                    @Override
                    public void run() {
                        showLoginScreen();
                    }
        }, false, null);
    }

    /**
     * Unlike the method above, this one stops no services, releases nothing and passes no
     * callback, so the user stays on the current screen. Only the next login is forced online.
     */
    public void showMessageAfterInvalidLoginWhenSendRemainingDataOnChangeUser() {
        new MobileParametersService(getContext()).forceNextLoginOnline(true);
        String message = getContext().getResources().getString(R.string.invalidLoginFromInsideApplicationWhenSendRemainingDataOnChangeUser);
        MaterialDesignShowMessageService.getInstance(ViewController.getCurrentActivity())
                .showSimpleMessage(null, message, null, false, null);
    }

    /**
     * The data is reset through DataService.resetData(true) before the message is shown. The
     * syncHeader is captured by the callback, which decides after the message whether the app goes
     * back to login.
     */
    public void showMessageAndBackToStartAfterExtractionError(String msgError, final SyncHeader syncHeader) {
        stopServices();
        releaseMemoryInstances();
        new DataService(getContext()).resetData(true);
        new MobileParametersService(getContext()).forceNextLoginOnline(true);
        MaterialDesignShowMessageService.getInstance(ViewController.getCurrentActivity())
                .showSimpleMessage(null, msgError, new Runnable() {
                    @Override
                    public void run() {
                        if (mustShowLoginScreen(syncHeader))
                            showLoginScreen();
                    }
                }, false, null);
    }

    /**
     * Returns true for a missing header or any non-zero stat. For example, a null header or stat 3
     * resets the app, while stat 0 leaves the user where they are.
     */
    private boolean mustShowLoginScreen(SyncHeader syncHeader) {
        return syncHeader == null || syncHeader.getStat() != 0;
    }

    /**
     * The reset action is built on whichever activity is current when the callback runs, not on
     * the service context.
     */
    private void showLoginScreen() {
        new ActionResetApp(ViewController.getCurrentActivity()).execute();
    }

    private void stopServices() {
        FenviLixService.getInstance(getContext()).stopReceivePushNotification();
        AutomaticSync.releaseInstance();
        GpsTrackingProviderFactory.getInstance(getContext()).removeUpdates();
        new UMovForegroundService().stopService(getContext());
        ActivityTaskGeoPositionRequester.cancelAllRequester();
        // This step passes the application context from UMovApplication rather than getContext().
        new BackgroundSyncDataService().stop(UMovApplication.getInstance().getApplicationContext());
    }

    /**
     * Media files and sync counters are cleared first, then table content is deleted inside one
     * transaction.
     */
    private void deleteData() {
        new MultimediaLinksService(getContext()).deleteAllMultimediaFiles();
        new ImageService(getContext()).deleteAllImageFiles();
        new VideoService(getContext()).deleteAllVideoFiles();
        new AudioPlayerAndRecorderService(getContext()).deleteAllAudioFiles();
        SyncCounterAndVerbasService.getInstance(getContext()).clear();

        try {
            DataBaseManager.getInstance(getContext()).beginDatabaseTransaction();

            DataBaseManager.getInstance(getContext()).deleteTablesContentOnDataReset(true);

            // setTransactionSuccessful is reached only if the delete returns normally.
            DataBaseManager.getInstance(getContext()).setTransactionSuccessful();
        }
        finally {
            // The finally block ends the transaction even when the delete throws, so the
            // transaction is never left open.
            DataBaseManager.getInstance(getContext()).endDataBaseTransaction();
        }
    }

    private void releaseMemoryInstances() {
        TaskExecutionManager.clearExecution();
        TaskExecutionManager.setCheckGPSOnMenuAlreadyDone(false);
        TaskExecutionManager.clearValueToFindOnTasksSearch();
        // Mode 0 is the value the task-display mode is reset to.
        TaskExecutionManager.setModeShowTasks(0);
        new TaskService(getContext()).clearTasksToShowOnActivityTasks();
        AgentService.setAgentLogged(false);
        SystemParametersService.releaseInstanceSystemParameters();
        ExecutionStateService.releaseExecutionState();
    }

    /**
     * Releases the logged agent, the cached background instance and the custom theme (set to
     * null), then records the running version.
     */
    private void releaseAgentRefreshBackgroundAndSaveCurrentVersion() {
        new AgentService(getContext()).releaseAgent();
        CustomActivityBackground.releaseInstance();
        new CustomThemeService(getContext()).setCustomTheme(null);
        new VersionService(getContext()).saveCurrentVersion();
    }

    /**
     * Loads the stored agent, clears its memorize-password flag and writes it back with update.
     */
    private void disableMemorizePasswordOnAgent() {
        AgentService agentService = new AgentService(getContext());
        Agent agent = agentService.getCurrentAgent();
        agent.setMemorizePassword(false);
        agentService.update(agent);
    }

    /**
     * Goes through every stored execution state. It acts only on states whose incomplete item
     * belongs to an existing consultation section; other states, and states whose section is
     * missing, are kept. For a matching state it deletes the field historicals of the incomplete
     * activity historical. It then re-reads them and cancels the activity only when none remain.
     */
    public void deleteActivityHistoricalsAndFieldHistoricalsWhenCurrentSectionIsConsultation() {

        List<ExecutionState> executionStates = executionStateService.retrieveAll().getQueryResult();

        for (ExecutionState executionState : executionStates) {

            Section section = sectionService.retrieveById(executionState.getIncompleteItemSectionId());

            if(section != null && section.isConsultationSection()) {

                fieldHistoricalService.deleteByActivityHistorical(executionState.getIncompleteActivityHistoricalId());

                ActivityHistorical activityHistorical = activityHistoricalService.retrieveById(executionState.getIncompleteActivityHistoricalId());

                if (activityHistorical != null) {
                    List<FieldHistorical> fieldHistoricalList = fieldHistoricalService.retrieveByActivityHistorical(activityHistorical.getId()).getQueryResult();

                    if(fieldHistoricalList.isEmpty()) {

                        ActivityTask activity = activityTaskService.retrieveById(executionState.getIncompleteItemActivityId());
                        Task task = taskService.retrieveById(executionState.getIncompleteItemTaskId());

                        activityTaskService.cancelActivity(activityHistorical, activity,
                                task, true);
                    }
                }
                // This call sits inside the consultation branch, so the state is deleted even when
                // no activity historical was found for it.
                executionStateService.delete(executionState);
            }
        }
    }
}
