/*
 * Holds the application's runtime settings as one mutable bean: server endpoints, sync, GPS
 * tracking, image handling, logging, list layout and feature flags. Nearly every member is a
 * private field with a getter and setter that store and return the value unchanged, with no range,
 * null or consistency checks. A few accessors derive their result instead. getUrlGeoPosition
 * builds the tracking address from different fields depending on secureConnection, and
 * environmentHasGpsTracking tests the two tracking intervals. The combined image-download checks
 * OR two flags, and setChangePassword turns a text value into a boolean. These derived getters
 * read other fields when called, so their results follow whichever setters ran last.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TasksExhibitionType;
import com.cyvavik.umovandroid.type.GPSProviderType;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;
import com.cyvavik.umovandroid.util.HTTPProtocol;

/**
 * Field declarations are spread among their accessors. Java lets a method read a field declared
 * further down, so getActivityTaskViewType and getServletPort work even though
 * activityTaskViewType and servletPort are declared below them. Moving a declaration therefore
 * never breaks an accessor.
 */
public class SystemParameters extends BaseEntity {
	/**
	 * Fixed version id for Java serialization. Changing it makes instances serialized under the
	 * old id fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID 		= 1L;
	
	/**
	 * Static and not final, so one value is shared by every instance, and an assignment through
	 * any code changes it for all readers. Static fields are not written by Java serialization, so
	 * they never travel with a serialized instance.
	 */
	public static int firstModeCode = 1;
	public static int secondModeCode = 2;
	/**
	 * Has no initializer, so it starts at 0 like any static int until some code assigns it.
	 */
	public static int sentinelValue;
	
	/**
	 * Three parallel endpoint slots share the suffixes 1, 2 and 3 across url, port and complement.
	 * Strings start as the empty string and ports as 0, so these getters return "" or 0, not null,
	 * until a setter stores something else.
	 */
	private String url1 								= "";
	private String url2 								= "";
	private String url3 								= "";
	private int port1								= 0;
	private int port2								= 0;
	private int port3								= 0;
	private String complement1 							= "";
	private String complement2 							= "";
	private String complement3 							= "";
	/**
	 * Starts at 1, the lowest slot suffix. setCurrentUrlIndex stores any int without comparing it
	 * to the three slots, so keeping it in range is the caller's job.
	 */
	private int currentUrlIndex 						= 1;
	/**
	 * No initializer, so it reads 0 until setServerType is called.
	 */
	private int serverType; 
	private boolean showHeaderDataLocationAndTask 		= false;
	private String uMovActivityCreateTime				= "";
	private String urlLogo1 							= "";
	
	/**
	 * Explicitly 0 until set. It is separate from photoSectionFieldMaxSize,
	 * documentSectionFieldMaxSize and videoSectionFieldMaxSize, and setting one leaves the others
	 * unchanged.
	 */
	private int mediaPartMaxSize						= 0;
	
	private String urlLogo2 							= "";
	private String urlServlet 							= "";
	private String servletComplement					= "";
	
	/**
	 * These fields have no initializer, so unlike the "" fields above their getters return null
	 * until set. In secure mode getUrlGeoPosition reads geoPositionUrl rather than urlGeoPosition.
	 */
	private String geoPositionUrl;
	private boolean disableSearchTasks;
	private String paymentApiUrl;
	private String paymentWebUrl;
	
	/** Url para onde é enviado o tracking do agente */
	private String urlGeoPosition 						= "";
	
	/**
	 * Defaults to GPS_PROVIDER_TYPE_BEFORE_GPS_AFTER_NETWORK. setGpsProviderType stores whatever
	 * it is given, null included, and the getter returns it as stored.
	 */
	private GPSProviderType gpsProviderType = GPSProviderType.GPS_PROVIDER_TYPE_BEFORE_GPS_AFTER_NETWORK;

	/** tipo de exibicao de tarefa */
	private ViewTaskOnListOrGridType viewTypeTaskOnListOrGrid = ViewTaskOnListOrGridType.LIST_LAYOUT_WITH_TEXT_AND_SMALL_IMAGE;
	
	/**
	 * All six long values start at 0 and are stored exactly as passed, with no relation checked
	 * between them.
	 */
	private long defaultItemId							= 0;
	private long itemIncompletedFill					= 0;
	private long itemGroupIncompletedFill				= 0;
	private long sectionIncompletedFill					= 0;
	private long activityIncompletedFill				= 0;
	private long taskIncompletedFill					= 0;
	/**
	 * The field shares its name with the accessor canEditLocation(). Fields and methods live in
	 * separate Java namespaces, so both compile. The same pattern appears for canCreateLocation,
	 * canCreateTask, mustDownloadLogo1 and mustDownloadLogo2.
	 */
	private boolean canEditLocation;
	
	/**
	 * Uninitialized primitives and strings take the Java defaults, false, 0 or null, until their
	 * setters run.
	 */
	private boolean showQueriesButton;
	private int barcodeScannerModeTaskSearch;
	private int barcodeScannerModeItemSearch;
	private boolean showDashboards;
	private String alternativeIdLocationOnlineQuery;
	
	private boolean showFilterPeopleAnaliticalQuery;
	
	private String urlBaseFromHistoricals;
	
	private boolean showAnaliticalQueryOptionInTask;
	
	private String applicationDescription 				= "";
	private boolean orderByTasksForDesc;
	
	private boolean secureConnection;
	
	/**
	 * Returns the field declared near the bottom of the class, which defaults to
	 * ActivityTaskViewType.NOT_DEFINED rather than null.
	 */
	public ActivityTaskViewType getActivityTaskViewType() {
		return activityTaskViewType;
	}
	public void setActivityTaskViewType(ActivityTaskViewType activityTaskViewType) {
		this.activityTaskViewType = activityTaskViewType;
	}
	public void setUrl1(String url1) {
		this.url1 = url1;
	}
	public String getUrl1() {
		return url1;
	}
	
	public void setUrl2(String url2) {
		this.url2 = url2;
	}
	public String getUrl2() {
		return url2;
	}
	
	public void setUrl3(String url3) {
		this.url3 = url3;
	}
	public String getUrl3() {
		return url3;
	}
	
	public void setPort1(int port1) {
		this.port1 = port1;
	}
	public int getPort1() {
		return port1;
	}
	
	public void setPort2(int port2) {
		this.port2 = port2;
	}
	public int getPort2() {
		return port2;
	}
	
	public void setPort3(int port3) {
		this.port3 = port3;
	}
	public int getPort3() {
		return port3;
	}
	
	public void setComplement1(String complement1) {
		this.complement1 = complement1;
	}
	public String getComplement1() {
		return complement1;
	}
	
	public void setComplement2(String complement2) {
		this.complement2 = complement2;
	}
	public String getComplement2() {
		return complement2;
	}
	
	public void setComplement3(String complement3) {
		this.complement3 = complement3;
	}
	public String getComplement3() {
		return complement3;
	}
	
	/**
	 * Stores the index as given, so 0, negatives and values above 3 are accepted.
	 */
	public void setCurrentUrlIndex(int currentUrlIndex) {
		this.currentUrlIndex = currentUrlIndex;
	}
	public int getCurrentUrlIndex() {
		return currentUrlIndex;
	}
	
	public void setServerType(int serverType) {
		this.serverType = serverType;
	}
	public int getServerType() {
		return serverType;
	}
	
	public void setShowHeaderDataLocationAndTask(boolean showHeaderDataLocationAndTask) {
		this.showHeaderDataLocationAndTask = showHeaderDataLocationAndTask;
	}
	public boolean isShowHeaderDataLocationAndTask() {
		return showHeaderDataLocationAndTask;
	}
	
	public void setUrlServlet(String urlServlet) {
		this.urlServlet = urlServlet;
	}
	public String getUrlServlet() {
		return urlServlet;
	}
	
	/**
	 * The stored value is only used by getUrlGeoPosition while secureConnection is false. In
	 * secure mode it is ignored.
	 */
	public void setUrlGeoPosition(String urlGeoPosition) {
		this.urlGeoPosition = urlGeoPosition;
	}
	/**
	 * The result is derived, so it is not simply the value passed to setUrlGeoPosition. When
	 * isSecureConnection() is true, HTTPProtocol is built from getGeoPositionUrl() with the flag
	 * true, and getCompleteURLWithProtocol receives getGeoPositionComplement(). Otherwise
	 * urlGeoPosition is wrapped with the flag false and getURLWithProtocol is returned. Calling
	 * setSecureConnection therefore switches which setter's value matters. Because geoPositionUrl
	 * and geoPositionComplement start as null, secure mode passes nulls to HTTPProtocol unless
	 * they were set.
	 */
	public String getUrlGeoPosition() {
		/* Em conexao segura a url e montada a partir dos campos de geoPosition. */
		return isSecureConnection() ? new HTTPProtocol(getGeoPositionUrl(), true).getCompleteURLWithProtocol(null, getGeoPositionComplement()) : new HTTPProtocol(urlGeoPosition, false).getURLWithProtocol();
	}
	
	/**
	 * Plain int with default 0, stored without checking against any set of allowed values.
	 */
	private int activitiesSourceForNewTasks;
	
	public void setActivitiesSourceForNewTasks(int activitiesSourceForNewTasks) {
		this.activitiesSourceForNewTasks = activitiesSourceForNewTasks;
	}
	public int getActivitiesSourceForNewTasks() {
		return activitiesSourceForNewTasks;
	}
	
	/** quantidade de dias para expirar atividades inativadas */
	private int expirationDaysForInactivatedActivities;
	/**
	 * The parameter is named value but is stored directly as the day count, with no lower bound,
	 * so 0 or negatives are kept.
	 */
	public void setExpirationDaysForInactivatedActivities(int value) {
		this.expirationDaysForInactivatedActivities = value;
	}
	public int getExpirationDaysForInactivatedActivities() {
		return expirationDaysForInactivatedActivities;
	}
	
	/**
	 * Backs the servletPort field declared further below. It is an int that starts at 0, unlike
	 * the String geoPositionPort.
	 */
	public void setServletPort(int servletPort) {
		this.servletPort = servletPort;
	}
	public int getServletPort() {
		return servletPort;
	}
	
	public void setServletComplement(String servletComplement) {
		this.servletComplement = servletComplement;
	}
	public String getServletComplement() {
		return servletComplement;
	}
	
	/** numero de registros no pacote de sync */
	private int sizePackageSync;
	
	/**
	 * Starts at 0, and the setter does not reject 0 or negative record counts.
	 */
	public void setSizePackageSync(int sizePackageSync) {
		this.sizePackageSync = sizePackageSync;
	}
	public int getSizePackageSync() {
		return sizePackageSync;
	}
	
	/** identifica que a extracao deve ser incompleta */
	private boolean incompleteExtraction;
	
	/**
	 * Defaults to false, so extraction is treated as complete unless a caller sets this flag.
	 */
	public void setIncompleteExtraction(boolean incompleteExtraction) {
		this.incompleteExtraction = incompleteExtraction;
	}
	public boolean isIncompleteExtraction() {
		return incompleteExtraction;
	}
	
	/** flag para identificar se efetua TimeOut na conexao com web */
	private boolean enableTimeOutConnection;
	
	/**
	 * This flag and timeTimeOutConnection are independent fields. Setting a time does not turn the
	 * flag on, and clearing the flag does not reset the time.
	 */
	public void setEnableTimeOutConnection(boolean enableTimeOutConnection) {
		this.enableTimeOutConnection = enableTimeOutConnection;
	}
	public boolean isEnableTimeOutConnection() {
		return enableTimeOutConnection;
	}
	
	/** tempo de TimeOut para se conectar com servico web */
	private int timeTimeOutConnection;
	
	/**
	 * Stored as given with default 0. No unit conversion or minimum is applied here.
	 */
	public void setTimeTimeOutConnection(int timeTimeOutConnection) {
		this.timeTimeOutConnection = timeTimeOutConnection;
	}
	public int getTimeTimeOutConnection() {
		return timeTimeOutConnection;
	}
	
	public void setAlternativeIdLocationOnlineQuery(String alternativeIdLocationOnlineQuery) {
		this.alternativeIdLocationOnlineQuery = alternativeIdLocationOnlineQuery;
	}
	public String getAlternativeIdLocationOnlineQuery() {
		return alternativeIdLocationOnlineQuery;
	}
	
	/**
	 * Int with default 0, kept as received.
	 */
	private int transactionControlCompleteHistorical;
	
	public void setTransactionControlCompleteHistorical(int transactionControlCompleteHistorical) {
		this.transactionControlCompleteHistorical = transactionControlCompleteHistorical;
	}
	public int getTransactionControlCompleteHistorical() {
		return transactionControlCompleteHistorical;
	}
	
	/**
	 * Int code with default 0. Several other fields also describe how tasks are shown
	 * (typeViewListTasks, viewTypeTaskOnListOrGrid, viewTaskTypeLR, taskExhibitionType), and none
	 * of them is updated when this one changes.
	 */
	private int exhibitionWayTask;
	
	public void setExhibitionWayTask(int exhibitionWayTask) {
		this.exhibitionWayTask = exhibitionWayTask;
	}
	public int getExhibitionWayTask() {
		return exhibitionWayTask;
	}
	
	/** controle para verificar se deveremos ordenar a lista de tarefas em ordem crescente (ascendentemente) ou decrescente (descendetemente) */
	private int ordinationWayTask;
	
	/**
	 * Stored as an int code independent of the boolean orderByTasksForDesc, and neither setter
	 * updates the other field.
	 */
	public void setOrdinationWayTask(int ordinationWayTask) {
		this.ordinationWayTask = ordinationWayTask;
	}
	public int getOrdinationWayTask() {
		return ordinationWayTask;
	}
	
	public void setShowFilterPeopleAnaliticalQuery(boolean showFilterPeopleAnaliticalQuery) {
		this.showFilterPeopleAnaliticalQuery = showFilterPeopleAnaliticalQuery;
	}
	public boolean isShowFilterPeopleAnaliticalQuery() {
		return showFilterPeopleAnaliticalQuery;
	}
	
	/**
	 * Int with default 0 until setTimeOutGps is called.
	 */
	private int timeOutGps;
	
	public void setTimeOutGps(int timeOutGps) {
		this.timeOutGps = timeOutGps;
	}
	public int getTimeOutGps() {
		return timeOutGps;
	}
	
	/**
	 * Starts at 0 from its explicit initializer and is replaced wholesale by the setter.
	 */
	public void setDefaultItemId(long defaultItemId) {
		this.defaultItemId = defaultItemId;
	}
	public long getDefaultItemId() {
		return defaultItemId;
	}
	
	public void setItemIncompletedFill(long itemIncompletedFill) {
		this.itemIncompletedFill = itemIncompletedFill;
	}
	public long getItemIncompletedFill() {
		return itemIncompletedFill;
	}
	
	public void setItemGroupIncompletedFill(long itemGroupIncompletedFill) {
		this.itemGroupIncompletedFill = itemGroupIncompletedFill;
	}
	public long getItemGroupIncompletedFill() {
		return itemGroupIncompletedFill;
	}
	
	public void setSectionIncompletedFill(long sectionIncompletedFill) {
		this.sectionIncompletedFill = sectionIncompletedFill;
	}
	public long getSectionIncompletedFill() {
		return sectionIncompletedFill;
	}
	
	public void setActivityIncompletedFill(long activityIncompletedFill) {
		this.activityIncompletedFill = activityIncompletedFill;
	}
	public long getActivityIncompletedFill() {
		return activityIncompletedFill;
	}
	
	public void setTaskIncompletedFill(long taskIncompletedFill) {
		this.taskIncompletedFill = taskIncompletedFill;
	}
	public long getTaskIncompletedFill() {
		return taskIncompletedFill;
	}
	
	public void setCanEditLocation(boolean canEditLocation) {
		this.canEditLocation = canEditLocation;
	}
	/**
	 * The name lacks a get or is prefix, so JavaBeans introspection does not expose
	 * canEditLocation as a readable property even though the setter exists.
	 */
	public boolean canEditLocation() {
		return canEditLocation;
	}
	
	/**
	 * Defaults to false. It is kept apart from canEditLocation and canCreateTask, and each flag is
	 * set on its own.
	 */
	private boolean canCreateLocation;
	
	public void setCanCreateLocation(boolean canCreateLocation) {
		this.canCreateLocation = canCreateLocation;
	}
	public boolean canCreateLocation() {
		return canCreateLocation;
	}
	
	/**
	 * Defaults to false until setCanCreateTask(true) is called.
	 */
	private boolean canCreateTask;
	
	public void setCanCreateTask(boolean canCreateTask) {
		this.canCreateTask = canCreateTask;
	}
	public boolean canCreateTask() {
		return canCreateTask;
	}
	
	/**
	 * True when either tracking interval is above 0. For example, time 0 and distance 50 gives
	 * true, both at 0 gives false, and a negative time with 0 distance also gives false. It does
	 * not read onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork or
	 * gpsMinimalDistanceBetweenTwoCoordinates.
	 */
	public boolean environmentHasGpsTracking() {
		return gpsTrackingTimeInterval > 0 || gpsTrackingDistanceInterval > 0;
	}
	
	/**
	 * Held as text with default "". No parsing or format check happens in this class.
	 */
	private String appStartTime							= "";
	public void setAppStartTime(String appStartTime) {
		this.appStartTime = appStartTime;
	}
	public String getAppStartTime() {
		return appStartTime;
	}
	
	/**
	 * The accessor pair uses a lowercase u after set and get, matching the field name
	 * uMovActivityCreateTime, which starts with a lowercase letter.
	 */
	public void setuMovActivityCreateTime(String uMovActivityCreateTime) {
		this.uMovActivityCreateTime = uMovActivityCreateTime;
	}
	public String getuMovActivityCreateTime() {
		return uMovActivityCreateTime;
	}
	
	public void setUrlLogo1(String urlLogo1) {
		this.urlLogo1 = urlLogo1;
	}
	public String getUrlLogo1() {
		return urlLogo1;
	}
	
	/**
	 * Int code with default 0, stored without validation.
	 */
	private int syncModeTaskBeginHistorical;
	
	public void setSyncModeTaskBeginHistorical(int syncModeTaskBeginHistorical) {
		this.syncModeTaskBeginHistorical = syncModeTaskBeginHistorical;
	}
	public int getSyncModeTaskBeginHistorical() {
		return syncModeTaskBeginHistorical;
	}
	
	/**
	 * Default 0. Unlike imageQuality, nothing here documents a range, and the setter keeps any
	 * int.
	 */
	private int imageSize;
	
	public int getImageSize() {
		return imageSize;
	}
	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}
	
	/** Periodo do sync automatico */
	private int automaticSyncPeriod;
	/**
	 * Starts at 0 and is stored as given. It is independent of
	 * onlyDoAutomaticSyncWhenAgentIsActiveToWork, which does not change this period.
	 */
	public int getAutomaticSyncPeriod() {
		return automaticSyncPeriod;
	}
	public void setAutomaticSyncPeriod(int automaticSyncPeriod) {
		this.automaticSyncPeriod = automaticSyncPeriod;
	}
	
	public void setUrlLogo2(String urlLogo2) {
		this.urlLogo2 = urlLogo2;
	}
	public String getUrlLogo2() {
		return urlLogo2;
	}
	
	/**
	 * Stored in seconds, as the name states, with default 0.
	 */
	private int gpsRetryAfterFinishActivityTimeInSeconds;
	
	public void setGpsRetryAfterFinishActivityTimeInSeconds(int gpsRetryAfterFinishActivityTimeInSeconds) {
		this.gpsRetryAfterFinishActivityTimeInSeconds = gpsRetryAfterFinishActivityTimeInSeconds;
	}
	public int getGpsRetryAfterFinishActivityTimeInSeconds() {
		return gpsRetryAfterFinishActivityTimeInSeconds;
	}
	
	/** Controla a opção de rotas da Home */
	private boolean showRoutesButton;
	
	public void setShowRoutesButton(boolean showRoutesButton) {
		this.showRoutesButton = showRoutesButton;
	}
	/**
	 * This is the getter for showRoutesButton under a must prefix instead of is. Code looking for
	 * isShowRoutesButton will not find it.
	 */
	public boolean mustShowRoutesButton() {
		return showRoutesButton;
	}
	
	/** Porta do servlet */
	private int servletPort;
	
	/** indica se o agente deve realizar o download das fotos na synchronize (false), 
	 * ou em um servico em background (true) */
	private boolean photoSyncInBackground;
	
	public void setPhotoSyncInBackground(boolean photoSyncInBackground) {
		this.photoSyncInBackground = photoSyncInBackground;
	}
	public boolean isPhotoSyncInBackground() {
		return photoSyncInBackground;
	}
	
	/**
	 * Default 0. It is separate from mediaPartMaxSize, documentSectionFieldMaxSize and
	 * videoSectionFieldMaxSize.
	 */
	private int photoSectionFieldMaxSize;
	
	public int getPhotoSectionFieldMaxSize() {
		return photoSectionFieldMaxSize;
	}
	public void setPhotoSectionFieldMaxSize(int photoSectionFieldMaxSize) {
		this.photoSectionFieldMaxSize = photoSectionFieldMaxSize;
	}
	
	/**
	 * Returns the explicitly initialized 0 until setMediaPartMaxSize stores another value.
	 */
	public int getMediaPartMaxSize() {
		return mediaPartMaxSize;
	}
	public void setMediaPartMaxSize(int mediaPartMaxSize) {
		this.mediaPartMaxSize = mediaPartMaxSize;
	}
	
	/**
	 * Habilita a compressão de dados.
	 */
	private boolean dataCompressionEnable;

	/**
	 * Defaults to false, so compression stays off unless enabled.
	 */
	public boolean isDataCompressionEnable() {
		return dataCompressionEnable;
	}
	public void setDataCompressionEnable(boolean dataCompressionEnable) {
		this.dataCompressionEnable = dataCompressionEnable;
	}

	/**
	 * Starts as "" rather than null, so callers get an empty string before any setter call.
	 */
	private String urlEmptyMedia = "";
	
	public void setUrlEmptyMedia(String urlEmptyMedia) {
		this.urlEmptyMedia = urlEmptyMedia;
	}
	public String getUrlEmptyMedia() {
		return urlEmptyMedia;
	}
	
	/**
	 * The setter replaces the stored id unconditionally. It does not keep the larger of the old
	 * and new values, so a call with 10 after 50 leaves 10.
	 */
	private long greatestTaskId;
	
	/** indica o maior id de tarefa que o agente tem em sua base */
	public void setGreatestTaskId(long greatestTaskId) {
		this.greatestTaskId = greatestTaskId;
	}
	public long getGreatestTaskId() {
		return greatestTaskId;
	}
	
	/** marca se deve ser baixado o logo 1 */
	private boolean mustDownloadLogo1;
	
	/**
	 * Named like its field, with no is or get prefix, so bean-style property lookups do not see it
	 * as a getter.
	 */
	public boolean mustDownloadLogo1() {
		return mustDownloadLogo1;
	}
	public void setMustDownloadLogo1(boolean mustDownloadLogo1) {
		this.mustDownloadLogo1 = mustDownloadLogo1;
	}
	
	/** marca se deve ser baixado o logo 2 */
	private boolean mustDownloadLogo2;
	
	public boolean mustDownloadLogo2() {
		return mustDownloadLogo2;
	}
	public void setMustDownloadLogo2(boolean mustDownloadLogo2) {
		this.mustDownloadLogo2 = mustDownloadLogo2;
	}
	
	/** url para baixar o APK do leitor de codigo de barras */
	private String urlToDownloadBarcodeScannerApk;
	
	/**
	 * The accessors spell APK in capitals while the field uses Apk. Bean introspection reports the
	 * property as urlToDownloadBarcodeScannerAPK.
	 */
	public String getUrlToDownloadBarcodeScannerAPK() {
		return urlToDownloadBarcodeScannerApk;
	}
	public void setUrlToDownloadBarcodeScannerAPK(String urlToDownloadBarcodeScannerAPK) {
		this.urlToDownloadBarcodeScannerApk = urlToDownloadBarcodeScannerAPK;
	}
	
	/** limite de items da em listagens (hierarquia de itens). */
	private int limitListItems;
	
	/**
	 * Int with default 0, and the setter does not reject 0 or negatives.
	 */
	public void setLimitListItems(int limitListItems) {
		this.limitListItems = limitListItems;
	}
	public int getLimitListItems() {
		return limitListItems;
	}
	
	/** link para habilitar alteração de password */
	private boolean changePassword;
	
	/**
	 * Returns the boolean that setChangePassword derived from text, false by default.
	 */
	public boolean isChangePassword() {
		return this.changePassword;
	}
	/**
	 * For example, "1" gives true, while "true", "01", " 1" and null all give false, because only
	 * an exact equals on "1" passes. The null check runs first, so a null argument never reaches
	 * equals.
	 */
	public void setChangePassword(String changePassword) {
		// Parametro recebido como texto: somente "1" habilita
		if (changePassword != null && changePassword.equals("1"))
			this.changePassword = true;
		else
			this.changePassword = false;
	}
	
	/** Porcentagem máxima que o aplicativo poderá usar do total de memória externa disponível*/
	private int maxPercentageExternalStorageUsage;
	
	/**
	 * Stored as given. The setter does not keep the value within 0 to 100.
	 */
	public int getMaxPercentageExternalStorageUsage() {
		return maxPercentageExternalStorageUsage;
	}
	public void setMaxPercentageExternalStorageUsage(int maxPercentageExternalStorageUsage) {
		this.maxPercentageExternalStorageUsage = maxPercentageExternalStorageUsage;
	}
	
	private boolean mustExecuteTaskByPriority;
	
	/**
	 * Defaults to false.
	 */
	public boolean isMustExecuteTaskByPriority() {
		return mustExecuteTaskByPriority;
	}
	public void setMustExecuteTaskByPriority(boolean mustExecuteTaskByPriority) {
		this.mustExecuteTaskByPriority = mustExecuteTaskByPriority;
	}
	
	private boolean showAlertForNewTasks;
	
	public boolean isShowAlertForNewTasks() {
		return showAlertForNewTasks;
	}
	public void setShowAlertForNewTasks(boolean showAlertForNewTasks) {
		this.showAlertForNewTasks = showAlertForNewTasks;
	}
	
	/** Qualidade em porcentagem (de 0 a 100) para salvar as imagem. */
	private int imageQuality;
	
	/**
	 * The setter does not clamp to 0–100, so 120 is stored as 120, and the default before any set
	 * is 0.
	 */
	public int getImageQuality() {
		return imageQuality;
	}
	public void setImageQuality(int imageQuality) {
		this.imageQuality = imageQuality;
	}
	
	/**
	 * Null until set.
	 */
	private String taskListGroupingField;
	
	public String getTaskListGroupingField() {
		return taskListGroupingField;
	}
	public void setTaskListGroupingField(String taskListGroupingField) {
		this.taskListGroupingField = taskListGroupingField;
	}
	
	/** Define se exibe ou nao botao SHOW QUERIES na tela principal */
	public void setShowQueriesButton(boolean showQueriesButton) {
		this.showQueriesButton = showQueriesButton;
	}
	public boolean isShowQueriesButton() {
		return showQueriesButton;
	}
	
	/** Seta modo de utilização do Barcode Scanner para buscar tarefas
	 * por código de barras	 */
	public void setBarcodeScannerModeTaskSearch(int barcodeScannerModeTaskSearch) {
		// Int mode code with default 0, stored without checking it against known modes.
		this.barcodeScannerModeTaskSearch = barcodeScannerModeTaskSearch;
	}
	public int getBarcodeScannerModeTaskSearch() {
		return barcodeScannerModeTaskSearch;
	}
	
	/** Seta modo de utilização  do Barcode Scanner para buscar itens
	 * por código de barras	 */
	public void setBarcodeScannerModeItemSearch(int barcodeScannerModeItemSearch) {
		this.barcodeScannerModeItemSearch = barcodeScannerModeItemSearch;
	}
	public int getBarcodeScannerModeItemSearch() {
		return barcodeScannerModeItemSearch;
	}
	
	private boolean showActivityType;
	
	public void setShowActivityType(boolean showActivityType) {
		this.showActivityType = showActivityType;
	}
	public boolean isShowActivityType() {
		return showActivityType;
	}
	
	private boolean createSystemLog;
	
	/**
	 * This flag and systemLogLimit are separate fields, and setting one does not change the other.
	 */
	public boolean isCreateSystemLog() {
		return createSystemLog;
	}
	public void setCreateSystemLog(boolean createSystemLog) {
		this.createSystemLog = createSystemLog;
	}
	
	private int systemLogLimit;
	
	/**
	 * Starts at 0 and is kept as received.
	 */
	public int getSystemLogLimit() {
		return systemLogLimit;
	}
	public void setSystemLogLimit(int systemLogLimit) {
		this.systemLogLimit = systemLogLimit;
	}
	
	/** Define se o agente já possui ao menos uma task. */
	private boolean hasCreateLeastOneTask;
	
	/**
	 * Defaults to false and is only changed through the setter. Nothing in this class sets it when
	 * a task is created.
	 */
	public boolean isHasCreateLeastOneTask() {
		return hasCreateLeastOneTask;
	}
	public void setHasCreateLeastOneTask(boolean hasCreateLeastOneTask) {
		this.hasCreateLeastOneTask = hasCreateLeastOneTask;
	}
	
	/** Limite das cópias de segurança das fotos. */
	private int backupPhotosLimit;
	/**
	 * Int with default 0. It is independent of backupPhotosInPublicDirectory.
	 */
	public int getBackupPhotosLimit() {
		return backupPhotosLimit;
	}
	
	public void setBackupPhotosLimit(int backupPhotosLimit) {
		this.backupPhotosLimit = backupPhotosLimit;
	}
	
	/** Define se a aplicação deve gerar o Operation Log. */
	private boolean createOperationLog;
	
	/**
	 * This flag and operationLogLimit are set separately. Turning it on leaves the limit at
	 * whatever it was, 0 by default.
	 */
	public boolean isCreateOperationLog() {
		return createOperationLog;
	}
	
	public void setCreateOperationLog(boolean createOperationLog) {
		this.createOperationLog = createOperationLog;
	}
	
	private int operationLogLimit;
	
	/**
	 * Stored as given with default 0.
	 */
	public int getOperationLogLimit() {
		return operationLogLimit;
	}
	public void setOperationLogLimit(int operationLogLimit) {
		this.operationLogLimit = operationLogLimit;
	}
	
	/** Define se exibe os dashboards */
	public void setShowDashboards(boolean showDashboards) {
		this.showDashboards = showDashboards;
	}
	public boolean isShowDashboards() {
		return showDashboards;
	}
	
	/** Informa se os serviços web deverão ser chamados através do protocolo https */
	public void setSecureConnection(boolean secureConnection) {
		this.secureConnection = secureConnection;
	}
	/**
	 * The value read by getUrlGeoPosition to choose between the secure and plain address paths.
	 */
	public boolean isSecureConnection() {
		return secureConnection;
	}
	
	/** Url para onde é enviado o tracking do agente */
	public String getGeoPositionUrl() {
		return geoPositionUrl;
	}
	public void setGeoPositionUrl(String geoPositionUrl) {
		this.geoPositionUrl = geoPositionUrl;
	}
	
	/** Porta */
	private String geoPositionPort;
	/**
	 * Held as a String, unlike the int ports port1 to port3 and servletPort, so converting it to a
	 * number is left to the caller.
	 */
	public String getGeoPositionPort() {
		return geoPositionPort;
	}
	public void setGeoPositionPort(String geoPositionPort) {
		this.geoPositionPort = geoPositionPort;
	}
	
	/** Complemento */
	private String geoPositionComplement;
	/**
	 * Null until set. Secure mode in getUrlGeoPosition passes it to getCompleteURLWithProtocol.
	 */
	public String getGeoPositionComplement() {
		return geoPositionComplement;
	}
	public void setGeoPositionComplement(String geoPositionComplement) {
		this.geoPositionComplement = geoPositionComplement;
	}
	
	/** Localização (locale) */
	private String locale 	= "";
	/**
	 * Starts as "" rather than null.
	 */
	public String getLocale() {
		return locale;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	/** Url image default para itens (Item) */
	private String urlItemImageDefault;
	/**
	 * This and the other default-image URL fields have no initializer, so each getter returns null
	 * until its setter runs.
	 */
	public String getUrlItemImageDefault() {
		return urlItemImageDefault;
	}
	public void setUrlItemImageDefault(String urlItemImageDefault) {
		this.urlItemImageDefault = urlItemImageDefault;
	}
	
	/** Url image default para locais (Location) */
	private String urlLocationImageDefault;
	public String getUrlLocationImageDefault() {
		return urlLocationImageDefault;
	}
	public void setUrlLocationImageDefault(String urlLocationImageDefault) {
		this.urlLocationImageDefault = urlLocationImageDefault;
	}
	
	/** Url image default para tipo de atividades (ActivityType) */
	private String urlActivityTypeImageDefault;
	public String getUrlActivityTypeImageDefault() {
		return urlActivityTypeImageDefault;
	}
	public void setUrlActivityTypeImageDefault(String urlActivityTypeImageDefault) {
		this.urlActivityTypeImageDefault = urlActivityTypeImageDefault;
	}
	
	/** Url image default para o Master Group (Grupo de itens) */
	private String urlMasterGroupImageDefault;
	public String getUrlMasterGroupImageDefault() {
		return urlMasterGroupImageDefault;
	}
	public void setUrlMasterGroupImageDefault(String urlMasterGroupImageDefault) {
		this.urlMasterGroupImageDefault = urlMasterGroupImageDefault;
	}
	
	/** Url image default para o Subgroup (Subgrupo de itens) */
	private String urlSubgroupImageDefault;
	public String getUrlSubgroupImageDefault() {
		return urlSubgroupImageDefault;
	}
	public void setUrlSubgroupImageDefault(String urlSubgroupImageDefault) {
		this.urlSubgroupImageDefault = urlSubgroupImageDefault;
	}
	
	/** Url image default para seção (Section)*/
	private String urlSectionImageDefault;
	public String getUrlSectionImageDefault() {
		return urlSectionImageDefault;
	}
	public void setUrlSectionImageDefault(String urlSectionImageDefault) {
		this.urlSectionImageDefault = urlSectionImageDefault;
	}
	
	/** Url image default para atividades (Activity) */
	private String urlActivityImageDefault;
	public String getUrlActivityImageDefault() {
		return urlActivityImageDefault;
	}
	public void setUrlActivityImageDefault(String urlActivityImageDefault) {
		this.urlActivityImageDefault = urlActivityImageDefault;
	}
	
	/** Url de onde será baixado o UMovPrinter.apk */
	private String urlToDownloadUmovPrinterApk;
	
	/**
	 * Null until set.
	 */
	public String getUrlToDownloadUmovPrinterApk() {
		return urlToDownloadUmovPrinterApk;
	}
	public void setUrlToDownloadUmovPrinterApk(String urlToDownloadUmovPrinterApk) {
		this.urlToDownloadUmovPrinterApk = urlToDownloadUmovPrinterApk;
	}
	
	/** Qual view type será usado para mostrar a lista de items */
	private int typeViewListItems;
	
	/**
	 * An int code, while the task list uses enum types for similar choices. Default 0.
	 */
	public int getTypeViewListItems() {
		return typeViewListItems;
	}
	public void setTypeViewListItems(int typeViewListItems) {
		this.typeViewListItems = typeViewListItems;
	}
	
	/** Define se será exibido o campo de data final da criação de tarefa */
	private boolean showEndDateInCreateTask;
	
	/**
	 * Defaults to false.
	 */
	public boolean isShowEndDateInCreateTask() {
		return showEndDateInCreateTask;
	}
	public void setShowEndDateInCreateTask(boolean showEndDateInCreateTask) {
		this.showEndDateInCreateTask = showEndDateInCreateTask;
	}
	
	/** Define se iremos forçar o usuário a habilitar a configuração: Data e Hora Automáticas */
	private boolean automaticDateTimeSettings;
	/**
	 * Defaults to false. This class only stores the flag and does not touch device settings.
	 */
	public boolean isAutomaticDateTimeSettings() {
		return automaticDateTimeSettings;
	}
	public void setAutomaticDateTimeSettings(boolean automaticDateTimeSettings) {
		this.automaticDateTimeSettings = automaticDateTimeSettings;
	}
	
	/**
	 * Returns the stored enum, which starts at GPS_PROVIDER_TYPE_BEFORE_GPS_AFTER_NETWORK.
	 */
	public GPSProviderType getGpsProviderType() {
		return gpsProviderType;
	}
	public void setGpsProviderType(GPSProviderType gpsProviderType) {
		this.gpsProviderType = gpsProviderType;
	}
	
	/** tamanho do lote de itens carregados */
	private int loadItensBatchSize;
	
	/**
	 * Default 0, and the setter does not enforce a positive batch size.
	 */
	public int getLoadItensBatchSize() {
		return loadItensBatchSize;
	}
	
	public void setLoadItensBatchSize(int loadItensBatchSize) {
		this.loadItensBatchSize = loadItensBatchSize;
	}
	
	/**
	 * Defaults to false.
	 */
	private boolean showPendingHistoricalsToDelete;
	
	public boolean isShowPendingHistoricalsToDelete() {
		return showPendingHistoricalsToDelete;
	}
	public void setShowPendingHistoricalsToDelete(boolean showPendingHistoricalsToDelete) {
		this.showPendingHistoricalsToDelete = showPendingHistoricalsToDelete;
	}
	
	private boolean usesSmallSizeForIconDownloads;
	
	public boolean isUsesSmallSizeForIconDownloads() {
		return usesSmallSizeForIconDownloads;
	}
	public void setUsesSmallSizeForIconDownloads(boolean usesSmallSizeForIconDownloads) {
		this.usesSmallSizeForIconDownloads = usesSmallSizeForIconDownloads;
	}
	
	private boolean mustDownloadBackgroundImage;
	
	public boolean isMustDownloadBackgroundImage() {
		return mustDownloadBackgroundImage;
	}
	public void setMustDownloadBackgroundImage(boolean mustDownloadBackgroundImage) {
		this.mustDownloadBackgroundImage = mustDownloadBackgroundImage;
	}
	
	private int typeViewListTasks;

	/**
	 * Int code with default 0. It is separate from the enum viewTypeTaskOnListOrGrid and from
	 * taskExhibitionType.
	 */
	public int getTypeViewListTasks(){
		return typeViewListTasks;
	}

	public void setTypeViewListTasks(int typeViewListTasks){
		this.typeViewListTasks = typeViewListTasks;
	}
	
	private int limitListTasks;

	/**
	 * Starts at 0 and is stored as given, with no minimum.
	 */
	public int getLimitListTasks(){
		return limitListTasks;
	}

	public void setLimitListTasks(int limitListTasks){
		this.limitListTasks = limitListTasks;
	}
	
	/** Tamanho do pool de threads para carregamento de imagens. */
	private int imageLoaderThreadPoolSize;
	
	/**
	 * Default 0. The value is stored unchecked, so a caller that sizes a pool from it must handle
	 * 0 or negatives itself.
	 */
	public int getImageLoaderThreadPoolSize() {
		return imageLoaderThreadPoolSize;
	}
	
	public void setImageLoaderThreadPoolSize(int imageLoaderThreadPoolSize) {
		this.imageLoaderThreadPoolSize = imageLoaderThreadPoolSize;
	}
	
	/** Tamanho máximo do cache de memória de imagens. */
	private int imageMemoryCacheSize;
	
	/**
	 * Default 0, stored exactly as passed.
	 */
	public int getImageMemoryCacheSize() {
		return imageMemoryCacheSize;
	}
	
	public void setImageMemoryCacheSize(int imageMemoryCacheSize) {
		this.imageMemoryCacheSize = imageMemoryCacheSize;
	}
	
	/** Modo de download das imagens. */
	private int imageDownloadMode;
	
	/**
	 * Int mode code with default 0.
	 */
	public int getImageDownloadMode() {
		return imageDownloadMode;
	}
	
	public void setImageDownloadMode(int imageDownloadMode) {
		this.imageDownloadMode = imageDownloadMode;
	}
	
	/**
	 * Returns the stored enum, which defaults to LIST_LAYOUT_WITH_TEXT_AND_SMALL_IMAGE.
	 */
	public ViewTaskOnListOrGridType getViewTypeTaskOnListOrGrid() {
		return viewTypeTaskOnListOrGrid;
	}
	public void setViewTypeTaskOnListOrGrid(ViewTaskOnListOrGridType viewTypeTaskOnListOrGrid) {
		this.viewTypeTaskOnListOrGrid = viewTypeTaskOnListOrGrid;
	}
	
	private String urlToDownloadScanApk;

	/**
	 * The accessors use APK in capitals while the field uses Apk, and the setter parameter is
	 * named scanAPKUrl. All refer to urlToDownloadScanApk.
	 */
	public String getUrlToDownloadScanAPK(){
		return urlToDownloadScanApk;
	}

	public void setUrlToDownloadScanAPK(String scanAPKUrl){
		this.urlToDownloadScanApk = scanAPKUrl;
	}
	
	private boolean dontExecuteSimultaneousTask;
	
	/**
	 * Defaults to false.
	 */
	public boolean isDontExecuteSimultaneousTask() {
		return dontExecuteSimultaneousTask;
	}
	public void setDontExecuteSimultaneousTask(boolean dontExecuteSimultaneousTask) {
		this.dontExecuteSimultaneousTask = dontExecuteSimultaneousTask;
	}
	
	/** Campos a serem exibidos na lista de tarefas */
	private String taskExhibitionField1;
	/**
	 * Together with taskExhibitionField1 above, four independent string slots that all start as
	 * null.
	 */
	private String taskExhibitionField2;
	private String taskExhibitionField3;
	private String taskExhibitionField4;
	
	/**
	 * Returns null until setTaskExhibitionField1 is called. The same holds for fields 2 to 4.
	 */
	public String getTaskExhibitionField1() {
		return taskExhibitionField1;
	}
	public void setTaskExhibitionField1(String taskExhibitionField1) {
		this.taskExhibitionField1 = taskExhibitionField1;
	}
	
	public String getTaskExhibitionField2() {
		return taskExhibitionField2;
	}
	public void setTaskExhibitionField2(String taskExhibitionField2) {
		this.taskExhibitionField2 = taskExhibitionField2;
	}
	
	public String getTaskExhibitionField3() {
		return taskExhibitionField3;
	}
	public void setTaskExhibitionField3(String taskExhibitionField3) {
		this.taskExhibitionField3 = taskExhibitionField3;
	}
	
	public String getTaskExhibitionField4() {
		return taskExhibitionField4;
	}
	public void setTaskExhibitionField4(String taskExhibitionField4) {
		this.taskExhibitionField4 = taskExhibitionField4;
	}
	
	/** limita quantos minutos no máximo é possível gravar o tempo da atividade */
	private int maxRecordTimeForActivityTaskInMinutes; 

	/**
	 * Stored in minutes with default 0. The setter applies no bound.
	 */
	public int getMaxRecordTimeForActivityTaskInMinutes() {
		return maxRecordTimeForActivityTaskInMinutes;
	}
	public void setMaxRecordTimeForActivityTaskInMinutes(
			int maxRecordTimeForActivityTaskInMinutes) {
		this.maxRecordTimeForActivityTaskInMinutes = maxRecordTimeForActivityTaskInMinutes;
	}
	
	/**
	 * Flag que, quando ativo, fará com que seja convertido kilometros em milhas. 
	 */
	private boolean convertKilometersToMiles;
	/**
	 * Only stores the flag, default false. No conversion happens in this class.
	 */
	public boolean isConvertKilometersToMiles() {
		return convertKilometersToMiles;
	}
	public void setConvertKilometersToMiles(boolean convertKilometersToMiles) {
		this.convertKilometersToMiles = convertKilometersToMiles;
	}
	
	private boolean sendAndReceiveDataInBackground;
	
	/**
	 * Defaults to false.
	 */
	public boolean isSendAndReceiveDataInBackground() {
		return sendAndReceiveDataInBackground;
	}
	public void setSendAndReceiveDataInBackground(
			boolean sendAndReceiveDataInBackground) {
		this.sendAndReceiveDataInBackground = sendAndReceiveDataInBackground;
	}
	
	/**
	 * Parâmetro para habilitar o recebimento de notificações push
	 */
	private boolean enablePushNotification;
	/**
	 * Defaults to false.
	 */
	public boolean isEnablePushNotification() {
		return enablePushNotification;
	}
	public void setEnablePushNotification(boolean enablePushNotification) {
		this.enablePushNotification = enablePushNotification;
	}
	
	/**
	 * Imagens default do mapa e do formulário de dados do local
	 */
	private String urlMapImageDefault;
	/**
	 * Null until set, like urlLocationDataImageDefault below.
	 */
	public String getUrlMapImageDefault() {
		return urlMapImageDefault;
	}
	public void setUrlMapImageDefault(String urlMapImageDefault) {
		this.urlMapImageDefault = urlMapImageDefault;
	}
	
	private String urlLocationDataImageDefault;
	public String getUrlLocationDataImageDefault() {
		return urlLocationDataImageDefault;
	}
	public void setUrlLocationDataImageDefault(String urlLocationDataImageDefault) {
		this.urlLocationDataImageDefault = urlLocationDataImageDefault;
	}
	
	/** Url de onde será baixado o SendSMSService.apk */
	private String urlToDownloadSendSmsServiceApk;

	public String getUrlToDownloadSendSMSServiceApk() {
		return urlToDownloadSendSmsServiceApk;
	}
	public void setUrlToDownloadSendSMSServiceApk(String urlToDownloadSendSMSServiceApk) {
		this.urlToDownloadSendSmsServiceApk = urlToDownloadSendSMSServiceApk;
	}
	
	/**
	 * Starts as "" rather than null.
	 */
	public String getApplicationDescription() {
		return applicationDescription;
	}
	public void setApplicationDescription(String applicationDescription) {
		this.applicationDescription = applicationDescription;
	}
	
	private boolean validateUserDisponibility;
	/**
	 * Defaults to false.
	 */
	public boolean isValidateUserDisponibility() {
		return validateUserDisponibility;
	}
	public void setValidateUserDisponibility(boolean validateUserDisponibility) {
		this.validateUserDisponibility = validateUserDisponibility;
	}
	
	/**
	 * Enum que define qual o tipo de layout será apresentado no item de tarefa
	 * na lista.
	 */
	private TaskViewType viewTaskTypeLR = TaskViewType.NOT_DEFINED;
	
	/**
	 * Returns the stored enum, which defaults to TaskViewType.NOT_DEFINED rather than null.
	 */
	public TaskViewType getViewTaskTypeLR() {
		return viewTaskTypeLR;
	}
	public void setViewTaskTypeLR(TaskViewType viewTaskTypeLR) {
		this.viewTaskTypeLR = viewTaskTypeLR;
	}
	
	/**
	 * Enum que define o tipo de exibição da lista de tarefas.
	 */
	private TasksExhibitionType taskExhibitionType = TasksExhibitionType.LIST;
	
	/**
	 * Defaults to TasksExhibitionType.LIST, and the setter accepts null.
	 */
	public TasksExhibitionType getTaskExhibitionType() {
		return taskExhibitionType;
	}
	public void setTaskExhibitionType(TasksExhibitionType taskExhibitionType) {
		this.taskExhibitionType = taskExhibitionType;
	}
	
	/**
	 * Declared here but used by the accessors at the top of the class. It starts as NOT_DEFINED.
	 */
	private ActivityTaskViewType activityTaskViewType = ActivityTaskViewType.NOT_DEFINED;
	
	/**
	 * Defaults to false, so task search is enabled unless this flag is set.
	 */
	public void setDisableSearchTasks(boolean disableSearchTasks) {
		this.disableSearchTasks = disableSearchTasks;
	}
	public boolean isDisableSearchTasks() {
		return disableSearchTasks;
	}
	public String getPaymentApiUrl() {
		return paymentApiUrl;
	}
	public void setPaymentApiUrl(String paymentApiUrl) {
		this.paymentApiUrl = paymentApiUrl;
	}
	public String getPaymentWebUrl() {
		return paymentWebUrl;
	}
	
	public void setPaymentWebUrl(String paymentWebUrl) {
		this.paymentWebUrl = paymentWebUrl;
	}
	/**
	 * Boolean kept apart from ordinationWayTask, and changing one never updates the other.
	 */
	public void setOrderByTasksForDesc(boolean orderByTasksForDesc) {
		this.orderByTasksForDesc = orderByTasksForDesc;
	}
	public boolean isOrderByTasksForDesc() {
		return orderByTasksForDesc;
	}
	
	private int availableSpaceInSdCard;
	/**
	 * Stored as an int with default 0. This class does not measure storage.
	 */
	public int getAvailableSpaceInSdCard() {
		return availableSpaceInSdCard;
	}
	public void setAvailableSpaceInSdCard(int availableSpaceInSdCard) {
		this.availableSpaceInSdCard = availableSpaceInSdCard;
	}

	/**
	 * Null until set. It is independent of showWebRouter and managementPanelUrl.
	 */
	private String webRouterUrl;
	public String getWebRouterUrl() {
		return webRouterUrl;
	}

	public void setWebRouterUrl(String webRouterUrl) {
		this.webRouterUrl = webRouterUrl;
	}

	private String managementPanelUrl;
	public String getManagementPanelUrl() {
		return managementPanelUrl;
	}

	public void setManagementPanelUrl(String managementPanelUrl) {
		this.managementPanelUrl = managementPanelUrl;
	}

	/**
	 * Defaults to false and does not depend on whether webRouterUrl is set.
	 */
	private boolean showWebRouter;
	public boolean isShowWebRouter() {
		return showWebRouter;
	}

	public void setShowWebRouter(boolean showWebRouter) {
		this.showWebRouter = showWebRouter;
	}
	
	/**
	 * Both routing flags default to false and are set separately, so both can be true at once.
	 */
	private boolean allowsManualRouting;
	public boolean isAllowsManualRouting() {
		return allowsManualRouting;
	}

	public void setAllowsManualRouting(boolean allowsManualRouting) {
		this.allowsManualRouting = allowsManualRouting;
	}
	
	/** Flag para permitir que o usuário escolha entre rotear utilizando o ambiente da Google,
	 * ou o roteamento interno. */
	private boolean allowsGoogleRouting;
	public boolean isAllowsGoogleRouting() {
		return allowsGoogleRouting;
	}
	public void setAllowsGoogleRouting(boolean allowsGoogleRouting) {
		this.allowsGoogleRouting = allowsGoogleRouting;
	}
	
	/**
	 * Default 0. It is one of four separate media size limits in this class.
	 */
	private int documentSectionFieldMaxSize;
	public int getDocumentSectionFieldMaxSize() {
		return documentSectionFieldMaxSize;
	}
	public void setDocumentSectionFieldMaxSize(int documentSectionFieldMaxSize) {
		this.documentSectionFieldMaxSize = documentSectionFieldMaxSize;
	}
	
	/**
	 * Default 0, set independently of photo and document limits.
	 */
	private int videoSectionFieldMaxSize;
	public void setVideoSectionFieldMaxSize(int videoSectionFieldMaxSize) {
		this.videoSectionFieldMaxSize = videoSectionFieldMaxSize;
	}

	public int getVideoSectionFieldMaxSize() {
		return videoSectionFieldMaxSize;
	}
	
	/**
	 * Null until set.
	 */
	private String urlToDownloadUMovMeLabelPrinter;
	public String getUrlToDownloadUMovMeLabelPrinter() {
		return urlToDownloadUMovMeLabelPrinter;
	}
	public void setUrlToDownloadUMovMeLabelPrinter(String urlToDownloadUMovMeLabelPrinter) {
		this.urlToDownloadUMovMeLabelPrinter = urlToDownloadUMovMeLabelPrinter;
	}
	
	/**
	 * Defaults to false.
	 */
	private boolean mandatorySyncOnFirstDayOperation;
	public boolean isMandatorySyncOnFirstDayOperation() {
		return mandatorySyncOnFirstDayOperation;
	}
	public void setMandatorySyncOnFirstDayOperation(boolean mandatorySyncOnFirstDayOperation) {
		this.mandatorySyncOnFirstDayOperation = mandatorySyncOnFirstDayOperation;
	}
	
	/**
	 * Limite de tempo, em minutos, para uma geocoordenada ser considerada antiga.
	 */
	private int lastGecoordinatesTimeToLiveInMinutes;
	/**
	 * Stored in minutes with default 0. The setter does not check the sign.
	 */
	public int getLastGecoordinatesTimeToLiveInMinutes() {
		return lastGecoordinatesTimeToLiveInMinutes;
	}
	public void setLastGecoordinatesTimeToLiveInMinutes(int lastGecoordinatesTimeToLiveInMinutes) {
		this.lastGecoordinatesTimeToLiveInMinutes = lastGecoordinatesTimeToLiveInMinutes;
	}
	
	/**
	 * Intervalo para realizar o tracking.
	 */
	private int gpsTrackingTimeInterval;
	/**
	 * One of the two values read by environmentHasGpsTracking. Any positive value here turns
	 * tracking on, whatever the distance interval holds.
	 */
	public int getGpsTrackingTimeInterval() {
		return gpsTrackingTimeInterval;
	}
	public void setGpsTrackingTimeInterval(int gpsTrackingTimeInterval) {
		this.gpsTrackingTimeInterval = gpsTrackingTimeInterval;
	}
	
	/**
	 * Metros de distância para realizar um rastreamento.
	 */
	private int gpsTrackingDistanceInterval;
	/**
	 * The other input to environmentHasGpsTracking. For example, 100 with a time interval of 0
	 * still reports tracking as present.
	 */
	public int getGpsTrackingDistanceInterval() {
		return gpsTrackingDistanceInterval;
	}
	public void setGpsTrackingDistanceInterval(int gpsTrackingDistanceInterval) {
		this.gpsTrackingDistanceInterval = gpsTrackingDistanceInterval;
	}
	
	/**
	 * Define a menor distância em metros entre duas coordenadas GPS.
	 */
	private int gpsMinimalDistanceBetweenTwoCoordinates;
	/**
	 * Not consulted by environmentHasGpsTracking, so a positive value here alone does not count as
	 * tracking.
	 */
	public int getGpsMinimalDistanceBetweenTwoCoordinates() {
		return gpsMinimalDistanceBetweenTwoCoordinates;
	}
	public void setGpsMinimalDistanceBetweenTwoCoordinates(int gpsMinimalDistanceBetweenTwoCoordinates) {
		this.gpsMinimalDistanceBetweenTwoCoordinates = gpsMinimalDistanceBetweenTwoCoordinates;
	}
	
	/**
	 * Define a precisão mínima de uma coordenada.
	 */
	private int gpsMinimalCoordinatePrecision;
	/**
	 * Int with default 0, stored as given.
	 */
	public int getGpsMinimalCoordinatePrecision(){
		return gpsMinimalCoordinatePrecision;
	}
	public void setGpsMinimalCoordinatePrecision(int gpsMinimalCoordinatePrecision){
		this.gpsMinimalCoordinatePrecision = gpsMinimalCoordinatePrecision;
	}
	
	/**
	 * Indica a precisão mínima que será necessário para a captura de posições da aplicação.
	 */
	private int gpsCaptureAccuracy;
	/**
	 * Default 0. It is separate from gpsMinimalCoordinatePrecision, and each has its own setter.
	 */
	public int getGpsCaptureAccuracy() {
		return gpsCaptureAccuracy;
	}
	public void setGpsCaptureAccuracy(int gpsCaptureAccuracy) {
		this.gpsCaptureAccuracy = gpsCaptureAccuracy;
	}

	/**
	 * Flag que indica que devemos realizar o backup das fotos em um diretório local público.
	 */
	private boolean backupPhotosInPublicDirectory;
	/**
	 * Defaults to false.
	 */
	public boolean isBackupPhotosInPublicDirectory() {
		return backupPhotosInPublicDirectory;
	}
	public void setBackupPhotosInPublicDirectory(boolean backupPhotosInPublicDirectory) {
		this.backupPhotosInPublicDirectory = backupPhotosInPublicDirectory;
	}
	
	/**
	 * Null until set.
	 */
	public String getUrlBaseFromHistoricals() {
		return urlBaseFromHistoricals;
	}
	public void setUrlBaseFromHistoricals(String urlBaseFromHistoricals) {
		this.urlBaseFromHistoricals = urlBaseFromHistoricals;
	}
	
	public boolean isShowAnaliticalQueryOptionInTask() {
		return showAnaliticalQueryOptionInTask;
	}
	public void setShowAnaliticalQueryOptionInTask(boolean showAnaliticalQueryOptionInTask) {
		this.showAnaliticalQueryOptionInTask = showAnaliticalQueryOptionInTask;
	}
	
	/**
	 * Defaults to false.
	 */
	private boolean showMapOptionInTask;
	public boolean isShowMapOptionInTask() {
		return showMapOptionInTask;
	}
	public void setShowMapOptionInTask(boolean showMapOptionInTask) {
		this.showMapOptionInTask = showMapOptionInTask;
	}
	
	/** Flags que definem se as imagens default ou custom de cada entidade são baixadas após a extração. */
	// Task
	private boolean downloadAfterExtractionDefaultImageTask;
	/**
	 * The default and custom flags for Task are read together by
	 * isDownloadAfterExtractionImageTask. Each defaults to false.
	 */
	public boolean isDownloadAfterExtractionDefaultImageTask() {
		return downloadAfterExtractionDefaultImageTask;
	}
	public void setDownloadAfterExtractionDefaultImageTask(boolean downloadAfterExtractionDefaultImageTask) {
		this.downloadAfterExtractionDefaultImageTask = downloadAfterExtractionDefaultImageTask;
	}
	
	/**
	 * Second Task flag. Setting either one makes the combined Task check return true.
	 */
	private boolean downloadAfterExtractionCustomImageTask;
	public boolean isDownloadAfterExtractionCustomImageTask() {
		return downloadAfterExtractionCustomImageTask;
	}
	public void setDownloadAfterExtractionCustomImageTask(boolean downloadAfterExtractionCustomImageTask) {
		this.downloadAfterExtractionCustomImageTask = downloadAfterExtractionCustomImageTask;
	}
	
	// Location
	private boolean downloadAfterExtractionDefaultImageLocation;
	/**
	 * Location has both a default and a custom flag, combined in
	 * isDownloadAfterExtractionImageLocation.
	 */
	public boolean isDownloadAfterExtractionDefaultImageLocation() {
		return downloadAfterExtractionDefaultImageLocation;
	}
	public void setDownloadAfterExtractionDefaultImageLocation(boolean downloadAfterExtractionDefaultImageLocation) {
		this.downloadAfterExtractionDefaultImageLocation = downloadAfterExtractionDefaultImageLocation;
	}
	
	private boolean downloadAfterExtractionCustomImageLocation;
	public boolean isDownloadAfterExtractionCustomImageLocation() {
		return downloadAfterExtractionCustomImageLocation;
	}
	public void setDownloadAfterExtractionCustomImageLocation(boolean downloadAfterExtractionCustomImageLocation) {
		this.downloadAfterExtractionCustomImageLocation = downloadAfterExtractionCustomImageLocation;
	}
	
	// Item
	private boolean downloadAfterExtractionDefaultImageItem;
	public boolean isDownloadAfterExtractionDefaultImageItem() {
		return downloadAfterExtractionDefaultImageItem;
	}
	public void setDownloadAfterExtractionDefaultImageItem(boolean downloadAfterExtractionDefaultImageItem) {
		this.downloadAfterExtractionDefaultImageItem = downloadAfterExtractionDefaultImageItem;
	}
	
	private boolean downloadAfterExtractionCustomImageItem;
	public boolean isDownloadAfterExtractionCustomImageItem() {
		return downloadAfterExtractionCustomImageItem;
	}
	public void setDownloadAfterExtractionCustomImageItem(boolean downloadAfterExtractionCustomImageItem) {
		this.downloadAfterExtractionCustomImageItem = downloadAfterExtractionCustomImageItem;
	}
	
	// Agent
	private boolean downloadAfterExtractionCustomImageAgent;
	/**
	 * Agent has only a custom flag and no combined accessor, so this getter is the whole answer
	 * for agent images.
	 */
	public boolean isDownloadAfterExtractionCustomImageAgent() {
		return downloadAfterExtractionCustomImageAgent;
	}
	public void setDownloadAfterExtractionCustomImageAgent(boolean downloadAfterExtractionCustomImageAgent) {
		this.downloadAfterExtractionCustomImageAgent = downloadAfterExtractionCustomImageAgent;
	}
	
	// ActivityTask
	private boolean downloadAfterExtractionDefaultImageActivityTask;
	/**
	 * ActivityTask, Section, ItemGroup and MasterGroup each have only a default flag. Their single
	 * getter is the whole answer, with no combined method.
	 */
	public boolean isDownloadAfterExtractionDefaultImageActivityTask() {
		return downloadAfterExtractionDefaultImageActivityTask;
	}
	public void setDownloadAfterExtractionDefaultImageActivityTask(boolean downloadAfterExtractionDefaultImageActivityTask) {
		this.downloadAfterExtractionDefaultImageActivityTask = downloadAfterExtractionDefaultImageActivityTask;
	}
	
	// Section
	private boolean downloadAfterExtractionDefaultImageSection;
	public boolean isDownloadAfterExtractionDefaultImageSection() {
		return downloadAfterExtractionDefaultImageSection;
	}
	public void setDownloadAfterExtractionDefaultImageSection(boolean downloadAfterExtractionDefaultImageSection) {
		this.downloadAfterExtractionDefaultImageSection = downloadAfterExtractionDefaultImageSection;
	}
	
	// ItemGroup
	private boolean downloadAfterExtractionDefaultImageItemGroup;
	public boolean isDownloadAfterExtractionDefaultImageItemGroup() {
		return downloadAfterExtractionDefaultImageItemGroup;
	}
	public void setDownloadAfterExtractionDefaultImageItemGroup(boolean downloadAfterExtractionDefaultImageItemGroup) {
		this.downloadAfterExtractionDefaultImageItemGroup = downloadAfterExtractionDefaultImageItemGroup;
	}
	
	// MasterGroup
	private boolean downloadAfterExtractionDefaultImageMasterGroup;
	public boolean isDownloadAfterExtractionDefaultImageMasterGroup() {
		return downloadAfterExtractionDefaultImageMasterGroup;
	}
	public void setDownloadAfterExtractionDefaultImageMasterGroup(boolean downloadAfterExtractionDefaultImageMasterGroup) {
		this.downloadAfterExtractionDefaultImageMasterGroup = downloadAfterExtractionDefaultImageMasterGroup;
	}
	
	/**
	 * Defaults to false.
	 */
	private boolean disableShowInitialDateWhenCreateNewTask;
	public boolean isDisableShowInitialDateWhenCreateNewTask() {
		return disableShowInitialDateWhenCreateNewTask;
	}
	public void setDisableShowInitialDateWhenCreateNewTask(boolean disableShowInitialDateWhenCreateNewTask) {
		this.disableShowInitialDateWhenCreateNewTask = disableShowInitialDateWhenCreateNewTask;
	}
	
	// Entidades com mais de um flag
	public boolean isDownloadAfterExtractionImageTask() {
		// An OR of the two Task flags. Default false with custom true gives true, and only both
		// false gives false. Both getters are called each time, so the result tracks the latest
		// setters.
		return isDownloadAfterExtractionDefaultImageTask() || isDownloadAfterExtractionCustomImageTask();
	}
	public boolean isDownloadAfterExtractionImageLocation() {
		// The same OR rule applied to the Location default and custom flags.
		return isDownloadAfterExtractionDefaultImageLocation() || isDownloadAfterExtractionCustomImageLocation();
	}
	public boolean isDownloadAfterExtractionImageItem() {
		// The same OR rule applied to the Item default and custom flags.
		return isDownloadAfterExtractionDefaultImageItem() || isDownloadAfterExtractionCustomImageItem();
	}
	
	/** Tipos de autenticacao */
	private int authenticationTypes;
	/**
	 * Despite the plural name, it is stored as one int with default 0. This class does not
	 * interpret it.
	 */
	public int getAuthenticationTypes() {
		return authenticationTypes;
	}
	public void setAuthenticationTypes(int authenticationTypes) {
		this.authenticationTypes = authenticationTypes;
	}
	
	/**
	 * Null until set.
	 */
	private String urlBusiness;
	public String getUrlBusiness() {
		return urlBusiness;
	}
	public void setUrlBusiness(String urlBusiness) {
		this.urlBusiness = urlBusiness;
	}
	
	/* Sincroniza automaticamente somente quando o agente estiver ativo para o trabalho. */
	private boolean onlyDoAutomaticSyncWhenAgentIsActiveToWork;
	/**
	 * Defaults to false. It is stored apart from automaticSyncPeriod, which keeps its own value
	 * whatever this flag holds.
	 */
	public boolean isOnlyDoAutomaticSyncWhenAgentIsActiveToWork() {
		return onlyDoAutomaticSyncWhenAgentIsActiveToWork;
	}
	public void setOnlyDoAutomaticSyncWhenAgentIsActiveToWork(boolean onlyDoAutomaticSyncWhenAgentIsActiveToWork) {
		this.onlyDoAutomaticSyncWhenAgentIsActiveToWork = onlyDoAutomaticSyncWhenAgentIsActiveToWork;
	}
	
	/* Obtem geocoordenadas de tracking somente quando o agente estiver ativo para o trabalho. */
	private boolean onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork;
	/**
	 * Defaults to false. environmentHasGpsTracking does not read it, so that check can report
	 * tracking even when this flag is true.
	 */
	public boolean isOnlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork() {
		return onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork;
	}
	public void setOnlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork(boolean onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork) {
		this.onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork = onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork;
	}
}
