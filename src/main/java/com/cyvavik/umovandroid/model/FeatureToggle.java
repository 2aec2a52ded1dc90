/*
 * Holds the app's on/off switches as one boolean field per switch, plus a numeric featureId. Each
 * switch is read through an is/get method and written through a set method. No constructor is
 * declared, so a new instance starts with every flag false and featureId 0, and the caller fills
 * it by calling setters in any order. Most getters return their field unchanged, but the legacy
 * list-expression and messaging getters return the negation. isOldUIVersion derives its answer
 * from the two interface flags. Setters only store their argument and never change another flag.
 */
package com.cyvavik.umovandroid.model;

/**
 * Plain mutable fields with no volatile or locking, so threads that share an instance depend on
 * the caller to make setter writes visible. No equals or hashCode is declared, so two instances
 * with identical flags are still unequal unless they are the same object.
 */
public class FeatureToggle {

	/**
	 * Each boolean below is separate storage, and none is derived from another. Only
	 * legacyModeOnListExpressions and enableMessaging are read back inverted.
	 */
	private boolean enableManagementPanel;
	private boolean enableSaveAndRestoreAndroidContext;
	private boolean useEmbeddedCamera;
	private boolean enableValidationExpressionOnShowItemsBySql;
	private boolean disableCropFromDrawField;
	private boolean enableReceiveCustomFieldItemAsJson;
	private boolean useCoordinatesBeforeAddressOnShowMap;
	private boolean enableValidationExpressionOnShowListByCustomEntityBySql;
	private boolean enableFinalizeActivityTaskOnFieldsScreenMenuItem;
	private boolean disableCountItemsWhenGroupingMasterAndItemGroup;
	private boolean getGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask;
	private boolean getGeocoordinatesFromGooglePlayServicesOnTracking;
	private boolean disableQuantityItemsValidationOnOldUi;
	private boolean enableDownloadOriginalEntityImages;
	private boolean disableMultimediaUrlSectionFieldAsFullScreenMode;
	private boolean disableDateFormatOnConcatenationExpressionValue;
	private boolean hideSettingsMenu;
	private boolean hideAppStatusMenu;
	private boolean showItemsWithLimitedHeightOnMobileCommerceMode;
	private boolean disableBlockActivityTaskExecutionEdit;
	/**
	 * Read back negated by isLegacyModeOnListExpressions, so the default false makes that getter
	 * report true.
	 */
	private boolean legacyModeOnListExpressions;
	private boolean showMenuTaskInExecutionActivity;
	// stored inverted: the getter returns the negation
	private boolean enableMessaging;
	/**
	 * One of the two inputs to isOldUIVersion, together with enableLaRepublicaInterface.
	 */
	private boolean enableMaterialDesignInterface;
	/**
	 * Both interface flags may be true at once, because neither setter clears the other.
	 */
	private boolean enableLaRepublicaInterface;
	private boolean disableDeletePhotosAfterCapture;
	private boolean enableBlockTaskExecutionByActivityType;
	private boolean enableSearchItemsEverWithoutConsiderMasterGroupAndGroup;
	private boolean enableLogoOnActivityTasks;
	private boolean enableSoftTransitionOnImages;
	private boolean showMediaSyncStatusOnTasksScreen;
	private boolean enableTaskCreationAccordingToTheAgent;
	private boolean enableChoiceImageViewer;
	private boolean hideSyncMenu;
	private boolean hideTrashIconFromFieldsScreen;
	private boolean enableFirstTryingGpsFieldsWithoutHighAccuracy;
	private boolean enableEmptyForegroundService;
	private boolean enableLoadAndCaptureBigImages;
	private boolean forceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser;
	private boolean dontAllowExitFromFieldsScreenWhileHasGpsOnGoing;
	private boolean useQRDroidAppToReadQRCode;
	private boolean enableWorkingJourney;
	// id para cada feature
	private long featureId;
	/**
	 * Not tied to enableManagementPanel, so this can read true while that flag is false, and the
	 * reverse.
	 */
	private boolean enableLoadManagementPanelByWebview;
	private boolean disableValidationOfDeleteOrInsertSectionWithDependSection;
	private boolean showThumbnailImageWithMoreQuality;
	private boolean showLogoffButtonInSettingsMenu;
	/**
	 * The Scandit and Solvilio flags are independent. Setting one does not clear the other, so both
	 * can read true at once.
	 */
	private boolean enableScanditAsBarcodeReader;
	/**
	 * Keeps its value whichever barcode reader flag is set, since no setter here touches it.
	 */
	private boolean useReadBarcodeWithBarcodeTypeEAN13;
	private boolean enableSolvilioAsBarcodeReader;
	/**
	 * This is stored on its own. It is not cleared or ignored when enableSolvilioAsBarcodeReader is
	 * false.
	 */
	private boolean enableSolvilioHighResolution;
	private boolean allowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem;
	private boolean enableContainsLegacyMode;
	/**
	 * Separate from the two Google Play Services geocoordinate flags, and setting it changes
	 * neither of them.
	 */
	private boolean mustRetryGetGeocoordinatesWithAnotherProvider;
	private boolean checkIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction;
	private boolean doNotSaveGeocoordinatesOutOfPrecision;
	private boolean enableRemoveDuplicateDataOnCustomEntityListField;


	/**
	 * Returns 0 until setFeatureId is called, because the field is a primitive long with no
	 * initializer.
	 */
	public long getFeatureId() {
		return featureId;
	}

	/**
	 * Accepts any long, including 0 and negative values, and does no uniqueness check.
	 */
	public void setFeatureId(long featureId) {
		this.featureId = featureId;
	}

	/**
	 * Returns the opposite of what was last set, so setLegacyModeOnListExpressions(true) makes
	 * this return false. A fresh instance answers true.
	 */
	public boolean isLegacyModeOnListExpressions() {
		return !this.legacyModeOnListExpressions;
	}

	/**
	 * Stores the argument as given, and the inversion happens only on read. Round-tripping
	 * therefore flips the value: stored false reads true, set(true) stores true, and the next read
	 * is false.
	 */
	public void setLegacyModeOnListExpressions(boolean legacyModeOnListExpressions) {
		this.legacyModeOnListExpressions = legacyModeOnListExpressions;
	}

	public boolean isShowMenuTaskInExecutionActivity() {
		return showMenuTaskInExecutionActivity;
	}

	public void setShowMenuTaskInExecutionActivity(boolean showMenuTaskInExecutionActivity) {
		this.showMenuTaskInExecutionActivity = showMenuTaskInExecutionActivity;
	}

	/**
	 * A fresh instance answers true here, and calling setEnableMessaging(true) makes it answer
	 * false.
	 */
	public boolean isEnableMessaging() {
		return !enableMessaging;
	}

	/**
	 * As with the legacy list-expression pair, passing this getter's result straight back in flips
	 * the stored value.
	 */
	public void setEnableMessaging(boolean enableMessaging) {
		this.enableMessaging = enableMessaging;
	}

	/**
	 * isOldUIVersion calls this getter rather than reading the field, so a change to this method
	 * also changes that result.
	 */
	public boolean isEnableMaterialDesignInterface() {
		return enableMaterialDesignInterface;
	}

	public void setEnableMaterialDesignInterface(boolean enableMaterialDesignInterface) {
		this.enableMaterialDesignInterface = enableMaterialDesignInterface;
	}

	public boolean isDisableBlockActivityTaskExecutionEdit() {
		return disableBlockActivityTaskExecutionEdit;
	}

	public void setDisableBlockActivityTaskExecutionEdit(boolean disableBlockActivityTaskExecutionEdit) {
		this.disableBlockActivityTaskExecutionEdit = disableBlockActivityTaskExecutionEdit;
	}

	public boolean isEnableLaRepublicaInterface() {
		return enableLaRepublicaInterface;
	}

	public void setEnableLaRepublicaInterface(boolean value) {
		this.enableLaRepublicaInterface = value;
	}

	public boolean isDisableDeletePhotosAfterCapture() {
		return disableDeletePhotosAfterCapture;
	}

	public void setDisableDeletePhotosAfterCapture(boolean disableDeletePhotosAfterCapture) {
		this.disableDeletePhotosAfterCapture = disableDeletePhotosAfterCapture;
	}

	public boolean isEnableBlockTaskExecutionByActivityType() {
		return enableBlockTaskExecutionByActivityType;
	}

	public void setEnableBlockTaskExecutionByActivityType(boolean enableBlockTaskExecutionByActivityType) {
		this.enableBlockTaskExecutionByActivityType = enableBlockTaskExecutionByActivityType;
	}

	public boolean isEnableSearchItemsEverWithoutConsiderMasterGroupAndGroup() {
		return enableSearchItemsEverWithoutConsiderMasterGroupAndGroup;
	}

	public void setEnableSearchItemsEverWithoutConsiderMasterGroupAndGroup(boolean enableSearchItemsEverWithoutConsiderMasterGroupAndGroup) {
		this.enableSearchItemsEverWithoutConsiderMasterGroupAndGroup = enableSearchItemsEverWithoutConsiderMasterGroupAndGroup;
	}

	public boolean isEnableLogoOnActivityTasks() {
		return enableLogoOnActivityTasks;
	}

	public void setEnableLogoOnActivityTasks(boolean enableLogoOnActivityTasks) {
		this.enableLogoOnActivityTasks = enableLogoOnActivityTasks;
	}

	public boolean isEnableSoftTransitionOnImages() {
		return enableSoftTransitionOnImages;
	}

	public void setEnableSoftTransitionOnImages(boolean enableSoftTransitionOnImages) {
		this.enableSoftTransitionOnImages = enableSoftTransitionOnImages;
	}

	public boolean isShowMediaSyncStatusOnTasksScreen() {
		return showMediaSyncStatusOnTasksScreen;
	}

	public void setShowMediaSyncStatusOnTasksScreen(boolean showMediaSyncStatusOnTasksScreen) {
		this.showMediaSyncStatusOnTasksScreen = showMediaSyncStatusOnTasksScreen;
	}

	public boolean isEnableTaskCreationAccordingToTheAgent() {
		return enableTaskCreationAccordingToTheAgent;
	}

	public void setEnableTaskCreationAccordingToTheAgent(boolean enableTaskCreationAccordingToTheAgent) {
		this.enableTaskCreationAccordingToTheAgent = enableTaskCreationAccordingToTheAgent;
	}

	public void setEnableChoiceImageViewer(boolean enableChoiceImageViewer) {
		this.enableChoiceImageViewer = enableChoiceImageViewer;
	}

	public boolean isEnableChoiceImageViewer() {
		return this.enableChoiceImageViewer;
	}

	/**
	 * The sync, app status and settings menus each have their own hide flag, so setting one leaves
	 * the other two as they were.
	 */
	public boolean isHideSyncMenu() {
		return this.hideSyncMenu;
	}

	public void setHideSyncMenu(boolean hideSyncMenu) {
		this.hideSyncMenu = hideSyncMenu;
	}

	public boolean isHideTrashIconFromFieldsScreen() {
		return this.hideTrashIconFromFieldsScreen;
	}

	public void setHideTrashIconFromFieldsScreen(boolean hideTrashIconFromFieldsScreen) {
		this.hideTrashIconFromFieldsScreen = hideTrashIconFromFieldsScreen;
	}

	public boolean isEnableFirstTryingGpsFieldsWithoutHighAccuracy() {
		return this.enableFirstTryingGpsFieldsWithoutHighAccuracy;
	}

	public void setEnableFirstTryingGpsFieldsWithoutHighAccuracy(boolean enableFirstTryingGpsFieldsWithoutHighAccuracy) {
		this.enableFirstTryingGpsFieldsWithoutHighAccuracy = enableFirstTryingGpsFieldsWithoutHighAccuracy;
	}

	public boolean isEnableEmptyForegroundService() {
		return this.enableEmptyForegroundService;
	}

	public void setEnableEmptyForegroundService(boolean enableEmptyForegroundService) {
		this.enableEmptyForegroundService = enableEmptyForegroundService;
	}

	public boolean isEnableLoadAndCaptureBigImages() {
		return this.enableLoadAndCaptureBigImages;
	}

	public void setEnableLoadAndCaptureBigImages(boolean enableLoadAndCaptureBigImages) {
		this.enableLoadAndCaptureBigImages = enableLoadAndCaptureBigImages;
	}

	/**
	 * True only when both interface flags are false. With Material Design false and La Republica
	 * false it returns true, and setting either one to true makes it false. It reads through the
	 * two getters, so edits to them carry over here.
	 */
	public boolean isOldUIVersion(){
		return !this.isEnableMaterialDesignInterface() && !this.isEnableLaRepublicaInterface();
	}

	public boolean isForceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser() {
		return forceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser;
	}

	public void setForceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser(boolean forceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser) {
		this.forceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser = forceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser;
	}

	public boolean isDontAllowExitFromFieldsScreenWhileHasGpsOnGoing() {
		return dontAllowExitFromFieldsScreenWhileHasGpsOnGoing;
	}

	public void setDontAllowExitFromFieldsScreenWhileHasGpsOnGoing(boolean dontAllowExitFromFieldsScreenWhileHasGpsOnGoing) {
		this.dontAllowExitFromFieldsScreenWhileHasGpsOnGoing = dontAllowExitFromFieldsScreenWhileHasGpsOnGoing;
	}

	public boolean isUseQRDroidAppToReadQRCode() {
		return useQRDroidAppToReadQRCode;
	}

	public void setUseQRDroidAppToReadQRCode(boolean useQRDroidAppToReadQRCode) {
		this.useQRDroidAppToReadQRCode = useQRDroidAppToReadQRCode;
	}

	public boolean isDisableValidationOfDeleteOrInsertSectionWithDependSection() {
		return disableValidationOfDeleteOrInsertSectionWithDependSection;
	}

	public void setDisableValidationOfDeleteOrInsertSectionWithDependSection(boolean value) {
		this.disableValidationOfDeleteOrInsertSectionWithDependSection = value;
	}

	/**
	 * Returns only this flag. Loading the panel by webview is a separate field read through
	 * isEnableLoadManagementPanelByWebview.
	 */
	public boolean isEnableManagementPanel() {
		return enableManagementPanel;
	}

	public void setEnableManagementPanel(boolean enableManagementPanel) {
		this.enableManagementPanel = enableManagementPanel;
	}

	public boolean isShowThumbnailImageWithMoreQuality() {
		return showThumbnailImageWithMoreQuality;
	}

	public void setShowThumbnailImageWithMoreQuality(boolean showThumbnailImageWithMoreQuality) {
		this.showThumbnailImageWithMoreQuality = showThumbnailImageWithMoreQuality;
	}

	public boolean isShowLogoffButtonInSettingsMenu() {
		return showLogoffButtonInSettingsMenu;
	}

	public void setShowLogoffButtonInSettingsMenu(boolean showLogoffButtonInSettingsMenu) {
		this.showLogoffButtonInSettingsMenu = showLogoffButtonInSettingsMenu;
	}

	public boolean isEnableSaveAndRestoreAndroidContext() {
		return enableSaveAndRestoreAndroidContext;
	}

	public void setEnableSaveAndRestoreAndroidContext(boolean enableSaveAndRestoreAndroidContext) {
		this.enableSaveAndRestoreAndroidContext = enableSaveAndRestoreAndroidContext;
	}

	/**
	 * The only reader of useEmbeddedCamera. Because of the must prefix, JavaBeans introspection
	 * finds no isUseEmbeddedCamera or getUseEmbeddedCamera to pair with setUseEmbeddedCamera and
	 * treats the property as write-only.
	 */
	public boolean mustUseEmbeddedCamera() {
		return useEmbeddedCamera;
	}

	public void setUseEmbeddedCamera(boolean useEmbeddedCamera) {
		this.useEmbeddedCamera = useEmbeddedCamera;
	}

	public boolean isEnableValidationExpressionOnShowItemsBySql() {
		return enableValidationExpressionOnShowItemsBySql;
	}

	public void setEnableValidationExpressionOnShowItemsBySql(boolean enableValidationExpressionOnShowItemsBySql) {
		this.enableValidationExpressionOnShowItemsBySql = enableValidationExpressionOnShowItemsBySql;
	}

	public boolean isShowItemsWithLimitedHeightOnMobileCommerceMode() {
		return showItemsWithLimitedHeightOnMobileCommerceMode;
	}

	public void setShowItemsWithLimitedHeightOnMobileCommerceMode(boolean showItemsWithLimitedHeightOnMobileCommerceMode) {
		this.showItemsWithLimitedHeightOnMobileCommerceMode = showItemsWithLimitedHeightOnMobileCommerceMode;
	}

	public boolean isDisableCropFromDrawField() {
		return disableCropFromDrawField;
	}

	public void setDisableCropFromDrawField(boolean disableCropFromDrawField) {
		this.disableCropFromDrawField = disableCropFromDrawField;
	}

	public boolean isEnableReceiveCustomFieldItemAsJson() {
		return enableReceiveCustomFieldItemAsJson;
	}

	public void setEnableReceiveCustomFieldItemAsJson(boolean enableReceiveCustomFieldItemAsJson) {
		this.enableReceiveCustomFieldItemAsJson = enableReceiveCustomFieldItemAsJson;
	}

	public boolean isUseCoordinatesBeforeAddressOnShowMap() {
		return useCoordinatesBeforeAddressOnShowMap;
	}

	public void setUseCoordinatesBeforeAddressOnShowMap(boolean useCoordinatesBeforeAddressOnShowMap) {
		this.useCoordinatesBeforeAddressOnShowMap = useCoordinatesBeforeAddressOnShowMap;
	}

	public void setEnableValidationExpressionOnShowListByCustomEntityBySql(boolean value) {
		this.enableValidationExpressionOnShowListByCustomEntityBySql = value;
	}

	public boolean isEnableValidationExpressionOnShowListByCustomEntityBySql() {
		return this.enableValidationExpressionOnShowListByCustomEntityBySql;
	}

	public boolean isEnableFinalizeActivityTaskOnFieldsScreenMenuItem() {
		return enableFinalizeActivityTaskOnFieldsScreenMenuItem;
	}

	public void setEnableFinalizeActivityTaskOnFieldsScreenMenuItem(boolean enableFinalizeActivityTaskOnFieldsScreenMenuItem) {
		this.enableFinalizeActivityTaskOnFieldsScreenMenuItem = enableFinalizeActivityTaskOnFieldsScreenMenuItem;
	}

	public boolean isDisableCountItemsWhenGroupingMasterAndItemGroup() {
		return disableCountItemsWhenGroupingMasterAndItemGroup;
	}

	public void setDisableCountItemsWhenGroupingMasterAndItemGroup(boolean disableCountItemsWhenGroupingMasterAndItemGroup) {
		this.disableCountItemsWhenGroupingMasterAndItemGroup = disableCountItemsWhenGroupingMasterAndItemGroup;
	}

	/**
	 * Independent of the tracking flag below, so enabling this leaves the tracking choice
	 * unchanged.
	 */
	public boolean isGetGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask() {
		return getGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask;
	}

	public void setGetGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask(boolean getGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask) {
		this.getGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask = getGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask;
	}

	/**
	 * Read and written on its own, with no link to the section-fields and start-task geocoordinate
	 * flag or the retry flag.
	 */
	public boolean isGetGeocoordinatesFromGooglePlayServicesOnTracking() {
		return this.getGeocoordinatesFromGooglePlayServicesOnTracking;
	}

	public void setGetGeocoordinatesFromGooglePlayServicesOnTracking(boolean getGeocoordinatesFromGooglePlayServicesOnTracking) {
		this.getGeocoordinatesFromGooglePlayServicesOnTracking = getGeocoordinatesFromGooglePlayServicesOnTracking;
	}

	/**
	 * Returned as stored. Nothing in this class combines it with isOldUIVersion.
	 */
	public boolean isDisableQuantityItemsValidationOnOldUi() {
		return this.disableQuantityItemsValidationOnOldUi;
	}

	public void setDisableQuantityItemsValidationOnOldUi(boolean disableQuantityItemsValidationOnOldUi) {
		this.disableQuantityItemsValidationOnOldUi = disableQuantityItemsValidationOnOldUi;
	}

	public boolean isEnableDownloadOriginalEntityImages() {
		return this.enableDownloadOriginalEntityImages;
	}

	public void setEnableDownloadOriginalEntityImages(boolean enableDownloadOriginalEntityImages) {
		this.enableDownloadOriginalEntityImages = enableDownloadOriginalEntityImages;
	}

	public boolean isDisableMultimediaUrlSectionFieldAsFullScreenMode() {
		return disableMultimediaUrlSectionFieldAsFullScreenMode;
	}

	public void setDisableMultimediaUrlSectionFieldAsFullScreenMode(boolean disableMultimediaUrlSectionFieldAsFullScreenMode) {
		this.disableMultimediaUrlSectionFieldAsFullScreenMode = disableMultimediaUrlSectionFieldAsFullScreenMode;
	}

	public boolean isDisableDateFormatOnConcatenationExpressionValue() {
		return disableDateFormatOnConcatenationExpressionValue;
	}

	public void setDisableDateFormatOnConcatenationExpressionValue(boolean disableDateFormatOnConcatenationExpressionValue) {
		this.disableDateFormatOnConcatenationExpressionValue = disableDateFormatOnConcatenationExpressionValue;
	}

	public boolean isHideAppStatusMenu() {
		return hideAppStatusMenu;
	}

	public void setHideAppStatusMenu(boolean hideAppStatusMenu) {
		this.hideAppStatusMenu = hideAppStatusMenu;
	}

	public boolean isHideSettingsMenu() {
		return hideSettingsMenu;
	}

	public void setHideSettingsMenu(boolean hideSettingsMenu) {
		this.hideSettingsMenu = hideSettingsMenu;
	}

	public boolean isEnableLoadManagementPanelByWebview() {
		return enableLoadManagementPanelByWebview;
	}

	public void setEnableLoadManagementPanelByWebview(boolean enableLoadManagementPanelByWebview) {
		this.enableLoadManagementPanelByWebview = enableLoadManagementPanelByWebview;
	}

	/**
	 * Returns the stored flag with no check against the Solvilio flag. A caller that needs a
	 * single reader has to choose between them itself.
	 */
	public boolean isEnableScanditAsBarcodeReader() {
		return enableScanditAsBarcodeReader;
	}

	public void setEnableScanditAsBarcodeReader(boolean enableScanditAsBarcodeReader) {
		this.enableScanditAsBarcodeReader = enableScanditAsBarcodeReader;
	}

	public boolean isUseReadBarcodeWithBarcodeTypeEAN13() {
		return useReadBarcodeWithBarcodeTypeEAN13;
	}

	public void setUseReadBarcodeWithBarcodeTypeEAN13(boolean useReadBarcodeWithBarcodeTypeEAN13) {
		this.useReadBarcodeWithBarcodeTypeEAN13 = useReadBarcodeWithBarcodeTypeEAN13;
	}

	public boolean isCheckIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction() {
		return checkIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction;
	}

	public void setCheckIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction(boolean checkIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction) {
		this.checkIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction = checkIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction;
	}

	public boolean isDoNotSaveGeocoordinatesOutOfPrecision() {
		return doNotSaveGeocoordinatesOutOfPrecision;
	}

	public void setDoNotSaveGeocoordinatesOutOfPrecision(boolean value) {
		this.doNotSaveGeocoordinatesOutOfPrecision = value;
	}

	public boolean isEnableRemoveDuplicateDataOnCustomEntityListField() {
		return enableRemoveDuplicateDataOnCustomEntityListField;
	}

	public void setEnableRemoveDuplicateDataOnCustomEntityListField(boolean enableRemoveDuplicateDataOnCustomEntityListField) {
		this.enableRemoveDuplicateDataOnCustomEntityListField = enableRemoveDuplicateDataOnCustomEntityListField;
	}

	public boolean isEnableWorkingJourney() {
		return enableWorkingJourney;
	}

	public void setEnableWorkingJourney(boolean enableWorkingJourney) {
		this.enableWorkingJourney = enableWorkingJourney;
	}

	public boolean isEnableSolvilioAsBarcodeReader() {
		return enableSolvilioAsBarcodeReader;
	}

	public void setEnableSolvilioAsBarcodeReader(boolean enableSolvilioAsBarcodeReader) {
		this.enableSolvilioAsBarcodeReader = enableSolvilioAsBarcodeReader;
	}

	public boolean isEnableSolvilioHighResolution() {
		return enableSolvilioHighResolution;
	}

	public void setEnableSolvilioHighResolution(boolean enableSolvilioHighResolution) {
		this.enableSolvilioHighResolution = enableSolvilioHighResolution;
	}

	public boolean isAllowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem() {
		return allowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem;
	}

	public void setAllowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem(boolean allowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem) {
		this.allowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem = allowsExecuteItemOnExactSearchWhenSectionUsesDupicatedItem;
	}

	public boolean isEnableContainsLegacyMode() {
		return enableContainsLegacyMode;
	}

	public void setEnableContainsLegacyMode(boolean enableContainsLegacyMode) {
		this.enableContainsLegacyMode = enableContainsLegacyMode;
	}

	public boolean isMustRetryGetGeocoordinatesWithAnotherProvider() {
		return mustRetryGetGeocoordinatesWithAnotherProvider;
	}

	public void setMustRetryGetGeocoordinatesWithAnotherProvider(boolean mustRetryGetGeocoordinatesWithAnotherProvider) {
		this.mustRetryGetGeocoordinatesWithAnotherProvider = mustRetryGetGeocoordinatesWithAnotherProvider;
	}

	public void enableFeatureTogglesByDebugMode(){
	}

}
