/*
 * Converts between the single SYSTEMPARAMETERS row and a SystemParameters object: readFromCursor
 * copies every mapped column of the current cursor row into setters, and
 * setContentValuesToCreateOrUpdate puts the same column names back from the getters, while the
 * base DAO runs the actual queries. Both methods list the same columns in the same order, so
 * adding or renaming a parameter means changing both and the table schema. Booleans travel as 1 or
 * 0, and enum-like types travel as their integer identifiers. The remaining methods run their own
 * queries or updates on the columns the mapping leaves out: syncCounter, verbas, logo1 and logo2.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.SyncCounterAndVerbas;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TasksExhibitionType;
import com.cyvavik.umovandroid.type.GPSProviderType;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;

/**
 * DAO for the SYSTEMPARAMETERS table, which holds the one parameters record. The record has no
 * key, so the default criteria match every row. The table also keeps columns of older versions
 * that the model no longer carries: the sync counter and verbas (moved to preferences) and the
 * two logos (moved to files); they are read and cleared here.
 */
public class SystemParametersDAO extends DAO<SystemParameters> {

    /**
     * The table name passed up is the one the base DAO works against; the raw queries further down
     * spell SYSTEMPARAMETERS themselves, so renaming the table means changing both places.
     */
    public SystemParametersDAO(Context context) {
        super("SYSTEMPARAMETERS", context);
    }

    /**
     * Builds a fresh SystemParameters from whatever row the cursor is positioned on; it neither
     * moves nor closes the cursor. Each value is fetched by column name through getColumnIndex,
     * which returns -1 for a column missing from the result, and the typed getters reject -1, so
     * every name used here must exist in the table.
     */
    @Override
    protected SystemParameters readFromCursor(Cursor cursor) {
        SystemParameters systemParameters = new SystemParameters();
        // The url, port and complement columns are three parallel slots numbered 1 to 3: strings
        // come back as text and ports as ints. currentUrlIndex is read on its own a few steps
        // later rather than next to them.
        systemParameters.setUrl1(cursor.getString(cursor.getColumnIndex("url1")));
        systemParameters.setUrl2(cursor.getString(cursor.getColumnIndex("url2")));
        systemParameters.setUrl3(cursor.getString(cursor.getColumnIndex("url3")));
        systemParameters.setPort1(cursor.getInt(cursor.getColumnIndex("port1")));
        systemParameters.setPort2(cursor.getInt(cursor.getColumnIndex("port2")));
        systemParameters.setPort3(cursor.getInt(cursor.getColumnIndex("port3")));
        systemParameters.setComplement1(cursor.getString(cursor.getColumnIndex("complement1")));
        systemParameters.setComplement2(cursor.getString(cursor.getColumnIndex("complement2")));
        systemParameters.setComplement3(cursor.getString(cursor.getColumnIndex("complement3")));
        // currentUrlIndex and serverType are kept as raw ints; nothing in this class checks their
        // range.
        systemParameters.setCurrentUrlIndex(cursor.getInt(cursor.getColumnIndex("currentUrlIndex")));
        systemParameters.setServerType(cursor.getInt(cursor.getColumnIndex("serverType")));
        // Booleans are stored as integers. The comparison with 1 makes 1 true and 0, or any other
        // stored number, false. The writer puts these fields as Boolean values, which Android
        // binds as 1 or 0, so a flag that is saved and then read back keeps its value.
        systemParameters.setShowHeaderDataLocationAndTask(cursor.getInt(cursor.getColumnIndex("showHeaderDataLocationAndTask")) == 1);
        // The time is carried as a string and copied as stored, without parsing.
        systemParameters.setuMovActivityCreateTime(cursor.getString(cursor.getColumnIndex("uMovActivityCreateTime")));
        // Only the logo URLs are mapped. The logo image bytes in logo1 and logo2 are not read
        // here; they are reached through getOldLogo1 and getOldLogo2.
        systemParameters.setUrlLogo1(cursor.getString(cursor.getColumnIndex("urlLogo1")));
        systemParameters.setMediaPartMaxSize(cursor.getInt(cursor.getColumnIndex("mediaPartMaxSize")));
        systemParameters.setUrlLogo2(cursor.getString(cursor.getColumnIndex("urlLogo2")));
        systemParameters.setUrlServlet(cursor.getString(cursor.getColumnIndex("urlServlet")));
        systemParameters.setServletComplement(cursor.getString(cursor.getColumnIndex("servletComplement")));
        systemParameters.setGeoPositionUrl(cursor.getString(cursor.getColumnIndex("geoPositionUrl")));
        systemParameters.setDisableSearchTasks(cursor.getInt(cursor.getColumnIndex("disableSearchTasks")) == 1);
        systemParameters.setPaymentApiUrl(cursor.getString(cursor.getColumnIndex("paymentApiUrl")));
        systemParameters.setPaymentWebUrl(cursor.getString(cursor.getColumnIndex("paymentWebUrl")));
        systemParameters.setUrlGeoPosition(cursor.getString(cursor.getColumnIndex("urlGeoPosition")));
        // Enum-like types are stored as their integer identifier and turned back with
        // parseByIdentifier. The writer stores getIdentifier(), so the identifier numbers already
        // on disk must keep meaning the same value, or stored rows will decode to a different
        // type.
        systemParameters.setGpsProviderType(GPSProviderType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("gpsProviderType"))));
        systemParameters.setViewTypeTaskOnListOrGrid(ViewTaskOnListOrGridType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("viewTypeTaskOnListOrGrid"))));
        // The id and incompleted-fill columns are read with getLong, matching the long getters
        // used on write, so values beyond the int range survive a save and reload.
        systemParameters.setDefaultItemId(cursor.getLong(cursor.getColumnIndex("defaultItemId")));
        systemParameters.setItemIncompletedFill(cursor.getLong(cursor.getColumnIndex("itemIncompletedFill")));
        systemParameters.setItemGroupIncompletedFill(cursor.getLong(cursor.getColumnIndex("itemGroupIncompletedFill")));
        systemParameters.setSectionIncompletedFill(cursor.getLong(cursor.getColumnIndex("sectionIncompletedFill")));
        systemParameters.setActivityIncompletedFill(cursor.getLong(cursor.getColumnIndex("activityIncompletedFill")));
        systemParameters.setTaskIncompletedFill(cursor.getLong(cursor.getColumnIndex("taskIncompletedFill")));
        systemParameters.setCanEditLocation(cursor.getInt(cursor.getColumnIndex("canEditLocation")) == 1);
        systemParameters.setShowQueriesButton(cursor.getInt(cursor.getColumnIndex("showQueriesButton")) == 1);
        // The two barcode scanner modes stay plain ints, unlike the enum-backed columns above.
        systemParameters.setBarcodeScannerModeTaskSearch(cursor.getInt(cursor.getColumnIndex("barcodeScannerModeTaskSearch")));
        systemParameters.setBarcodeScannerModeItemSearch(cursor.getInt(cursor.getColumnIndex("barcodeScannerModeItemSearch")));
        systemParameters.setShowDashboards(cursor.getInt(cursor.getColumnIndex("showDashboards")) == 1);
        systemParameters.setAlternativeIdLocationOnlineQuery(cursor.getString(cursor.getColumnIndex("alternativeIdLocationOnlineQuery")));
        systemParameters.setShowFilterPeopleAnaliticalQuery(cursor.getInt(cursor.getColumnIndex("showFilterPeopleAnaliticalQuery")) == 1);
        systemParameters.setUrlBaseFromHistoricals(cursor.getString(cursor.getColumnIndex("urlBaseFromHistoricals")));
        systemParameters.setShowAnaliticalQueryOptionInTask(cursor.getInt(cursor.getColumnIndex("showAnaliticalQueryOptionInTask")) == 1);
        systemParameters.setApplicationDescription(cursor.getString(cursor.getColumnIndex("applicationDescription")));
        systemParameters.setOrderByTasksForDesc(cursor.getInt(cursor.getColumnIndex("orderByTasksForDesc")) == 1);
        systemParameters.setSecureConnection(cursor.getInt(cursor.getColumnIndex("secureConnection")) == 1);
        // These counts, sizes and times are copied as ints with no unit conversion or bounds
        // check. Where a column has a unit, its name carries it, as with the seconds in
        // gpsRetryAfterFinishActivityTimeInSeconds.
        systemParameters.setActivitiesSourceForNewTasks(cursor.getInt(cursor.getColumnIndex("activitiesSourceForNewTasks")));
        systemParameters.setExpirationDaysForInactivatedActivities(cursor.getInt(cursor.getColumnIndex("expirationDaysForInactivatedActivities")));
        systemParameters.setSizePackageSync(cursor.getInt(cursor.getColumnIndex("sizePackageSync")));
        systemParameters.setIncompleteExtraction(cursor.getInt(cursor.getColumnIndex("incompleteExtraction")) == 1);
        // enableTimeOutConnection and timeTimeOutConnection are separate columns, so a stored time
        // is read and kept even while the flag is off. createSystemLog with systemLogLimit and
        // createOperationLog with operationLogLimit follow the same flag-plus-value pattern.
        systemParameters.setEnableTimeOutConnection(cursor.getInt(cursor.getColumnIndex("enableTimeOutConnection")) == 1);
        systemParameters.setTimeTimeOutConnection(cursor.getInt(cursor.getColumnIndex("timeTimeOutConnection")));
        systemParameters.setTransactionControlCompleteHistorical(cursor.getInt(cursor.getColumnIndex("transactionControlCompleteHistorical")));
        systemParameters.setExhibitionWayTask(cursor.getInt(cursor.getColumnIndex("exhibitionWayTask")));
        systemParameters.setOrdinationWayTask(cursor.getInt(cursor.getColumnIndex("ordinationWayTask")));
        systemParameters.setTimeOutGps(cursor.getInt(cursor.getColumnIndex("timeOutGps")));
        systemParameters.setCanCreateLocation(cursor.getInt(cursor.getColumnIndex("canCreateLocation")) == 1);
        systemParameters.setCanCreateTask(cursor.getInt(cursor.getColumnIndex("canCreateTask")) == 1);
        systemParameters.setAppStartTime(cursor.getString(cursor.getColumnIndex("appStartTime")));
        systemParameters.setSyncModeTaskBeginHistorical(cursor.getInt(cursor.getColumnIndex("syncModeTaskBeginHistorical")));
        systemParameters.setImageSize(cursor.getInt(cursor.getColumnIndex("imageSize")));
        systemParameters.setAutomaticSyncPeriod(cursor.getInt(cursor.getColumnIndex("automaticSyncPeriod")));
        systemParameters.setGpsRetryAfterFinishActivityTimeInSeconds(cursor.getInt(cursor.getColumnIndex("gpsRetryAfterFinishActivityTimeInSeconds")));
        systemParameters.setShowRoutesButton(cursor.getInt(cursor.getColumnIndex("showRoutesButton")) == 1);
        systemParameters.setServletPort(cursor.getInt(cursor.getColumnIndex("servletPort")));
        systemParameters.setPhotoSyncInBackground(cursor.getInt(cursor.getColumnIndex("photoSyncInBackground")) == 1);
        systemParameters.setPhotoSectionFieldMaxSize(cursor.getInt(cursor.getColumnIndex("photoSectionFieldMaxSize")));
        systemParameters.setDataCompressionEnable(cursor.getInt(cursor.getColumnIndex("dataCompressionEnable")) == 1);
        systemParameters.setUrlEmptyMedia(cursor.getString(cursor.getColumnIndex("urlEmptyMedia")));
        systemParameters.setGreatestTaskId(cursor.getLong(cursor.getColumnIndex("greatestTaskId")));
        // mustDownloadLogo1 and mustDownloadLogo2 are only flags. They sit beside the logo URLs
        // but do not touch the stored logo bytes.
        systemParameters.setMustDownloadLogo1(cursor.getInt(cursor.getColumnIndex("mustDownloadLogo1")) == 1);
        systemParameters.setMustDownloadLogo2(cursor.getInt(cursor.getColumnIndex("mustDownloadLogo2")) == 1);
        // The column is spelled urlToDownloadBarcodeScannerApk while the setter ends in APK. The
        // writer uses the same column spelling, and the two strings must stay identical.
        systemParameters.setUrlToDownloadBarcodeScannerAPK(cursor.getString(cursor.getColumnIndex("urlToDownloadBarcodeScannerApk")));
        systemParameters.setLimitListItems(cursor.getInt(cursor.getColumnIndex("limitListItems")));
        // changePassword is taken with getString, so whatever the column holds is passed to the
        // setter as text.
        systemParameters.setChangePassword(cursor.getString(cursor.getColumnIndex("changePassword")));
        // The percentage is copied as an int with no clamping to 0 through 100 here.
        systemParameters.setMaxPercentageExternalStorageUsage(cursor.getInt(cursor.getColumnIndex("maxPercentageExternalStorageUsage")));
        systemParameters.setMustExecuteTaskByPriority(cursor.getInt(cursor.getColumnIndex("mustExecuteTaskByPriority")) == 1);
        systemParameters.setShowAlertForNewTasks(cursor.getInt(cursor.getColumnIndex("showAlertForNewTasks")) == 1);
        systemParameters.setImageQuality(cursor.getInt(cursor.getColumnIndex("imageQuality")));
        systemParameters.setTaskListGroupingField(cursor.getString(cursor.getColumnIndex("taskListGroupingField")));
        systemParameters.setShowActivityType(cursor.getInt(cursor.getColumnIndex("showActivityType")) == 1);
        systemParameters.setCreateSystemLog(cursor.getInt(cursor.getColumnIndex("createSystemLog")) == 1);
        systemParameters.setSystemLogLimit(cursor.getInt(cursor.getColumnIndex("systemLogLimit")));
        systemParameters.setHasCreateLeastOneTask(cursor.getInt(cursor.getColumnIndex("hasCreateLeastOneTask")) == 1);
        systemParameters.setBackupPhotosLimit(cursor.getInt(cursor.getColumnIndex("backupPhotosLimit")));
        systemParameters.setCreateOperationLog(cursor.getInt(cursor.getColumnIndex("createOperationLog")) == 1);
        systemParameters.setOperationLogLimit(cursor.getInt(cursor.getColumnIndex("operationLogLimit")));
        // geoPositionPort is read as a string, unlike port1 to port3 and servletPort, which are
        // ints.
        systemParameters.setGeoPositionPort(cursor.getString(cursor.getColumnIndex("geoPositionPort")));
        systemParameters.setGeoPositionComplement(cursor.getString(cursor.getColumnIndex("geoPositionComplement")));
        systemParameters.setLocale(cursor.getString(cursor.getColumnIndex("locale")));
        // The default image URLs for each kind of record are plain strings, and an unset one stays
        // null through a save and a read.
        systemParameters.setUrlItemImageDefault(cursor.getString(cursor.getColumnIndex("urlItemImageDefault")));
        systemParameters.setUrlLocationImageDefault(cursor.getString(cursor.getColumnIndex("urlLocationImageDefault")));
        systemParameters.setUrlActivityTypeImageDefault(cursor.getString(cursor.getColumnIndex("urlActivityTypeImageDefault")));
        // The master group URL lives in the column named urlItemGroupImageDefault. The writer maps
        // getUrlMasterGroupImageDefault to that same column, so the two must be changed as a pair.
        systemParameters.setUrlMasterGroupImageDefault(cursor.getString(cursor.getColumnIndex("urlItemGroupImageDefault")));
        systemParameters.setUrlSubgroupImageDefault(cursor.getString(cursor.getColumnIndex("urlSubgroupImageDefault")));
        systemParameters.setUrlSectionImageDefault(cursor.getString(cursor.getColumnIndex("urlSectionImageDefault")));
        systemParameters.setUrlActivityImageDefault(cursor.getString(cursor.getColumnIndex("urlActivityImageDefault")));
        systemParameters.setUrlToDownloadUmovPrinterApk(cursor.getString(cursor.getColumnIndex("urlToDownloadUmovPrinterApk")));
        // typeViewListItems and typeViewListTasks are raw ints, unlike viewTypeTaskOnListOrGrid,
        // which is decoded through its enum type.
        systemParameters.setTypeViewListItems(cursor.getInt(cursor.getColumnIndex("typeViewListItems")));
        systemParameters.setShowEndDateInCreateTask(cursor.getInt(cursor.getColumnIndex("showEndDateInCreateTask")) == 1);
        systemParameters.setAutomaticDateTimeSettings(cursor.getInt(cursor.getColumnIndex("automaticDateTimeSettings")) == 1);
        systemParameters.setLoadItensBatchSize(cursor.getInt(cursor.getColumnIndex("loadItensBatchSize")));
        systemParameters.setShowPendingHistoricalsToDelete(cursor.getInt(cursor.getColumnIndex("showPendingHistoricalsToDelete")) == 1);
        systemParameters.setUsesSmallSizeForIconDownloads(cursor.getInt(cursor.getColumnIndex("usesSmallSizeForIconDownloads")) == 1);
        systemParameters.setMustDownloadBackgroundImage(cursor.getInt(cursor.getColumnIndex("mustDownloadBackgroundImage")) == 1);
        systemParameters.setTypeViewListTasks(cursor.getInt(cursor.getColumnIndex("typeViewListTasks")));
        systemParameters.setLimitListTasks(cursor.getInt(cursor.getColumnIndex("limitListTasks")));
        systemParameters.setImageLoaderThreadPoolSize(cursor.getInt(cursor.getColumnIndex("imageLoaderThreadPoolSize")));
        systemParameters.setImageMemoryCacheSize(cursor.getInt(cursor.getColumnIndex("imageMemoryCacheSize")));
        systemParameters.setImageDownloadMode(cursor.getInt(cursor.getColumnIndex("imageDownloadMode")));
        systemParameters.setUrlToDownloadScanAPK(cursor.getString(cursor.getColumnIndex("urlToDownloadScanAPK")));
        systemParameters.setDontExecuteSimultaneousTask(cursor.getInt(cursor.getColumnIndex("dontExecuteSimultaneousTask")) == 1);
        // These are four fixed, numbered columns rather than a list, so a fifth field would need
        // its own column, setter and put.
        systemParameters.setTaskExhibitionField1(cursor.getString(cursor.getColumnIndex("taskExhibitionField1")));
        systemParameters.setTaskExhibitionField2(cursor.getString(cursor.getColumnIndex("taskExhibitionField2")));
        systemParameters.setTaskExhibitionField3(cursor.getString(cursor.getColumnIndex("taskExhibitionField3")));
        systemParameters.setTaskExhibitionField4(cursor.getString(cursor.getColumnIndex("taskExhibitionField4")));
        systemParameters.setMaxRecordTimeForActivityTaskInMinutes(cursor.getInt(cursor.getColumnIndex("maxRecordTimeForActivityTaskInMinutes")));
        systemParameters.setConvertKilometersToMiles(cursor.getInt(cursor.getColumnIndex("convertKilometersToMiles")) == 1);
        systemParameters.setSendAndReceiveDataInBackground(cursor.getInt(cursor.getColumnIndex("sendAndReceiveDataInBackground")) == 1);
        systemParameters.setEnablePushNotification(cursor.getInt(cursor.getColumnIndex("enablePushNotification")) == 1);
        systemParameters.setUrlMapImageDefault(cursor.getString(cursor.getColumnIndex("urlMapImageDefault")));
        systemParameters.setUrlLocationDataImageDefault(cursor.getString(cursor.getColumnIndex("urlLocationDataImageDefault")));
        systemParameters.setUrlToDownloadSendSMSServiceApk(cursor.getString(cursor.getColumnIndex("urlToDownloadSendSMSServiceApk")));
        systemParameters.setValidateUserDisponibility(cursor.getInt(cursor.getColumnIndex("validateUserDisponibility")) == 1);
        // The viewTaskType column feeds setViewTaskTypeLR. It and the next two columns hold
        // identifiers of the larepublica view and exhibition types, each decoded with that type's
        // parseByIdentifier.
        systemParameters.setViewTaskTypeLR(TaskViewType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("viewTaskType"))));
        systemParameters.setTaskExhibitionType(TasksExhibitionType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("taskExhibitionType"))));
        systemParameters.setActivityTaskViewType(ActivityTaskViewType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("activityTaskViewType"))));
        // availableSpaceInSdCard is read with getInt, so the stored value has to fit in an int to
        // come back whole.
        systemParameters.setAvailableSpaceInSdCard(cursor.getInt(cursor.getColumnIndex("availableSpaceInSdCard")));
        systemParameters.setWebRouterUrl(cursor.getString(cursor.getColumnIndex("webRouterUrl")));
        systemParameters.setManagementPanelUrl(cursor.getString(cursor.getColumnIndex("managementPanelUrl")));
        systemParameters.setShowWebRouter(cursor.getInt(cursor.getColumnIndex("showWebRouter")) == 1);
        systemParameters.setAllowsManualRouting(cursor.getInt(cursor.getColumnIndex("allowsManualRouting")) == 1);
        systemParameters.setAllowsGoogleRouting(cursor.getInt(cursor.getColumnIndex("allowsGoogleRouting")) == 1);
        systemParameters.setDocumentSectionFieldMaxSize(cursor.getInt(cursor.getColumnIndex("documentSectionFieldMaxSize")));
        systemParameters.setVideoSectionFieldMaxSize(cursor.getInt(cursor.getColumnIndex("videoSectionFieldMaxSize")));
        systemParameters.setUrlToDownloadUMovMeLabelPrinter(cursor.getString(cursor.getColumnIndex("urlToDownloadUMovMeLabelPrinter")));
        systemParameters.setMandatorySyncOnFirstDayOperation(cursor.getInt(cursor.getColumnIndex("mandatorySyncOnFirstDayOperation")) == 1);
        // The column is spelled lastGecoordinatesTimeToLiveInMinutes, the same as in the writer,
        // and must match the schema letter for letter.
        systemParameters.setLastGecoordinatesTimeToLiveInMinutes(cursor.getInt(cursor.getColumnIndex("lastGecoordinatesTimeToLiveInMinutes")));
        // The GPS tracking interval and precision values are raw ints, and this class does not fix
        // their units.
        systemParameters.setGpsTrackingTimeInterval(cursor.getInt(cursor.getColumnIndex("gpsTrackingTimeInterval")));
        systemParameters.setGpsTrackingDistanceInterval(cursor.getInt(cursor.getColumnIndex("gpsTrackingDistanceInterval")));
        systemParameters.setGpsMinimalDistanceBetweenTwoCoordinates(cursor.getInt(cursor.getColumnIndex("gpsMinimalDistanceBetweenTwoCoordinates")));
        systemParameters.setGpsMinimalCoordinatePrecision(cursor.getInt(cursor.getColumnIndex("gpsMinimalCoordinatePrecision")));
        systemParameters.setGpsCaptureAccuracy(cursor.getInt(cursor.getColumnIndex("gpsCaptureAccuracy")));
        systemParameters.setBackupPhotosInPublicDirectory(cursor.getInt(cursor.getColumnIndex("backupPhotosInPublicDirectory")) == 1);
        systemParameters.setShowMapOptionInTask(cursor.getInt(cursor.getColumnIndex("showMapOptionInTask")) == 1);
        // Each download-after-extraction flag pairs a default or custom image with one kind of
        // record, and the set is not symmetric. The agent has only a custom flag, while the
        // activity task, section, item group and master group have only default flags.
        systemParameters.setDownloadAfterExtractionDefaultImageTask(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionDefaultImageTask")) == 1);
        systemParameters.setDownloadAfterExtractionCustomImageTask(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionCustomImageTask")) == 1);
        systemParameters.setDownloadAfterExtractionDefaultImageLocation(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionDefaultImageLocation")) == 1);
        systemParameters.setDownloadAfterExtractionCustomImageLocation(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionCustomImageLocation")) == 1);
        systemParameters.setDownloadAfterExtractionDefaultImageItem(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionDefaultImageItem")) == 1);
        systemParameters.setDownloadAfterExtractionCustomImageItem(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionCustomImageItem")) == 1);
        systemParameters.setDownloadAfterExtractionCustomImageAgent(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionCustomImageAgent")) == 1);
        systemParameters.setDownloadAfterExtractionDefaultImageActivityTask(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionDefaultImageActivityTask")) == 1);
        systemParameters.setDownloadAfterExtractionDefaultImageSection(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionDefaultImageSection")) == 1);
        systemParameters.setDownloadAfterExtractionDefaultImageItemGroup(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionDefaultImageItemGroup")) == 1);
        systemParameters.setDownloadAfterExtractionDefaultImageMasterGroup(cursor.getInt(cursor.getColumnIndex("downloadAfterExtractionDefaultImageMasterGroup")) == 1);
        systemParameters.setDisableShowInitialDateWhenCreateNewTask(cursor.getInt(cursor.getColumnIndex("disableShowInitialDateWhenCreateNewTask")) == 1);
        systemParameters.setAuthenticationTypes(cursor.getInt(cursor.getColumnIndex("authenticationTypes")));
        systemParameters.setUrlBusiness(cursor.getString(cursor.getColumnIndex("urlBusiness")));
        // The two only-when-active flags are the last columns mapped, and the writer ends on the
        // same pair, which makes the two lists easy to compare side by side.
        systemParameters.setOnlyDoAutomaticSyncWhenAgentIsActiveToWork(cursor.getInt(cursor.getColumnIndex("onlyDoAutomaticSyncWhenAgentIsActiveToWork")) == 1);
        systemParameters.setOnlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork(cursor.getInt(cursor.getColumnIndex("onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork")) == 1);
        // The returned object holds only copied values and no reference to the cursor, so it stays
        // usable after the cursor moves or closes.
        return systemParameters;
    }

    /**
     * Returning null for every argument means no field of the object takes part in matching.
     */
    @Override
    protected Criteria getDefaultCriteriaToCompare(SystemParameters systemParameters) {
        return null;
    }

    /**
     * Fills values with one entry per mapped column, using the same names the reader uses.
     * syncCounter, verbas, logo1 and logo2 are never put, so a create or update built from these
     * values does not supply them. Only the methods after this one read or clear those columns.
     */
    @Override
    protected void setContentValuesToCreateOrUpdate(SystemParameters systemParameters, ContentValues values) {
        // A null string from a getter is put as SQL NULL, which the reader's getString returns as
        // null again.
        values.put("url1", systemParameters.getUrl1());
        values.put("url2", systemParameters.getUrl2());
        values.put("url3", systemParameters.getUrl3());
        values.put("port1", systemParameters.getPort1());
        values.put("port2", systemParameters.getPort2());
        values.put("port3", systemParameters.getPort3());
        values.put("complement1", systemParameters.getComplement1());
        values.put("complement2", systemParameters.getComplement2());
        values.put("complement3", systemParameters.getComplement3());
        values.put("currentUrlIndex", systemParameters.getCurrentUrlIndex());
        values.put("serverType", systemParameters.getServerType());
        values.put("showHeaderDataLocationAndTask", systemParameters.isShowHeaderDataLocationAndTask());
        values.put("uMovActivityCreateTime", systemParameters.getuMovActivityCreateTime());
        values.put("urlLogo1", systemParameters.getUrlLogo1());
        values.put("mediaPartMaxSize", systemParameters.getMediaPartMaxSize());
        values.put("urlLogo2", systemParameters.getUrlLogo2());
        values.put("urlServlet", systemParameters.getUrlServlet());
        values.put("servletComplement", systemParameters.getServletComplement());
        values.put("geoPositionUrl", systemParameters.getGeoPositionUrl());
        values.put("disableSearchTasks", systemParameters.isDisableSearchTasks());
        values.put("paymentApiUrl", systemParameters.getPaymentApiUrl());
        values.put("paymentWebUrl", systemParameters.getPaymentWebUrl());
        values.put("urlGeoPosition", systemParameters.getUrlGeoPosition());
        // getIdentifier is called directly on the returned type, so each enum-backed getter must
        // return a non-null value before a save. The same holds for the three larepublica types
        // written near the end.
        values.put("gpsProviderType", systemParameters.getGpsProviderType().getIdentifier());
        values.put("viewTypeTaskOnListOrGrid", systemParameters.getViewTypeTaskOnListOrGrid().getIdentifier());
        // The id and fill values are put as longs, the same width the reader uses with getLong.
        values.put("defaultItemId", systemParameters.getDefaultItemId());
        values.put("itemIncompletedFill", systemParameters.getItemIncompletedFill());
        values.put("itemGroupIncompletedFill", systemParameters.getItemGroupIncompletedFill());
        values.put("sectionIncompletedFill", systemParameters.getSectionIncompletedFill());
        values.put("activityIncompletedFill", systemParameters.getActivityIncompletedFill());
        values.put("taskIncompletedFill", systemParameters.getTaskIncompletedFill());
        // The boolean getters do not share one naming pattern (canEditLocation,
        // mustShowRoutesButton, mustDownloadLogo1, isX), so each put names its getter by hand. The
        // column name is what ties it to the reader.
        values.put("canEditLocation", systemParameters.canEditLocation());
        values.put("showQueriesButton", systemParameters.isShowQueriesButton());
        values.put("barcodeScannerModeTaskSearch", systemParameters.getBarcodeScannerModeTaskSearch());
        values.put("barcodeScannerModeItemSearch", systemParameters.getBarcodeScannerModeItemSearch());
        values.put("showDashboards", systemParameters.isShowDashboards());
        values.put("alternativeIdLocationOnlineQuery", systemParameters.getAlternativeIdLocationOnlineQuery());
        values.put("showFilterPeopleAnaliticalQuery", systemParameters.isShowFilterPeopleAnaliticalQuery());
        values.put("urlBaseFromHistoricals", systemParameters.getUrlBaseFromHistoricals());
        values.put("showAnaliticalQueryOptionInTask", systemParameters.isShowAnaliticalQueryOptionInTask());
        values.put("applicationDescription", systemParameters.getApplicationDescription());
        values.put("orderByTasksForDesc", systemParameters.isOrderByTasksForDesc());
        values.put("secureConnection", systemParameters.isSecureConnection());
        values.put("activitiesSourceForNewTasks", systemParameters.getActivitiesSourceForNewTasks());
        values.put("expirationDaysForInactivatedActivities", systemParameters.getExpirationDaysForInactivatedActivities());
        values.put("sizePackageSync", systemParameters.getSizePackageSync());
        values.put("incompleteExtraction", systemParameters.isIncompleteExtraction());
        values.put("enableTimeOutConnection", systemParameters.isEnableTimeOutConnection());
        values.put("timeTimeOutConnection", systemParameters.getTimeTimeOutConnection());
        values.put("transactionControlCompleteHistorical", systemParameters.getTransactionControlCompleteHistorical());
        // exhibitionWayTask and ordinationWayTask are put as plain ints, while the
        // taskExhibitionType further down goes through an identifier.
        values.put("exhibitionWayTask", systemParameters.getExhibitionWayTask());
        values.put("ordinationWayTask", systemParameters.getOrdinationWayTask());
        values.put("timeOutGps", systemParameters.getTimeOutGps());
        values.put("canCreateLocation", systemParameters.canCreateLocation());
        values.put("canCreateTask", systemParameters.canCreateTask());
        values.put("appStartTime", systemParameters.getAppStartTime());
        values.put("syncModeTaskBeginHistorical", systemParameters.getSyncModeTaskBeginHistorical());
        values.put("imageSize", systemParameters.getImageSize());
        values.put("automaticSyncPeriod", systemParameters.getAutomaticSyncPeriod());
        values.put("gpsRetryAfterFinishActivityTimeInSeconds", systemParameters.getGpsRetryAfterFinishActivityTimeInSeconds());
        // mustShowRoutesButton is the getter paired with setShowRoutesButton on the read side, and
        // both use the showRoutesButton column.
        values.put("showRoutesButton", systemParameters.mustShowRoutesButton());
        values.put("servletPort", systemParameters.getServletPort());
        values.put("photoSyncInBackground", systemParameters.isPhotoSyncInBackground());
        values.put("photoSectionFieldMaxSize", systemParameters.getPhotoSectionFieldMaxSize());
        values.put("dataCompressionEnable", systemParameters.isDataCompressionEnable());
        values.put("urlEmptyMedia", systemParameters.getUrlEmptyMedia());
        values.put("greatestTaskId", systemParameters.getGreatestTaskId());
        values.put("mustDownloadLogo1", systemParameters.mustDownloadLogo1());
        values.put("mustDownloadLogo2", systemParameters.mustDownloadLogo2());
        values.put("urlToDownloadBarcodeScannerApk", systemParameters.getUrlToDownloadBarcodeScannerAPK());
        values.put("limitListItems", systemParameters.getLimitListItems());
        values.put("changePassword", systemParameters.isChangePassword());
        values.put("maxPercentageExternalStorageUsage", systemParameters.getMaxPercentageExternalStorageUsage());
        values.put("mustExecuteTaskByPriority", systemParameters.isMustExecuteTaskByPriority());
        values.put("showAlertForNewTasks", systemParameters.isShowAlertForNewTasks());
        values.put("imageQuality", systemParameters.getImageQuality());
        values.put("taskListGroupingField", systemParameters.getTaskListGroupingField());
        values.put("showActivityType", systemParameters.isShowActivityType());
        values.put("createSystemLog", systemParameters.isCreateSystemLog());
        values.put("systemLogLimit", systemParameters.getSystemLogLimit());
        values.put("hasCreateLeastOneTask", systemParameters.isHasCreateLeastOneTask());
        values.put("backupPhotosLimit", systemParameters.getBackupPhotosLimit());
        values.put("createOperationLog", systemParameters.isCreateOperationLog());
        values.put("operationLogLimit", systemParameters.getOperationLogLimit());
        values.put("geoPositionPort", systemParameters.getGeoPositionPort());
        values.put("geoPositionComplement", systemParameters.getGeoPositionComplement());
        values.put("locale", systemParameters.getLocale());
        values.put("urlItemImageDefault", systemParameters.getUrlItemImageDefault());
        values.put("urlLocationImageDefault", systemParameters.getUrlLocationImageDefault());
        values.put("urlActivityTypeImageDefault", systemParameters.getUrlActivityTypeImageDefault());
        values.put("urlItemGroupImageDefault", systemParameters.getUrlMasterGroupImageDefault());
        values.put("urlSubgroupImageDefault", systemParameters.getUrlSubgroupImageDefault());
        values.put("urlSectionImageDefault", systemParameters.getUrlSectionImageDefault());
        values.put("urlActivityImageDefault", systemParameters.getUrlActivityImageDefault());
        values.put("urlToDownloadUmovPrinterApk", systemParameters.getUrlToDownloadUmovPrinterApk());
        values.put("typeViewListItems", systemParameters.getTypeViewListItems());
        values.put("showEndDateInCreateTask", systemParameters.isShowEndDateInCreateTask());
        values.put("automaticDateTimeSettings", systemParameters.isAutomaticDateTimeSettings());
        values.put("loadItensBatchSize", systemParameters.getLoadItensBatchSize());
        values.put("showPendingHistoricalsToDelete", systemParameters.isShowPendingHistoricalsToDelete());
        values.put("usesSmallSizeForIconDownloads", systemParameters.isUsesSmallSizeForIconDownloads());
        values.put("mustDownloadBackgroundImage", systemParameters.isMustDownloadBackgroundImage());
        values.put("typeViewListTasks", systemParameters.getTypeViewListTasks());
        values.put("limitListTasks", systemParameters.getLimitListTasks());
        values.put("imageLoaderThreadPoolSize", systemParameters.getImageLoaderThreadPoolSize());
        values.put("imageMemoryCacheSize", systemParameters.getImageMemoryCacheSize());
        values.put("imageDownloadMode", systemParameters.getImageDownloadMode());
        values.put("urlToDownloadScanAPK", systemParameters.getUrlToDownloadScanAPK());
        values.put("dontExecuteSimultaneousTask", systemParameters.isDontExecuteSimultaneousTask());
        values.put("taskExhibitionField1", systemParameters.getTaskExhibitionField1());
        values.put("taskExhibitionField2", systemParameters.getTaskExhibitionField2());
        values.put("taskExhibitionField3", systemParameters.getTaskExhibitionField3());
        values.put("taskExhibitionField4", systemParameters.getTaskExhibitionField4());
        values.put("maxRecordTimeForActivityTaskInMinutes", systemParameters.getMaxRecordTimeForActivityTaskInMinutes());
        values.put("convertKilometersToMiles", systemParameters.isConvertKilometersToMiles());
        values.put("sendAndReceiveDataInBackground", systemParameters.isSendAndReceiveDataInBackground());
        values.put("enablePushNotification", systemParameters.isEnablePushNotification());
        values.put("urlMapImageDefault", systemParameters.getUrlMapImageDefault());
        values.put("urlLocationDataImageDefault", systemParameters.getUrlLocationDataImageDefault());
        values.put("urlToDownloadSendSMSServiceApk", systemParameters.getUrlToDownloadSendSMSServiceApk());
        values.put("validateUserDisponibility", systemParameters.isValidateUserDisponibility());
        // getViewTaskTypeLR is stored under viewTaskType. With the next two puts, these are the
        // last enum-backed columns, written by identifier so the reader's parseByIdentifier can
        // turn them back.
        values.put("viewTaskType", systemParameters.getViewTaskTypeLR().getIdentifier());
        values.put("taskExhibitionType", systemParameters.getTaskExhibitionType().getIdentifier());
        values.put("activityTaskViewType", systemParameters.getActivityTaskViewType().getIdentifier());
        values.put("availableSpaceInSdCard", systemParameters.getAvailableSpaceInSdCard());
        values.put("webRouterUrl", systemParameters.getWebRouterUrl());
        values.put("managementPanelUrl", systemParameters.getManagementPanelUrl());
        values.put("showWebRouter", systemParameters.isShowWebRouter());
        values.put("allowsManualRouting", systemParameters.isAllowsManualRouting());
        values.put("allowsGoogleRouting", systemParameters.isAllowsGoogleRouting());
        values.put("documentSectionFieldMaxSize", systemParameters.getDocumentSectionFieldMaxSize());
        values.put("videoSectionFieldMaxSize", systemParameters.getVideoSectionFieldMaxSize());
        values.put("urlToDownloadUMovMeLabelPrinter", systemParameters.getUrlToDownloadUMovMeLabelPrinter());
        values.put("mandatorySyncOnFirstDayOperation", systemParameters.isMandatorySyncOnFirstDayOperation());
        values.put("lastGecoordinatesTimeToLiveInMinutes", systemParameters.getLastGecoordinatesTimeToLiveInMinutes());
        values.put("gpsTrackingTimeInterval", systemParameters.getGpsTrackingTimeInterval());
        values.put("gpsTrackingDistanceInterval", systemParameters.getGpsTrackingDistanceInterval());
        values.put("gpsMinimalDistanceBetweenTwoCoordinates", systemParameters.getGpsMinimalDistanceBetweenTwoCoordinates());
        values.put("gpsMinimalCoordinatePrecision", systemParameters.getGpsMinimalCoordinatePrecision());
        values.put("gpsCaptureAccuracy", systemParameters.getGpsCaptureAccuracy());
        values.put("backupPhotosInPublicDirectory", systemParameters.isBackupPhotosInPublicDirectory());
        values.put("showMapOptionInTask", systemParameters.isShowMapOptionInTask());
        values.put("downloadAfterExtractionDefaultImageTask", systemParameters.isDownloadAfterExtractionDefaultImageTask());
        values.put("downloadAfterExtractionCustomImageTask", systemParameters.isDownloadAfterExtractionCustomImageTask());
        values.put("downloadAfterExtractionDefaultImageLocation", systemParameters.isDownloadAfterExtractionDefaultImageLocation());
        values.put("downloadAfterExtractionCustomImageLocation", systemParameters.isDownloadAfterExtractionCustomImageLocation());
        values.put("downloadAfterExtractionDefaultImageItem", systemParameters.isDownloadAfterExtractionDefaultImageItem());
        values.put("downloadAfterExtractionCustomImageItem", systemParameters.isDownloadAfterExtractionCustomImageItem());
        values.put("downloadAfterExtractionCustomImageAgent", systemParameters.isDownloadAfterExtractionCustomImageAgent());
        values.put("downloadAfterExtractionDefaultImageActivityTask", systemParameters.isDownloadAfterExtractionDefaultImageActivityTask());
        values.put("downloadAfterExtractionDefaultImageSection", systemParameters.isDownloadAfterExtractionDefaultImageSection());
        values.put("downloadAfterExtractionDefaultImageItemGroup", systemParameters.isDownloadAfterExtractionDefaultImageItemGroup());
        values.put("downloadAfterExtractionDefaultImageMasterGroup", systemParameters.isDownloadAfterExtractionDefaultImageMasterGroup());
        values.put("disableShowInitialDateWhenCreateNewTask", systemParameters.isDisableShowInitialDateWhenCreateNewTask());
        values.put("authenticationTypes", systemParameters.getAuthenticationTypes());
        values.put("urlBusiness", systemParameters.getUrlBusiness());
        values.put("onlyDoAutomaticSyncWhenAgentIsActiveToWork", systemParameters.isOnlyDoAutomaticSyncWhenAgentIsActiveToWork());
        // Every column the reader maps has been put by this point. A new parameter needs a put
        // here and a read above under the same column name, or it will not survive a save and
        // reload.
        values.put("onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork", systemParameters.isOnlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork());
    }

    /**
     * The counters stored in the parameters row by versions before they moved to preferences.
     * With no row both read 0.
     */
    public SyncCounterAndVerbas getSyncCounterAndVerbasFromSystemParameters() {
        // A fresh object is returned even when nothing is read, so callers never receive null from
        // this method.
        SyncCounterAndVerbas syncCounterAndVerbas = new SyncCounterAndVerbas();
        // The cursor is declared outside the try so the finally block can close it. If rawQuery
        // throws, it is still null when passed to closeCursor.
        Cursor cursor = null;
        try {
            // The two columns are selected by name in a fixed order, so index 0 is syncCounter and
            // index 1 is verbas. The query has no where clause, and only the first row returned is
            // used.
            cursor = getDataBaseManager().getReadableDatabase().rawQuery("select syncCounter, verbas from SYSTEMPARAMETERS", null);
            if (cursor.moveToFirst()) {
                syncCounterAndVerbas.setSyncCounter(cursor.getLong(0));
                syncCounterAndVerbas.setVerbas(cursor.getLong(1));
            }
        } catch (Exception exception) {
            // Any failure, for example a table that lacks these columns, is only printed. The
            // method then returns the object in whatever state it reached, which with no values
            // set is the same as the no-row case.
            exception.printStackTrace();
        } finally {
            // Runs on every path, including the exception path, so the cursor from the read does
            // not stay open.
            closeCursor(cursor);
        }
        return syncCounterAndVerbas;
    }

    /**
     * Reads the old logo bytes from the parameters row. Call clearLogo1 only after the bytes have
     * been used, because clearing sets the column to NULL and later reads then return null.
     */
    public byte[] getOldLogo1() {
        return getBlob("logo1");
    }

    /**
     * Same as getOldLogo1 for the logo2 column, with the same order of calls against clearLogo2.
     */
    public byte[] getOldLogo2() {
        return getBlob("logo2");
    }

    /**
     * Sets logo1 to NULL in the parameters row through the base update.
     */
    public void clearLogo1() {
        clearColumn("logo1");
    }

    /**
     * Sets logo2 to NULL the same way; after it, getOldLogo2 returns null.
     */
    public void clearLogo2() {
        clearColumn("logo2");
    }

    /**
     * Null when no row or no value is stored.
     */
    private byte[] getBlob(String columnName) {
        Cursor cursor = null;
        try {
            // The column name is joined into the SQL unquoted, and the only callers pass the
            // literal names logo1 and logo2. Any name given here must be a blob column of
            // SYSTEMPARAMETERS.
            cursor = getDataBaseManager().getReadableDatabase().rawQuery("select " + columnName + " from SYSTEMPARAMETERS", null);
            // The isNull check turns an SQL NULL into this method's null result instead of calling
            // getBlob on it. A table with no rows fails moveToFirst and ends the same way.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                // Returning inside the try still runs the finally block, and the byte array is
                // taken from the cursor before it is closed.
                return cursor.getBlob(0);
            }
        } catch (Exception exception) {
            // Errors such as a missing column are printed and fall through to the null return. A
            // null result therefore does not say whether the value was absent or the query failed.
            exception.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        // Reached when there is no row, when the value is NULL, or when the query threw.
        return null;
    }

    /**
     * Builds values that hold only the given column and passes null criteria, so the update is not
     * narrowed to any row and no other column appears in the values.
     */
    private void clearColumn(String columnName) {
        ContentValues values = new ContentValues();
        // putNull makes the update write SQL NULL into the column instead of leaving it out of the
        // values.
        values.putNull(columnName);
        update(values, null);
    }
}
