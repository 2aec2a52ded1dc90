/*
 * Answers device questions for the rest of the app by reading Build constants, Android system
 * services, system settings and resources through the context held by the Service base class.
 * Network, location, NFC, battery and storage checks query the platform on every call and keep no
 * state of their own. The device ID is the one value persisted: getDeviceId reads it from shared
 * preferences and, when it is absent, builds it with getuMovDeviceId and stores it. The automatic
 * date/time check and isAvailableSpaceInSDCard also load SystemParameters through
 * SystemParametersService and decide against the configured values.
 */
package com.cyvavik.umovandroid.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.util.UMovUtils;

public class PhoneParametersService extends Service {

	public PhoneParametersService(Context context) {
		super(context);
	}

	public String getBrand() {
		return android.os.Build.BRAND;
	}

	public String getBuildModel() {
		return android.os.Build.MODEL;
	}

	@SuppressWarnings("static-access")
	public int getAPILevel() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public String getBuildVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Prefers a connected Wi-Fi network and reports "3G" for any connected mobile network,
	 * whatever its type. Any exception, such as a missing network type, yields "NoNetwork".
	 */
	public String getNetworkInterface() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiStatus = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileStatus = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (wifiStatus.isConnected()) {
				return "WiFi";
			} else if (mobileStatus.isConnected()) {
				return "3G";
			}
			return "NoNetwork";
		} catch (Exception e) {
			return "NoNetwork";
		}
	}

	/**
	 * Relies on getNetworkInterface returning exactly the literal "NoNetwork" for every failure or
	 * disconnected case; any other label, "WiFi" or "3G", counts as connected.
	 */
	public boolean isConnectedOnNetwork() {
		return !this.getNetworkInterface().equals("NoNetwork");
	}

	/**
	 * Checks the full provider list, enabled or not, so a device whose GPS is switched off still
	 * returns true; isGPSEnabled adds the enabled-only check.
	 */
	public boolean hasGPS() {
		LocationManager locationManager = this.getLocationManager();
		return this.hasGpsProvider(locationManager);
	}

	public boolean isGPSEnabled() {
		LocationManager locationManager = this.getLocationManager();
		return this.hasGpsProvider(locationManager) && this.hasEnabledGpsProvider(locationManager);
	}

	private LocationManager getLocationManager() {
		return (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	private boolean hasGpsProvider(LocationManager locationManager) {
		return locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
	}

	private boolean hasEnabledGpsProvider(LocationManager locationManager) {
		return locationManager.getProviders(true).contains(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Looks only at enabled providers, so a network provider that exists but is turned off yields
	 * false.
	 */
	public boolean isNetworkEnabled() {
		LocationManager locationManager = this.getLocationManager();
		return locationManager.getProviders(true).contains(LocationManager.NETWORK_PROVIDER);
	}

	public boolean platformVersionNeedsNotificationIcon() {
		// API level 16 and above returns true; 15 and below returns false.
		return this.getAPILevel() > 15;
	}

	public boolean isMotoG() {
		return this.getBrand().equalsIgnoreCase("motorola") && this.getBuildModel().equalsIgnoreCase("XT1032");
	}

	/**
	 * Compares the display density factor exactly against four values; anything else, including
	 * 3.0 or a non-standard factor such as 1.33, falls through to "xxhdpi".
	 */
	public String getScreenDensity() {
		double density = this.getContext().getResources().getDisplayMetrics().density;
		if (density == 0.75) {
			return "ldpi";
		} else if (density == 1.0) {
			return "mdpi";
		} else if (density == 1.5) {
			return "hdpi";
		} else if (density == 2.0) {
			return "xhdpi";
		}

		return "xxhdpi";
	}

	public boolean verifyIfFakeGPSCapturing(boolean moccLocationEnabled) {

		// Mock location is checked only when the caller passes true; otherwise the answer is false
		// and no setting is read.
		if (moccLocationEnabled) {
			return verifyMockLocationEnable();
		}

		return false;
	}

	@SuppressLint("NewApi")
	private boolean verifyMockLocationEnable() {
		// Não verificado a partir do Marshmallow
		boolean mockLocationEnabled = false;

		// Only the exact string "1" in the secure setting counts as mock location being allowed.
		if ( !UMovUtils.isMarshmallowOrHigherVersion() ){
			mockLocationEnabled = Settings.Secure.getString(this.getContext().getContentResolver(),
						Settings.Secure.ALLOW_MOCK_LOCATION).contentEquals("1");
		}

		return mockLocationEnabled;

	}

	@SuppressLint("NewApi")
	public boolean mustAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings() {
		SystemParameters systemParameters = new SystemParametersService(this.getContext()).getSystemParameters();
		boolean automaticTimeZoneAndDateAndTime = systemParameters.isAutomaticDateTimeSettings();
		boolean mustAllowAutomaticTimeZoneAndDateAndTime = false;
		// Settings are read only when the system parameters ask for automatic date and time; the
		// result is then true when either the AUTO_TIME or the AUTO_TIME_ZONE global setting reads
		// "0", and false otherwise.
		if (automaticTimeZoneAndDateAndTime) {
			boolean automaticDateAndTimeEnabled= Settings.Global.getString(this.getContext()
					.getContentResolver(), Settings.Global.AUTO_TIME).contentEquals("0");
			
			boolean automaticTimeZoneEnabled= Settings.Global.getString(this.getContext()
					.getContentResolver(), Settings.Global.AUTO_TIME_ZONE).contentEquals("0");
			if( automaticDateAndTimeEnabled || automaticTimeZoneEnabled){
				mustAllowAutomaticTimeZoneAndDateAndTime = true;
			}
		}

		return mustAllowAutomaticTimeZoneAndDateAndTime;
	}

	public String getScreenSize() {

		// Masks screenLayout down to its size bits and returns the first of the five size
		// constants it equals; a value matching none of them yields "i do not know".
		if ((this.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return "xlarge";
		} else if ((this.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return "large";
		} else if ((this.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			return "normal";
		} else if ((this.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			return "small";
		} else if ((this.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
			return "undefined";
		}

		return "i do not know";

	}

	public boolean isLowProfile() {
		// Exact, case-sensitive match on model "i867" and brand "motorola", unlike isMotoG, which
		// ignores case.
		return this.getBuildModel().equals("i867") && this.getBrand().equals("motorola");
	}

	public int getImageMaxSizeIconByScreenDensity(SystemParameters systemParameters) {
		Resources resources = this.getContext().getResources();
		int imageMaxSizeIconByScreenDensity = resources.getDimensionPixelSize(R.dimen.imageMaxSizeIconByScreenDensity);

		// Integer division halves the pixel size and drops the remainder, so a 97 px dimension
		// becomes 48.
		if (systemParameters.isUsesSmallSizeForIconDownloads()) {
			imageMaxSizeIconByScreenDensity = imageMaxSizeIconByScreenDensity / 2;
		}

		return imageMaxSizeIconByScreenDensity;
	}

	/**
	 * Always returns the same fixed placeholder string.
	 */
	public String getChipId() {
		String chipId = "UNAVAILABLE_CHIP_ID";
		return chipId;
	}

	@TargetApi(10)
	public boolean isNFCEnabled() {
		// NFC is queried only from API 10; the default adapter is null on devices without NFC, and
		// both that case and older APIs give false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			NfcManager manager = (NfcManager) this.getContext().getSystemService(Context.NFC_SERVICE);
			NfcAdapter adapter = manager.getDefaultAdapter();
			return adapter != null && adapter.isEnabled();
		} else {
			return false;
		}
	}

	public boolean isGingerbreadOrGreater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	@TargetApi(9)
	public String getDeviceId() {
		String deviceId = this.getSavedPreferences(R.string.device_preferences, R.string.device_id);

		// An empty value, which getSavedPreferences also returns when reading fails, triggers
		// building a new ID and saving it, so later calls return the stored value rather than
		// recomputing it.
		if (StringUtils.isEmpty(deviceId)) {
			deviceId = this.getuMovDeviceId();
			this.savePreferences(deviceId, R.string.device_preferences, R.string.device_id);
		}

		return deviceId;
	}

	@TargetApi(9)
	public String getuMovDeviceId() {
		String androidId = Settings.Secure.getString(this.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		String serial = Build.SERIAL;

		// The ID is ANDROID_ID followed directly by the build serial with no separator; when the
		// serial is null, ANDROID_ID alone is returned.
		if (serial != null) {
			return androidId += serial;
		} else {
			return androidId;
		}
	}

	private void savePreferences(String value, int preferenceGroupName, int preferenceItemName) {
		Context context = this.getContext();
		// Both the preference file name and the key are resolved from string resource IDs, so
		// getSavedPreferences must be given the same two resources to read the value back.
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(preferenceGroupName),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(context.getString(preferenceItemName), value);

		// commit writes to storage before returning, so an immediate getSavedPreferences call sees
		// the new value.
		editor.commit();
	}

	private String getSavedPreferences(int preferenceGroupName, int preferenceItemName) {
		try {
			Context context = this.getContext();
			SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(preferenceGroupName),
					Context.MODE_PRIVATE);
			// A missing key yields "", and any exception is also turned into "", which getDeviceId
			// treats as no saved ID.
			return sharedPreferences.getString(context.getString(preferenceItemName), "");
		} catch (Exception e) {
			return "";
		}

	}
	
	public int retrievePhoneBateryLevel(){
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver subscribes to nothing; it only returns the last sticky
		// ACTION_BATTERY_CHANGED broadcast. The level extra is the raw value, not scaled by
		// EXTRA_SCALE, and is -1 when absent.
		Intent batteryStatus = this.getContext().registerReceiver(null, intentFilter);
		return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	}

	/**
	 * Free space in whole megabytes: the long block count times the block size stays in long
	 * arithmetic, then division floors, so 1000 blocks of 4096 bytes give 4,096,000 bytes and
	 * return 3.
	 */
	public long getAvailableSpaceInSdCard() {
		// Descobre quantos MB estão disponiveis...
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Quantidade de blocos disponiveis...
		long blocks = stat.getAvailableBlocks();
		// Multiplica pelo tamanho de cada bloco...
		long tamFinalMega = blocks * stat.getBlockSize();
		// e converte em MB 1024 * 1024 bytes...
		return tamFinalMega / (1024 * 1024);
	}

	public boolean isAvailableSpaceInSDCard(){
		SystemParametersService systemParametersService = new SystemParametersService(getContext());
		SystemParameters systemParameters = systemParametersService.getSystemParameters();
		long availableSpaceInSdCard = this.getAvailableSpaceInSdCard();
		// Equal counts as enough: with 500 free and a configured value of 500, the result is true.
		if( availableSpaceInSdCard >= systemParameters.getAvailableSpaceInSdCard()){
			return true;
		}
		return false;
	}
}
