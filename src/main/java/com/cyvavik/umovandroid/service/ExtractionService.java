/*
 * Applies downloaded sync packages to the local database and then runs the follow-up work a sync
 * needs. In startExtraction, the main path, it raises a static extracting flag and a stored
 * incomplete-extraction flag, then extracts every stored package inside one database transaction
 * and deletes the packages. On an OK result it also refreshes feature toggles, fields, historical
 * data, background sync, GPS tracking and the foreground service. Some steps are skipped when the
 * sync header status is 23. extractSinglePackage applies one package without a transaction or
 * either flag.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.androidservice.UMovForegroundService;
import com.cyvavik.umovandroid.androidservice.backgroundsyncdata.BackgroundSyncDataService;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SyncPackage;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.gps.GpsTrackingProviderFactory;
import com.cyvavik.umovandroid.sync.AutomaticSync;
import com.cyvavik.umovandroid.sync.extraction.ExtractionListener;
import com.cyvavik.umovandroid.sync.extraction.ExtractionManager;
import com.cyvavik.umovandroid.sync.historical.HistoricalManager;

import java.util.Arrays;
import java.util.List;

public class ExtractionService extends Service {
    private SystemParametersService systemParametersService;
    private SystemParameters systemParameters;
    private DowntimeService downtimeService;
    private SyncPackageService syncPackageService;
    private TaskService taskService;
    private FeatureToggleService featureToggleService;
    private ActivityTaskService activityTaskService;
    /**
     * Static, so all instances and callers of isExtracting see one value. It is true only while
     * startExtraction runs.
     */
    private static boolean extracting;

    public ExtractionService(Context context) {
        super(context);

        this.systemParametersService = new SystemParametersService(this.getContext());
        this.systemParameters = systemParametersService.getSystemParameters();
        this.syncPackageService = new SyncPackageService(this.getContext());
        this.taskService = new TaskService(this.getContext());
        this.featureToggleService = new FeatureToggleService(this.getContext());
        this.activityTaskService = new ActivityTaskService(this.getContext());
        this.downtimeService = new DowntimeService(this.getContext());
    }

    public static boolean isExtracting() {
        return extracting;
    }

    public static void setExtracting(boolean parExtracting) {
        extracting = parExtracting;
    }

    /**
     * Writes the flag through to the stored system parameters loaded in the constructor.
     */
    private void setIncompletedExtraction(boolean parExtractionIncompleted) {
        systemParameters.setIncompleteExtraction(parExtractionIncompleted);
        systemParametersService.update(systemParameters);
    }

    /**
     * Status 23 is the only value for which this returns true. The result is passed to
     * ExtractionManager and also skips task deletion and the integrity check.
     */
    private boolean isExtractionStartedByOnlySendSyncInBackground(SyncHeader parSyncHeader) {
        return parSyncHeader.getStat() == 23;
    }

    public void extractSinglePackage(SyncPackage parSyncPackage, SyncHeader parSyncHeader, SyncResult parSyncResult) {
        boolean extractionStartedByOnlySendSyncInBackground = isExtractionStartedByOnlySendSyncInBackground(parSyncHeader);
        ExtractionManager extractionManager = new ExtractionManager(getContext(), extractionStartedByOnlySendSyncInBackground);
        // Wrapped in a list because extractPackagesData takes a list of packages.
        List<SyncPackage> syncPackageList = Arrays.asList(parSyncPackage);
        extractionManager.extractPackagesData(syncPackageList, parSyncResult, false, null);
    }

    public void startExtraction(HistoricalManager parHistoricalManager, SyncHeader parSyncHeader, SyncResult parSyncResult, ExtractionListener parExtractionListener) {
        ClearDataService clearDataService = this.getServiceProvider().getService(ClearDataService.class);
        setExtracting(true);
        // Written before the transaction begins. It is set back to false only inside the
        // transaction, after extraction and package deletion succeed.
        setIncompletedExtraction(true);

        DataBaseManager dbManager = DataBaseManager.getInstance(getContext());
        dbManager.beginDatabaseTransaction();
        try {
            boolean extractionStartedByOnlySendSyncInBackground = isExtractionStartedByOnlySendSyncInBackground(parSyncHeader);

            ExtractionManager extractionManager = new ExtractionManager(getContext(), extractionStartedByOnlySendSyncInBackground);
            extractionManager.extractData(this.syncPackageService, parSyncResult, parExtractionListener);

            // Runs after extraction, so the stored packages are removed only once extractData has
            // returned.
            this.syncPackageService.deleteAll();

            setIncompletedExtraction(false);

            // All follow-up steps run only when the sync result is OK, and still inside the
            // transaction.
            if (parSyncResult.isStatusOk()) {
                this.featureToggleService.releaseFeatureToogle();
                FieldService fieldService = new FieldService(this.getContext());
                fieldService.transformFieldsWithLinearDistanceFunctionInVisibleTTLinearDistanceFieldType();
                if (parHistoricalManager != null) {
                    parHistoricalManager.clearHistoricalData();
                }
                // When the extraction saw no capture policy records, the local policies are all
                // deleted.
                if(extractionManager.isWithoutGeocoordinateCapturePolicyRecordsOnExtraction()) {
                    GeocoordinateCapturePolicyService geocoordinateCapturePolicyService = new GeocoordinateCapturePolicyService(this.getContext());
                    geocoordinateCapturePolicyService.deleteAll();
                }
                this.deleteAlreadyFinalizedTasks(parSyncHeader);
                new BackgroundSyncDataService().manageService(UMovApplication.getInstance().getApplicationContext());
                AutomaticSync.getInstance().resetAutomaticSync(getContext());
                this.checkDataIntegrityAfterSync(parSyncHeader);
                this.changeActivityTaskConfirmClosureForLaRepublicaUIVersion();
                new UMovForegroundService().manageEmptyForegroundService(getContext(), false);
                GpsTrackingProviderFactory.getInstance(getContext()).manageGpsTracking();
            } else {
                // On a failed result, a message is shown only when
                // invalidLoginFromInsideApplication is true. Status 21 picks the message for
                // sending remaining data on a user change, and any other status picks the one that
                // returns to start.
                if (invalidLoginFromInsideApplication(parSyncHeader, parSyncResult)) {
                    if (parSyncHeader.getStat() != 21) {
                        clearDataService.showMessageAndBackToStartAfterInvalidLoginFromInsideApplication();
                    } else {
                        clearDataService.showMessageAfterInvalidLoginWhenSendRemainingDataOnChangeUser();
                    }
                }
            }

            // Reached only if nothing above threw, so an exception leaves the transaction
            // unmarked.
            dbManager.setTransactionSuccessful();
        } catch (Exception err) {
            err.printStackTrace();
            parSyncResult.setExtractionError(true);
            clearDataService.showMessageAndBackToStartAfterExtractionError(err.getMessage(), parSyncHeader);
        } finally {
            dbManager.endDataBaseTransaction();
            setExtracting(false);
        }
        // Runs after the transaction ends, on success and after a caught error.
        this.downtimeService.loadDowntime();
    }


    public void deleteAlreadyFinalizedTasks(SyncHeader parSyncHeader) {
        if (parSyncHeader.getStat() != 23) {
            this.taskService.deleteAlreadyFinalizedTasks();
        }
    }

    /**
     * Header status 0 forces the result's flag to false and returns false. Any other status
     * returns the flag that the sync result already holds.
     */
    public boolean invalidLoginFromInsideApplication(SyncHeader parSyncHeader, SyncResult parSyncResult) {
        if (parSyncHeader.getStat() == 0) {
            parSyncResult.setInvalidLoginFromInsideApplication(false);
            return false;
        }
        return parSyncResult.isInvalidLoginFromInsideApplication();
    }

    private void checkDataIntegrityAfterSync(SyncHeader parSyncHeader) {
        if (parSyncHeader.getStat() != 23) {
            DataService dataService = new DataService(this.getContext());
            dataService.checkDataIntegrityAfterSync();
        }
    }

    private void changeActivityTaskConfirmClosureForLaRepublicaUIVersion() {
        if (this.featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface()) {
            this.activityTaskService.changeActivityTaskConfirmClosureForLaRepublicaUIVersion();
        }
    }
}
