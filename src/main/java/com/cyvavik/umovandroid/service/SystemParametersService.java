/*
 * Keeps one SystemParameters record in a static cache that every instance shares, and loads it
 * lazily from the DAO. The first time the table is empty, it seeds a default record. Seeding
 * applies build-dependent server defaults and fixed numeric defaults, then overrides them with any
 * values present in the settings properties. Lazy loading and update run under one static lock.
 * Delete, deleteAll and releaseInstanceSystemParameters null the cache, so the next read reloads
 * the record or seeds it again. The remaining methods derive UI and sync decisions from the cached
 * record, or pass logo blob access straight to the DAO.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.Version;
import com.cyvavik.umovandroid.dao.SystemParametersDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.model.SyncCounterAndVerbas;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.type.UMovTroublesOnExecutionLogCategory;

import java.util.Calendar;
import java.util.Date;

public class SystemParametersService extends CrudService<SystemParameters> {
	
	/**
	 * Process-wide copy of the single parameters row. Null means it is not loaded yet, or it was
	 * invalidated by a release or a delete.
	 */
	private static SystemParameters cachedParameters;
	
	/**
	 * Static monitor shared by all instances. It serializes the lazy load in getSystemParameters
	 * with update, so neither can run while the other is in progress.
	 */
	private static Object lock = new Object();
	
	
	/**
	 * Drops only the in-memory copy and leaves storage untouched. The next getSystemParameters
	 * call reads the row again from the DAO.
	 */
	public static void releaseInstanceSystemParameters() {
		cachedParameters=null;
	}
	

	public SystemParametersService(Context context) {
		super(new SystemParametersDAO(context));
	}

	/**
	 * Under the lock, returns the cached record when there is one. Otherwise it seeds a default
	 * row if the table has no records, then caches the first row of retrieveAll. If retrieval
	 * throws, for example because the list is empty after a failed seed, the error is logged and
	 * null is returned. The cache stays null, so the next call tries again.
	 */
	public SystemParameters getSystemParameters(){
		synchronized (lock) {
			if(cachedParameters == null){ 
				if (this.getRecordsCount() == 0) {
					createLoadedSystemParameters();
				}
				try{
					DataResult<SystemParameters> result =  retrieveAll();
					// Only index 0 is used, so any extra rows in the table are ignored.
					cachedParameters = result.getQueryResult().get(0);
				}catch (Exception e) {
					UMovTroublesOnExecutionLogService log = new UMovTroublesOnExecutionLogService(getContext());
					log.saveLogFile(" *** Erro ao carregar os parâmetros do sistema: " + e.toString(), UMovTroublesOnExecutionLogCategory.ERROR);
				}
			}
			return cachedParameters;
		}
	}

	/**
	 * Builds a defaults record and inserts it. A failed insert is only logged, not thrown, so
	 * getSystemParameters still goes on to its retrieval attempt.
	 */
	private void createLoadedSystemParameters() {
		SystemParameters parameters;
		DataResult<SystemParameters> result;

		parameters = new SystemParameters();
		loadInitialSystemParameters(parameters);
		
		result = this.create(parameters);
		if (result.isOk()==false){
			UMovTroublesOnExecutionLogService log = new UMovTroublesOnExecutionLogService(getContext());
			log.saveLogFile(" *** Erro ao criar os parâmetros do sistema: " + result.getMessage(), UMovTroublesOnExecutionLogCategory.ERROR);
		}
	}


	/**
	 * Sets the default locale from the received parameters, then persists them through the locked
	 * update, then reconfigures the image loader. Update failures are only logged, so the image
	 * loader step still runs.
	 */
	public void afterExtraction(SystemParameters systemParameters) {
		LanguageService languageService;
		MultimediaLinksService multimediaLinksService;

		languageService = this.getServiceProvider().getService(LanguageService.class);
		multimediaLinksService = this.getServiceProvider().getService(MultimediaLinksService.class);
		
		languageService.setDefaultLocale(systemParameters.getLocale());

		this.update(systemParameters);

		// configura o ImageLoader global da aplicação conforme os parâmetros recebidos do servidor
        multimediaLinksService.configureGlobalImageLoaderSettings();
	}

	/**
	 * Fills a fresh record in this order: the server address (chosen by Version.development),
	 * fixed numeric and flag defaults, start timestamps, and secure connection on. The
	 * settings-properties overrides run last, so any value they supply replaces these defaults.
	 */
	private void loadInitialSystemParameters(SystemParameters systemParameters) {
		DateFormatter dateFormatter;
		String systemStartupTime;
		
		if(Version.development){
			systemParameters.setUrl1("dev-sync.service.example");
			systemParameters.setPort1(8020);
			systemParameters.setComplement1("servicePlatform");
		}else{
			systemParameters.setUrl1("sync.service.example");
			systemParameters.setPort1(80);
			systemParameters.setComplement1("vendor");
		}

		systemParameters.setSizePackageSync(200000);
		systemParameters.setTimeOutGps(60);
		systemParameters.setTimeTimeOutConnection(60000);
		systemParameters.setImageSize(2);
		systemParameters.setGpsRetryAfterFinishActivityTimeInSeconds(60);
		systemParameters.setDataCompressionEnable(true);
		systemParameters.setEnableTimeOutConnection(true);

		dateFormatter = new DateFormatter();
		// One timestamp is computed and used for both start-time fields, so the two fields are
		// identical when the record is seeded.
		systemStartupTime = dateFormatter.convertDateAndTimeToStringInternalFormat(new Date());
		systemParameters.setAppStartTime(systemStartupTime);
		systemParameters.setuMovActivityCreateTime(systemStartupTime);
		
		systemParameters.setSecureConnection(true);
		
		this.loadInitialSystemParametersFromSettingsPropertiesFile(systemParameters);
	}
	
	/**
	 * Each non-null setting overrides the default. IP, port and complement are written to both
	 * slot 1 and slot 2, while the build defaults only fill slot 1. Secure connection changes only
	 * when the setting is non-null. The geo-position URL is chosen by environment, compared
	 * case-insensitively: "dev" and "homo" pick their own URLs and any other value picks the
	 * production URL. For example, "DEV" selects the dev URL.
	 */
	private void loadInitialSystemParametersFromSettingsPropertiesFile(SystemParameters systemParameters){
		SettingsProperties settingsProperties;
		String ip;
		String complement;
		 
		Integer port;
		SettingsPropertiesService settingsPropertiesService;

		settingsPropertiesService = new SettingsPropertiesService(getContext());
		settingsProperties = settingsPropertiesService.getSettingsProperties();
		
		ip = settingsProperties.getIp();
		port = settingsProperties.getPort();
		complement = settingsProperties.getComplement();
		
		if (null != ip){
			systemParameters.setUrl1(ip);
			systemParameters.setUrl2(ip);
		}
		if (null != port){
			systemParameters.setPort1(port);
			systemParameters.setPort2(port);
		}
		if (null != complement){
			systemParameters.setComplement1(complement);
			systemParameters.setComplement2(complement);
		}
		
		if (null != settingsProperties.isSecureConnection()) {
			systemParameters.setSecureConnection(settingsProperties.isSecureConnection());
		}
		
		String environment = settingsProperties.getEnvironment();
		if (environment.equalsIgnoreCase("dev")) {
			systemParameters.setGeoPositionUrl("https://dev-syncgps.service.example/ServerGPS/sync_gps");
		}else if (environment.equalsIgnoreCase("homo")) {
			systemParameters.setGeoPositionUrl("https://homo-syncgps.service.example/ServerGPS/sync_gps");
		}else {
			systemParameters.setGeoPositionUrl("https://syncgps.service.example/ServerGPS/sync_gps");
		}
	}


	/**
	 * Marca os logos (logo1 e logo2) para download quando suas URLs mudaram,
	 * ou apaga o arquivo do logo quando a nova URL está vazia.
	 *
	 *@param url1Logo: url anterior do logo1.
	 *@param url2Logo: url anterior do logo2.
	 *
	*/
	public void onImageUrlChanges(String url1Logo, String url2Logo) {
		// Works on the cached instance and does not call update, so the must-download flags change
		// only in memory. For example, old "a" and new "" deletes the LOGO_1 file and clears the
		// flag. Old "a" and new "b" sets the flag. Equal URLs leave logo 1 untouched.
		SystemParameters systemParameters = this.getSystemParameters();
		MultimediaLinksService multimediaLinksService = new MultimediaLinksService(this.getContext());

		
		// verifica o logo1
		if (!(url1Logo.equals(systemParameters.getUrlLogo1()))) {
			// logo diferente do atual
			if(TextUtils.isEmpty(systemParameters.getUrlLogo1().trim())){
				// caso nova url esteja vazia
				multimediaLinksService.getFile("LOGO_1").delete();
				systemParameters.setMustDownloadLogo1(false);
			} else {
				// caso url tenha alguma logo
				systemParameters.setMustDownloadLogo1(true);
			}
		}
		
		// verifica o logo2
		if (!(url2Logo.equals(systemParameters.getUrlLogo2()))) {
			// logo diferente do atual
			if(TextUtils.isEmpty(systemParameters.getUrlLogo2().trim())){
				// caso nova url esteja vazia
				multimediaLinksService.getFile("LOGO_2").delete();
				systemParameters.setMustDownloadLogo2(false);
			} else {
				// caso url tenha alguma logo
				systemParameters.setMustDownloadLogo2(true);
			}
		}
	}

	

	
	/**
	 * Invalidates the cache before deleting, so the next read reloads the row or seeds a new one
	 * instead of returning the deleted record.
	 */
	@Override
	public DataResult<SystemParameters> delete(SystemParameters record) {

		cachedParameters=null;
		
		return super.delete(record);
	}


	/**
	 * Same invalidation as delete. After deleteAll the table is empty, so the next
	 * getSystemParameters seeds defaults.
	 */
	@Override
	public DataResult<SystemParameters> deleteAll() {

		cachedParameters=null;
		
		return super.deleteAll();
	}

	/**
	 * A barcodeItem of 1 reads the task-search mode and 0 reads the item-search mode; any other
	 * value leaves the mode at 0. Mode 1, 2 and 3 map to the barcode, QR code and Data Matrix
	 * icons. Every other mode falls through to the read-all icon, so barcodeItem 5 gives
	 * icon_reader_all.
	 */
	public int getResourceIDDefaultBarcodeScanner(int barcodeItem){
		int mode =  0;
		
		if(barcodeItem == 1){
			mode = this.getSystemParameters().getBarcodeScannerModeTaskSearch();
		} else if (barcodeItem == 0){
			mode = this.getSystemParameters().getBarcodeScannerModeItemSearch();
		}
		
		int idIcon = 0;
		switch (mode) {
		case 1:
 			idIcon = new CustomThemeService(getContext()).getDrawableIdByButtonsIconsGroup("icon_barcode");
			break;
		case 2:
 			idIcon = new CustomThemeService(getContext()).getDrawableIdByButtonsIconsGroup("icon_qrcode");
			break;
		case 3:
 			idIcon = new CustomThemeService(getContext()).getDrawableIdByButtonsIconsGroup("icon_datamatrix");
			break;
		default:
 			idIcon = new CustomThemeService(getContext()).getDrawableIdByButtonsIconsGroup("icon_reader_all");
			break;
		}
		
	
		return idIcon;
	}

	/**
	 * Runs under the same lock as the lazy load, so an update cannot interleave with the first
	 * read. A failed result is logged and still returned to the caller.
	 */
	@Override
	public DataResult<SystemParameters> update(SystemParameters parameters) {
		synchronized (lock) {
			DataResult<SystemParameters> result = super.update(parameters);
			if(result.isOk() == false){
				UMovTroublesOnExecutionLogService log = new UMovTroublesOnExecutionLogService(getContext());
				log.saveLogFile(" *** Erro ao fazer update nos parâmetros do sistema: " + result.getMessage(), UMovTroublesOnExecutionLogCategory.ERROR);
			}
			return result;
		}
	}
	
	/**
	 * Retorna o valor de sincronismo dos parâmetros
	 */
	public SyncCounterAndVerbas getSyncCounterAndVerbasFromSystemParameters(){
		// Reads straight from the DAO and bypasses the cached record.
		return ((SystemParametersDAO) this.getDAO()).getSyncCounterAndVerbasFromSystemParameters();
	}

	public boolean mustShowWebRouter(){

		SystemParameters systemParameters;

		systemParameters = getSystemParameters();

		// True only when the web router is enabled and at least one of manual or Google routing is
		// allowed.
		return (systemParameters.isShowWebRouter() &&
				(systemParameters.isAllowsManualRouting() ||
						systemParameters.isAllowsGoogleRouting()));
	}


	/**
	 * When mandatory first-day sync is on, both the last sync time and now are truncated to local
	 * midnight. The result is true when today is a later calendar day than the last sync, and in
	 * that case a non-null login is also flagged to force an online login. For example, a last
	 * sync yesterday at 23:50 checked today at 00:10 gives true. A sync earlier today gives false.
	 */
	public boolean mustSyncOnFirstDayOperation(Login login){
		boolean should;
		SystemParameters systemParameters;

		systemParameters = getSystemParameters();
		if (systemParameters.isMandatorySyncOnFirstDayOperation()){
			MobileParametersService mobileParametersService;
			MobileParameters mobileParameters;
			DateFormatter dateFormatter;
			Calendar now;
			Calendar lastSyncDate;
			Date lastSyncDateTime;
			Date today;

			mobileParametersService = new MobileParametersService(getContext());
			mobileParameters = mobileParametersService.getMobileParameters();

			dateFormatter = new DateFormatter();
			lastSyncDate = Calendar.getInstance();
			lastSyncDate.setTime(dateFormatter.convertStringInternalFormatToDate(mobileParameters.getLastSyncDateAndTime()));
			lastSyncDate.set(Calendar.AM_PM, Calendar.AM); // AM_PM precisa ser AM para que HOUR = 0 resulte em meia-noite
			// HOUR_OF_DAY and HOUR are both zeroed, together with AM, so the truncation lands on
			// midnight whichever hour field Calendar resolves last.
			lastSyncDate.set(Calendar.HOUR_OF_DAY, 0);
			lastSyncDate.set(Calendar.HOUR, 0);
			lastSyncDate.set(Calendar.MINUTE, 0);
			lastSyncDate.set(Calendar.SECOND, 0);
			lastSyncDate.set(Calendar.MILLISECOND, 0);
			lastSyncDateTime = lastSyncDate.getTime();


			now = Calendar.getInstance();
			now.setTime(new Date());
			now.set(Calendar.AM_PM, Calendar.AM);
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.HOUR, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			today = now.getTime();

			// after is strict, so a sync on the same day yields false.
			should = today.after(lastSyncDateTime);

			if (should && null != login) {
				login.setForceOnlineLogin(true);
			}
		}else{
			should = false;
		}
		
		return should;
	}



    /**
     * Raw logo bytes come straight from the DAO and are not part of the cached record.
     */
    public byte[] getOldLogo1() {

		byte[] oldImage = null;

        oldImage = ((SystemParametersDAO) this.getDAO()).getOldLogo1();
        return oldImage;
	}

    public byte[] getOldLogo2(){

		byte[] oldImage = null;

        oldImage = ((SystemParametersDAO) this.getDAO()).getOldLogo2();
        return oldImage;
    }

    public void clearLogo1() {
        ((SystemParametersDAO) this.getDAO()).clearLogo1();
    }

    public void clearLogo2() {
        ((SystemParametersDAO) this.getDAO()).clearLogo2();
    }
}
