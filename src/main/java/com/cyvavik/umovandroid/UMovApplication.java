/*
 * Application subclass that holds process-wide state and the start-up wiring. onCreate publishes
 * the instance for getInstance and installs the uncaught exception handler and the expression log
 * writer. It then configures the image loader, starts the execution-time monitor service,
 * registers the push broadcast receiver and initializes the Crashlytics and Facebook SDKs. The
 * remaining fields are plain shared values that other code reads and writes through the getters
 * and setters. executeSynchronized serializes callers on this object's lock. manageUMovMeServices
 * re-evaluates the foreground, GPS, background sync and automatic sync services in one pass.
 */
package com.cyvavik.umovandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.androidservice.TaskExceededExecutionTimeMonitorService;
import com.cyvavik.umovandroid.androidservice.UMovForegroundService;
import com.cyvavik.umovandroid.androidservice.backgroundsyncdata.BackgroundSyncDataService;
import com.cyvavik.umovandroid.error.UMovUncaughtExceptionHandler;
import com.cyvavik.umovandroid.expressions.ExpressionLogWriter;
import com.cyvavik.umovandroid.lib.expressions.ExpressionLog;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.FenviLixService;
import com.cyvavik.umovandroid.service.UMovTroublesOnExecutionLogService;
import com.cyvavik.umovandroid.service.gps.GpsTrackingProviderFactory;
import com.cyvavik.umovandroid.sync.AutomaticSync;
import com.cyvavik.umovandroid.sync.MediaSyncController;
import com.cyvavik.umovandroid.type.LanguageOption;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;

import io.fabric.sdk.android.Fabric;

public class UMovApplication extends Application {

    private String lastActivity;
    private Class lastActivityClass;
    /**
     * Static handle returned by getInstance; it is null until onCreate runs.
     */
    private static UMovApplication instance;

    private String nfcCollectedValue;
    private boolean pendingSync;
    private LanguageOption languageToUpdate;

    //Verify if app is in foreground
    private boolean appInForeground;

    private double downtime;

    public static UMovApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any other start-up step, so code triggered by those steps can already reach
        // getInstance.
        instance = this;

        // setup handler for uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(new UMovUncaughtExceptionHandler(this));

        ExpressionLog.setWriter(new ExpressionLogWriter());

        configureImageLoader();

        startTaskExecutionTimeExceededService();

        // Smart Push
        FenviLixService.getInstance(this).registerFenviLixBroadcastReceiver();

        // Crashlytics integration
        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new com.c.a.a.a_2());

        // FaceBook integration
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
    }

    private void configureImageLoader(){
        new MultimediaLinksService(this).configureGlobalImageLoaderSettings();
    }

    private void startTaskExecutionTimeExceededService(){
        Intent intent = new Intent(this, TaskExceededExecutionTimeMonitorService.class);
        // Starts the monitor as a started service, so it is not bound to any activity's lifecycle.
        startService(intent);
    }

    /**
     * Runs the activity's onCreateBusiness. Any exception is printed, written to the log file with
     * the activity's class name, and shown in a toast, and then the activity is finished, so a
     * failing screen closes instead of crashing the process. The cast sits inside the try, so an
     * activity that is not a TTActivityBase is handled the same way.
     */
    public void doOnCreateBusinessOrResetApplication(Activity activity, Bundle savedInstanceState){
        try{
            ((TTActivityBase)activity).onCreateBusiness(savedInstanceState);
        }catch (Exception e){
            e.printStackTrace();

            UMovTroublesOnExecutionLogService logService = new UMovTroublesOnExecutionLogService(activity);
            logService.saveExceptionOnLogFile(e, "Erro ao executar o método onCreateBusiness da Activity " + activity.getClass().getName(),
                    "Exception gerada: " + e.getMessage());

            Toast.makeText(activity, activity.getResources().getString(R.string.activityOnCreateError) + " " + activity.getClass().getName(), Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    //
    //  GETTERS AND SETTERS
    //
    public String getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(String lastActivity) {
        this.lastActivity = lastActivity;
    }

    public String getNFCCollectedValue() {
        return nfcCollectedValue;
    }

    public void setNFCCollectedValue(String nfcCollectedValue) {
        this.nfcCollectedValue = nfcCollectedValue;
    }

    public void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public LanguageOption getLanguageToUpdate() {
        return languageToUpdate;
    }

    public void setLanguageToUpdate(LanguageOption languageToUpdate) {
        this.languageToUpdate = languageToUpdate;
    }

    public void setAppInForeground(boolean appInForeground) {
        this.appInForeground = appInForeground;
    }

    public boolean isAppInForeground() {
        return appInForeground;
    }

    /**
     * Runs r on the caller's thread while holding this application's monitor, so blocks passed
     * here by different threads never overlap. An exception from r propagates to the caller after
     * the lock is released.
     */
    public void executeSynchronized(Runnable r){

        synchronized(this) {
            r.run();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Installed in attachBaseContext, before onCreate, so classes from secondary dex files can
        // be loaded by everything that runs at start-up.
        MultiDex.install(this);

    }

    public Class getLastActivityClass() {
        return lastActivityClass;
    }

    public void setLastActivityClass(Class lastActivityClass) {
        this.lastActivityClass = lastActivityClass;
    }

    public double getDowntime() {
        return downtime;
    }

    public void setDowntime(double downtime) {
        this.downtime = downtime;
    }

    /**
     * The flag only decides whether pending media are sent right away. The foreground service, GPS
     * tracking, background sync service and automatic sync are re-managed on every call.
     */
    public void manageUMovMeServices(boolean timerTaskWasExcedeed){
        new UMovForegroundService().manageEmptyForegroundService(this, false);

        GpsTrackingProviderFactory.getInstance(this).manageGpsTracking();

        if(timerTaskWasExcedeed) {
            MediaSyncController.getInstance(this).sendMediasAsynchronously();
        }

        new BackgroundSyncDataService().manageService(this);

        AutomaticSync.getInstance().resetAutomaticSync(this);

    }
}
