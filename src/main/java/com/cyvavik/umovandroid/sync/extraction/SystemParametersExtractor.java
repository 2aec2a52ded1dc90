/*
 * Maps one positional sync record onto the SystemParameters object returned by
 * SystemParametersService, overwriting its settings field by field in a fixed column order and
 * then handing the object back through afterExtraction. The constructor records whether push
 * notification was enabled before extraction. onExtractEnd compares that snapshot with the value
 * the service returns afterwards and calls enableFenviLix only on a false-to-true change. The old
 * logo URLs are captured before they are overwritten, so onImageUrlChanges can be given the
 * previous values once the new ones are set.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TasksExhibitionType;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.FenviLixService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.GPSProviderType;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;

public class SystemParametersExtractor extends EntityExtractor{
	private SystemParametersService systemParametersService;
	/**
	 * Push-notification setting as read in the constructor, before any record is extracted;
	 * onExtractEnd compares against it to detect a change made during extraction.
	 */
	private boolean enablePushNotification;
	private FenviLixService fenviLixService;
	
	public SystemParametersExtractor(Context context) {	
		systemParametersService = new SystemParametersService(context);
		fenviLixService = FenviLixService.getInstance(context);
		// Read here rather than in extractRecord, because extractRecord writes a new value into
		// this flag at its enablePushNotification column; reading it there would lose the
		// pre-extraction value.
		enablePushNotification = systemParametersService.getSystemParameters().isEnablePushNotification();
	}	
	
	@Override
	public CrudService getService() {
		return systemParametersService;
	}

	@Override
	public void extractRecord(RecordData record) {
		// Every setter below mutates this object, which is passed back to the service by
		// afterExtraction at the end of the method.
		SystemParameters systemParameters = systemParametersService.getSystemParameters();
		
		// Captured before setUrlLogo1 and setUrlLogo2 further down replace them, so
		// onImageUrlChanges can be given the values from before this record.
		String urlLogo1ForComparison = systemParameters.getUrlLogo1();
		String urlLogo2ForComparison = systemParameters.getUrlLogo2();
		
		// Fields are read strictly by position: each getNext call consumes the next column, so the
		// order of these calls must match the record's column layout exactly. Adding, removing or
		// reordering one read shifts every later value onto the wrong setter.
		systemParameters.setUrl1(record.getNextString());
		systemParameters.setUrl2(record.getNextString());
		systemParameters.setUrl3(record.getNextString());
		// Ports are read as ints here; the geo-position port further down is read and stored as a
		// string instead.
		systemParameters.setPort1(record.getNextInt());
		systemParameters.setPort2(record.getNextInt());
		systemParameters.setPort3(record.getNextInt());
		systemParameters.setComplement1(record.getNextString());
		systemParameters.setComplement2(record.getNextString());
		systemParameters.setComplement3(record.getNextString());
		systemParameters.setExhibitionWayTask(record.getNextInt());
		systemParameters.setShowHeaderDataLocationAndTask(record.getNextBooleanAs1Or0());
		systemParameters.setUrlServlet(record.getNextString());
		systemParameters.setServletPort(record.getNextInt());
		systemParameters.setServletComplement(record.getNextString());
		systemParameters.setUrlGeoPosition(record.getNextString());
		
		// skip consumes one column without storing it; removing any skip call shifts every
		// following field back by one position.
		record.skip();
		
		systemParameters.setAlternativeIdLocationOnlineQuery(record.getNextString());
		systemParameters.setActivitiesSourceForNewTasks(record.getNextInt());
		systemParameters.setExpirationDaysForInactivatedActivities(record.getNextInt());
		systemParameters.setOrdinationWayTask(record.getNextInt());
		systemParameters.setShowFilterPeopleAnaliticalQuery(record.getNextBooleanAs1Or0());
		systemParameters.setTimeOutGps(record.getNextInt());
		systemParameters.setDefaultItemId(record.getNextLong());
		systemParameters.setCanEditLocation(record.getNextBooleanAs1Or0());
		systemParameters.setCanCreateLocation(record.getNextBooleanAs1Or0());
		systemParameters.setCanCreateTask(record.getNextBooleanAs1Or0());
		systemParameters.setSyncModeTaskBeginHistorical(record.getNextInt());
		
		record.skip();
		
		systemParameters.setUrlLogo1(record.getNextString());
		systemParameters.setAutomaticSyncPeriod(record.getNextInt());
		systemParameters.setUrlLogo2(record.getNextString());
		systemParameters.setShowRoutesButton(record.getNextBooleanAs1Or0());
		systemParameters.setPhotoSyncInBackground(record.getNextBooleanAs1Or0());
		systemParameters.setMediaPartMaxSize(record.getNextInt());
		systemParameters.setLimitListItems(record.getNextInt());
		systemParameters.setImageSize(record.getNextInt());
		// Unlike the neighbouring flags, this column is read with getNextBooleanAsSOrN, so it uses
		// a different encoding from the 1/0 flags; switching it to getNextBooleanAs1Or0 would
		// misread the value.
		systemParameters.setDataCompressionEnable(record.getNextBooleanAsSOrN());
		systemParameters.setSizePackageSync(record.getNextInt());
		systemParameters.setUrlEmptyMedia(record.getNextString());
		
		// Runs after both new logo URLs are on systemParameters, receiving the values captured at
		// the start of the method. Moving it above setUrlLogo1 or setUrlLogo2 would run it before
		// the new URL has been set.
		systemParametersService.onImageUrlChanges(urlLogo1ForComparison, urlLogo2ForComparison);
		
		// Reading resumes right after onImageUrlChanges; that call consumes no column, so the
		// position sequence is unaffected.
		systemParameters.setUrlToDownloadBarcodeScannerAPK(record.getNextString());
		
		record.skip();
		
		systemParameters.setShowDashboards(record.getNextBooleanAs1Or0());
		systemParameters.setChangePassword(record.getNextString());
		// Example: a column value of 30 is stored as 30000.
		systemParameters.setTimeTimeOutConnection(record.getNextInt() * 1000); //milliseconds
		// Derived from the stored timeout rather than read from the record: a column value of 0
		// gives 0 ms and disables the timeout, and any non-zero value enables it.
		systemParameters.setEnableTimeOutConnection(systemParameters.getTimeTimeOutConnection() != 0);
		systemParameters.setPhotoSectionFieldMaxSize(record.getNextInt());
		systemParameters.setMaxPercentageExternalStorageUsage(record.getNextInt());
		systemParameters.setMustExecuteTaskByPriority(record.getNextBooleanAs1Or0());
		systemParameters.setShowAlertForNewTasks(record.getNextBooleanAs1Or0());
		
		record.skip();
		
		systemParameters.setImageQuality(record.getNextInt());
		systemParameters.setTaskListGroupingField(record.getNextString());
		systemParameters.setShowQueriesButton(record.getNextBooleanAs1Or0());
		systemParameters.setBarcodeScannerModeTaskSearch(record.getNextInt());
		systemParameters.setBarcodeScannerModeItemSearch(record.getNextInt());
		systemParameters.setShowActivityType(record.getNextBooleanAs1Or0());
		systemParameters.setCreateSystemLog(record.getNextBooleanAs1Or0());
		systemParameters.setSystemLogLimit(record.getNextInt());
		systemParameters.setBackupPhotosLimit(record.getNextInt());
		systemParameters.setCreateOperationLog(record.getNextBooleanAs1Or0());
		systemParameters.setOperationLogLimit(record.getNextInt());
		
		// Two consecutive columns are discarded here, so two calls are needed to keep the
		// following reads aligned.
		record.skip(); 
		record.skip(); 
		
		systemParameters.setSecureConnection(record.getNextBooleanAs1Or0());
		
		systemParameters.setGeoPositionUrl(record.getNextString());
		// Stored as a string, unlike port1 to port3 and servletPort, which are read as ints.
		systemParameters.setGeoPositionPort(record.getNextString());
		systemParameters.setGeoPositionComplement(record.getNextString());
		systemParameters.setLocale(record.getNextString());
				
		systemParameters.setUrlItemImageDefault(record.getNextString());
		systemParameters.setUrlSubgroupImageDefault(record.getNextString());
		systemParameters.setUrlMasterGroupImageDefault(record.getNextString());
		systemParameters.setUrlLocationImageDefault(record.getNextString());
		systemParameters.setUrlActivityImageDefault(record.getNextString());
		systemParameters.setUrlSectionImageDefault(record.getNextString());
		systemParameters.setUrlActivityTypeImageDefault(record.getNextString());
		systemParameters.setUrlToDownloadUmovPrinterApk(record.getNextString());
		systemParameters.setShowEndDateInCreateTask(record.getNextBooleanAs1Or0());
		systemParameters.setAutomaticDateTimeSettings(record.getNextBooleanAs1Or0());
		
		record.skip();
		
		// The raw int is converted through GPSProviderType.parseByIdentifier before storing; the
		// other enum-typed settings below, such as the task view types and TasksExhibitionType,
		// follow the same pattern.
		systemParameters.setGpsProviderType(GPSProviderType.parseByIdentifier(record.getNextInt()));
		systemParameters.setLoadItensBatchSize(record.getNextInt());
		
		record.skip();
		
		systemParameters.setShowPendingHistoricalsToDelete(record.getNextBooleanAs1Or0());
		systemParameters.setUsesSmallSizeForIconDownloads(record.getNextBooleanAs1Or0());
		systemParameters.setLimitListTasks(record.getNextInt());
		
		record.skip();
		record.skip();
		
		systemParameters.setImageLoaderThreadPoolSize(record.getNextInt());
		systemParameters.setImageMemoryCacheSize(record.getNextInt());
		systemParameters.setImageDownloadMode(record.getNextInt());
		
		systemParameters.setViewTypeTaskOnListOrGrid(ViewTaskOnListOrGridType.parseByIdentifier(record.getNextInt()));
		systemParameters.setViewTaskTypeLR(TaskViewType.parseByIdentifier(record.getNextInt()));
		systemParameters.setUrlToDownloadScanAPK(record.getNextString());
		
		record.skip();
		
		systemParameters.setDontExecuteSimultaneousTask(record.getNextBooleanAs1Or0());
		systemParameters.setTaskExhibitionField1(record.getNextString());
		systemParameters.setTaskExhibitionField2(record.getNextString());
		systemParameters.setTaskExhibitionField3(record.getNextString());
		systemParameters.setTaskExhibitionField4(record.getNextString());
		systemParameters.setMaxRecordTimeForActivityTaskInMinutes(record.getNextInt());
		systemParameters.setConvertKilometersToMiles(record.getNextBooleanAs1Or0());
		
		// One discarded column sits between the kilometres-to-miles flag and the default map image
		// URL.
		record.skip();
		systemParameters.setUrlMapImageDefault(record.getNextString());
		systemParameters.setUrlLocationDataImageDefault(record.getNextString());
		systemParameters.setSendAndReceiveDataInBackground(record.getNextBooleanAs1Or0());
		// The value written here is what onExtractEnd later compares with the constructor's
		// snapshot.
		systemParameters.setEnablePushNotification(record.getNextBooleanAs1Or0());
		
		record.skip();
		
		systemParameters.setUrlToDownloadSendSMSServiceApk(record.getNextString());
		systemParameters.setApplicationDescription(record.getNextString());
		systemParameters.setTaskExhibitionType(TasksExhibitionType.parseByIdentifier(record.getNextInt()));
		systemParameters.setValidateUserDisponibility(record.getNextBooleanAs1Or0());
		systemParameters.setDisableSearchTasks(record.getNextBooleanAs1Or0());
		systemParameters.setPaymentApiUrl(record.getNextString());
		systemParameters.setPaymentWebUrl(record.getNextString());
		systemParameters.setOrderByTasksForDesc(record.getNextBooleanAs1Or0());
		// Read into a local first because the identifier may be replaced before it is converted.
		int activityTaskViewTypeIdentificator = record.getNextInt();

		// The POPUP identifier is replaced by the LIST identifier, so POPUP is never stored, and
		// any other identifier passes through unchanged. Example: if the record carries POPUP's
		// identifier, parseByIdentifier receives LIST's.
		activityTaskViewTypeIdentificator = activityTaskViewTypeIdentificator != ActivityTaskViewType.POPUP.getIdentifier() ? activityTaskViewTypeIdentificator
				: ActivityTaskViewType.LIST.getIdentifier();
		systemParameters.setActivityTaskViewType(ActivityTaskViewType.parseByIdentifier(activityTaskViewTypeIdentificator));
		
		systemParameters.setAvailableSpaceInSdCard(record.getNextInt());
		systemParameters.setWebRouterUrl(record.getNextString());
		systemParameters.setManagementPanelUrl(record.getNextString());
		systemParameters.setShowWebRouter(record.getNextBooleanAs1Or0());
		systemParameters.setAllowsManualRouting(record.getNextBooleanAs1Or0());
		systemParameters.setAllowsGoogleRouting(record.getNextBooleanAs1Or0());
		systemParameters.setDocumentSectionFieldMaxSize(record.getNextInt());
		systemParameters.setVideoSectionFieldMaxSize(record.getNextInt());
		systemParameters.setUrlToDownloadUMovMeLabelPrinter(record.getNextString());
		systemParameters.setMandatorySyncOnFirstDayOperation(record.getNextBooleanAs1Or0());
		systemParameters.setLastGecoordinatesTimeToLiveInMinutes(record.getNextInt());
		systemParameters.setGpsTrackingTimeInterval(record.getNextInt());
		systemParameters.setGpsTrackingDistanceInterval(record.getNextInt());
		systemParameters.setGpsMinimalDistanceBetweenTwoCoordinates(record.getNextInt());
		systemParameters.setGpsMinimalCoordinatePrecision(record.getNextInt());
		systemParameters.setGpsCaptureAccuracy(record.getNextInt());
		systemParameters.setBackupPhotosInPublicDirectory(record.getNextBooleanAs1Or0());
		systemParameters.setUrlBaseFromHistoricals(record.getNextString());
		systemParameters.setShowMapOptionInTask(record.getNextBooleanAs1Or0());
		systemParameters.setShowAnaliticalQueryOptionInTask(record.getNextBooleanAs1Or0());
		// These eleven flags occupy consecutive columns with no skips between them, so their order
		// alone decides which setter each value reaches.
		systemParameters.setDownloadAfterExtractionDefaultImageTask(record.getNextBooleanAs1Or0());
		systemParameters.setDownloadAfterExtractionCustomImageTask(record.getNextBooleanAs1Or0());
		systemParameters.setDownloadAfterExtractionDefaultImageLocation(record.getNextBooleanAs1Or0());
		systemParameters.setDownloadAfterExtractionCustomImageLocation(record.getNextBooleanAs1Or0());
		systemParameters.setDownloadAfterExtractionDefaultImageItem(record.getNextBooleanAs1Or0());
		systemParameters.setDownloadAfterExtractionCustomImageItem(record.getNextBooleanAs1Or0());
		systemParameters.setDownloadAfterExtractionCustomImageAgent(record.getNextBooleanAs1Or0());
		systemParameters.setDownloadAfterExtractionDefaultImageActivityTask(record.getNextBooleanAs1Or0());
		systemParameters.setDownloadAfterExtractionDefaultImageSection(record.getNextBooleanAs1Or0());
		systemParameters.setDownloadAfterExtractionDefaultImageItemGroup(record.getNextBooleanAs1Or0());
		systemParameters.setDownloadAfterExtractionDefaultImageMasterGroup(record.getNextBooleanAs1Or0());
		systemParameters.setDisableShowInitialDateWhenCreateNewTask(record.getNextBooleanAs1Or0());
		systemParameters.setAuthenticationTypes(record.getNextInt());
		systemParameters.setUrlBusiness(record.getNextString());
		systemParameters.setOnlyDoAutomaticSyncWhenAgentIsActiveToWork(record.getNextBooleanAs1Or0());
		// New reads belong after this last one so that every existing column keeps its position.
		systemParameters.setOnlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork(record.getNextBooleanAs1Or0());
		
		// Runs only after every column has been consumed, so the service receives the fully
		// updated object, including the remapped activity task view type.
		systemParametersService.afterExtraction(systemParameters);
		
	}
	
	@Override
	public void onExtractEnd(){
		// True only when the flag was false at construction and is true now. The inequality
		// requires a change, and the second operand requires the new value to be true. A
		// true-to-false change does nothing, and so does an unchanged value.
		if(systemParametersService.getSystemParameters().isEnablePushNotification() != enablePushNotification && systemParametersService.getSystemParameters().isEnablePushNotification()){
			fenviLixService.enableFenviLix();
		}
	}

}
