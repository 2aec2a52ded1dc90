/*
 * Builds one process-wide FeatureToggle from the persisted feature rows and serves it from a
 * static cache. getFeatureToggle loads every row through the inherited retrieveAll, hands each row
 * to loadFeatureToggle to switch on the matching flag, then applies the debug-mode toggles. Later
 * calls return that same object until releaseFeatureToogle clears the static field, which makes
 * the next call rebuild it. Flags are only ever set to true here, and a row whose id has no check
 * changes nothing.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.dao.FeatureToggleDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;

import java.util.HashSet;

/**
 * CRUD service over FeatureToggle rows that also owns the shared in-memory FeatureToggle built
 * from them.
 */
public class FeatureToggleService extends CrudService<FeatureToggle> {

    /**
     * The cached feature toggle object.
     * It exists only in memory and is rebuilt from the database after being released.
     */
    private static FeatureToggle cachedFeatureToggle;
    /**
     * Holds the same DAO instance the parent CrudService keeps, cast to its concrete type so that
     * DAO-specific queries such as retrieveAllIds can be called.
     */
    private FeatureToggleDAO featureToggleDAO;

    public FeatureToggleService(Context context) {
        // The DAO is created inline because Java requires the super call to come first. The next
        // line then reads it back through getDAO instead of keeping a separate reference.
        super(new FeatureToggleDAO(context));
        featureToggleDAO = (FeatureToggleDAO) getDAO();
    }

    /**
     * Lets callers without a Context build the service. It needs the application singleton to
     * already exist, or the delegated call has no context to pass.
     */
    public FeatureToggleService() {
        this(UMovApplication.getInstance().getApplicationContext());
    }

    public HashSet<Long> retrieveAllFeatureIds() {
        // Passes the column name "featureId" to the DAO. Because the result is a HashSet, rows
        // sharing an id collapse into one entry.
        return featureToggleDAO.retrieveAllIds("featureId");
    }

    /**
     * Retrieves a feature toggle object initialized according to the flags persisted on database.
     * The result is cached on a static field.
     *
     * @return FeatureToggle
     */
    public synchronized FeatureToggle getFeatureToggle() {
        // The method is already synchronized on the instance, but the cache is static. Different
        // service instances would each hold their own monitor, so this class lock is what stops
        // two of them from building the cache at the same time.
        synchronized (FeatureToggleService.class) {
            // Null means either never loaded or cleared by releaseFeatureToogle. In both cases the
            // object is rebuilt from the database.
            if (cachedFeatureToggle == null) { // not loaded yet

                // Assigned before the rows are applied because loadFeatureToggle writes straight
                // into this static field, so it must be non-null when the loop runs.
                cachedFeatureToggle = new FeatureToggle();

                // When the table is empty the loop does nothing. The object then keeps its
                // constructed defaults and only the debug-mode step below can change it.
                DataResult<FeatureToggle> featureToggleList = retrieveAll();

                // for each flag
                for (FeatureToggle singleFlag: featureToggleList.getQueryResult()) {
                    // Each persisted row stands for one enabled feature, identified only by its
                    // feature id.
                    loadFeatureToggle(singleFlag);
                }

                // enable the debugging feature toggles when in debug mode, even with no rows
                cachedFeatureToggle.enableFeatureTogglesByDebugMode();
            }

            // Every caller gets the same instance, so a setter called on the returned object
            // changes the flags seen everywhere until the cache is released.
            return cachedFeatureToggle;
        }
    }

    /**
     * Every check is a separate if rather than else-if, and each calls a different setter with
     * true. The order of the checks therefore has no effect. For example, a row with featureId
     * 1002 passes only the 1002 check, calls setEnableMessaging(true) and leaves every other flag
     * as it was. A second row with the same id just sets the same flag again, and an id missing
     * from the checks is ignored.
     */
    private void loadFeatureToggle (FeatureToggle singleFlag) {
        if (singleFlag.getFeatureId() == 83L) {
            cachedFeatureToggle.setDisableBlockActivityTaskExecutionEdit(true);
        }
        if (singleFlag.getFeatureId() == 997L) {
            cachedFeatureToggle.setLegacyModeOnListExpressions(true);
        }
        if (singleFlag.getFeatureId() == 1000L) {
            cachedFeatureToggle.setShowMenuTaskInExecutionActivity(true);
        }
        if (singleFlag.getFeatureId() == 1002L) {
            cachedFeatureToggle.setEnableMessaging(true);
        }
        if (singleFlag.getFeatureId() == 1003L) {
            cachedFeatureToggle.setEnableMaterialDesignInterface(true);
        }
        if (singleFlag.getFeatureId() == 1008L) {
            cachedFeatureToggle.setEnableLaRepublicaInterface(true);
        }
        if (singleFlag.getFeatureId() == 1009L) {
            cachedFeatureToggle.setDisableDeletePhotosAfterCapture(true);
        }
        if (singleFlag.getFeatureId() == 1010L) {
            cachedFeatureToggle.setEnableBlockTaskExecutionByActivityType(true);
        }
        if (singleFlag.getFeatureId() == 1011L) {
            cachedFeatureToggle.setEnableSearchItemsEverWithoutConsiderMasterGroupAndGroup(true);
        }
        if (singleFlag.getFeatureId() == 1014L) {
            cachedFeatureToggle.setEnableLogoOnActivityTasks(true);
        }
        if (singleFlag.getFeatureId() == 1015L) {
            cachedFeatureToggle.setEnableSoftTransitionOnImages(true);
        }
        if (singleFlag.getFeatureId() == 1017L) {
            cachedFeatureToggle.setEnableTaskCreationAccordingToTheAgent(true);
        }
        if (singleFlag.getFeatureId() == 1018L) {
            cachedFeatureToggle.setShowMediaSyncStatusOnTasksScreen(true);
        }
        if (singleFlag.getFeatureId() == 1019L) {
            cachedFeatureToggle.setEnableChoiceImageViewer(true);
        }
        if (singleFlag.getFeatureId() == 1021L) {
            cachedFeatureToggle.setHideSyncMenu(true);
        }
        if (singleFlag.getFeatureId() == 1022L) {
            cachedFeatureToggle.setHideTrashIconFromFieldsScreen(true);
        }
        if (singleFlag.getFeatureId() == 1023L) {
            cachedFeatureToggle.setEnableFirstTryingGpsFieldsWithoutHighAccuracy(true);
        }
        // This id sits out of ascending order, but since the checks are independent its position
        // does not change the result. A new id can be added anywhere with its own if block.
        if (singleFlag.getFeatureId() == 1004L) {
            cachedFeatureToggle.setEnableEmptyForegroundService(true);
        }
        if (singleFlag.getFeatureId() == 1024L) {
            cachedFeatureToggle.setEnableLoadAndCaptureBigImages(true);
        }
        if (singleFlag.getFeatureId() == 1025L) {
            cachedFeatureToggle.setForceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser(true);
        }
        if (singleFlag.getFeatureId() == 1026L) {
            cachedFeatureToggle.setDontAllowExitFromFieldsScreenWhileHasGpsOnGoing(true);
        }
        if (singleFlag.getFeatureId() == 1027L) {
            cachedFeatureToggle.setUseQRDroidAppToReadQRCode(true);
        }
        if (singleFlag.getFeatureId() == 1028L) {
            cachedFeatureToggle.setDisableValidationOfDeleteOrInsertSectionWithDependSection(true);
        }
        if (singleFlag.getFeatureId() == 1031L) {
            cachedFeatureToggle.setEnableManagementPanel(true);
        }
        if (singleFlag.getFeatureId() == 1032L) {
            cachedFeatureToggle.setShowThumbnailImageWithMoreQuality(true);
        }
        if (singleFlag.getFeatureId() == 1033L) {
            cachedFeatureToggle.setShowLogoffButtonInSettingsMenu(true);
        }
        if (singleFlag.getFeatureId() == 1034L) {
            cachedFeatureToggle.setEnableSaveAndRestoreAndroidContext(true);
        }
        if (singleFlag.getFeatureId() == 1035L) {
            cachedFeatureToggle.setUseEmbeddedCamera(true);
        }
        if (singleFlag.getFeatureId() == 1036L) {
            cachedFeatureToggle.setEnableValidationExpressionOnShowItemsBySql(true);
        }
        if (singleFlag.getFeatureId() == 1037L) {
            cachedFeatureToggle.setShowItemsWithLimitedHeightOnMobileCommerceMode(true);
        }
        if (singleFlag.getFeatureId() == 1038L) {
            cachedFeatureToggle.setDisableCropFromDrawField(true);
        }
        if (singleFlag.getFeatureId() == 1039L) {
            cachedFeatureToggle.setEnableReceiveCustomFieldItemAsJson(true);
        }
        if (singleFlag.getFeatureId() == 1040L) {
            cachedFeatureToggle.setUseCoordinatesBeforeAddressOnShowMap(true);
        }
        if (singleFlag.getFeatureId() == 1041L) {
            cachedFeatureToggle.setEnableValidationExpressionOnShowListByCustomEntityBySql(true);
        }
        if (singleFlag.getFeatureId() == 1042L) {
            cachedFeatureToggle.setEnableFinalizeActivityTaskOnFieldsScreenMenuItem(true);
        }
        if (singleFlag.getFeatureId() == 1044L) {
            cachedFeatureToggle.setDisableCountItemsWhenGroupingMasterAndItemGroup(true);
        }
        if (singleFlag.getFeatureId() == 1045L) {
            cachedFeatureToggle.setGetGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask(true);
        }
        if (singleFlag.getFeatureId() == 1046L) {
            cachedFeatureToggle.setGetGeocoordinatesFromGooglePlayServicesOnTracking(true);
        }
        if (singleFlag.getFeatureId() == 1047L) {
            cachedFeatureToggle.setDisableQuantityItemsValidationOnOldUi(true);
        }
        if (singleFlag.getFeatureId() == 1048L) {
            cachedFeatureToggle.setEnableDownloadOriginalEntityImages(true);
        }
        if (singleFlag.getFeatureId() == 1050L) {
            cachedFeatureToggle.setDisableMultimediaUrlSectionFieldAsFullScreenMode(true);
        }
        if (singleFlag.getFeatureId() == 1051L) {
            cachedFeatureToggle.setDisableDateFormatOnConcatenationExpressionValue(true);
        }
        if (singleFlag.getFeatureId() == 1052L) {
            cachedFeatureToggle.setHideSettingsMenu(true);
        }
        if (singleFlag.getFeatureId() == 1053L) {
            cachedFeatureToggle.setHideAppStatusMenu(true);
        }
        if (singleFlag.getFeatureId() == 1054L) {
            cachedFeatureToggle.setEnableLoadManagementPanelByWebview(true);
        }
        if (singleFlag.getFeatureId() == 1055L) {
            cachedFeatureToggle.setEnableScanditAsBarcodeReader(true);
        }
        if (singleFlag.getFeatureId() == 1056L) {
            cachedFeatureToggle.setUseReadBarcodeWithBarcodeTypeEAN13(true);
        }
        if (singleFlag.getFeatureId() == 1057L) {
            cachedFeatureToggle.setCheckIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction(true);
        }
        if (singleFlag.getFeatureId() == 1058L) {
            cachedFeatureToggle.setDoNotSaveGeocoordinatesOutOfPrecision(true);
        }
        if (singleFlag.getFeatureId() == 1059L) {
            cachedFeatureToggle.setEnableRemoveDuplicateDataOnCustomEntityListField(true);
        }
        if (singleFlag.getFeatureId() == 1060L) {
            cachedFeatureToggle.setEnableWorkingJourney(true);
        }
        if (singleFlag.getFeatureId() == 1061L) {
            cachedFeatureToggle.setEnableSolvilioAsBarcodeReader(true);
        }
        if (singleFlag.getFeatureId() == 1062L) {
            cachedFeatureToggle.setEnableSolvilioHighResolution(true);
        }
        if (singleFlag.getFeatureId() == 1063L) {
            cachedFeatureToggle.setAllowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem(true);
        }
        if (singleFlag.getFeatureId() == 1064L) {
            cachedFeatureToggle.setEnableContainsLegacyMode(true);
        }
        if (singleFlag.getFeatureId() == 1065L) {
            cachedFeatureToggle.setMustRetryGetGeocoordinatesWithAnotherProvider(true);
        }
    }

    /**
     * Releases the feature toggle object in memory, so the next access reloads the data from db
     */
    public void releaseFeatureToogle() {
        // Clears the static field shared by all instances without touching the database. The next
        // getFeatureToggle call rereads every row and reapplies the debug-mode toggles, so flag
        // changes in the table become visible only after this has been called.
        cachedFeatureToggle = null;
    }
}
// end FeatureToggleService
