/*
 * Builds and stores snapshots of device state tied to either a login or a finished activity. The
 * two public entry points fill the record's context fields (sync counter, timestamp, activity
 * historical id and Google Play services status) and a moment flag, then call create. This class
 * overrides create, so every saved record first gets its system fields, whoever calls it:
 * platform, serial number, battery, signal, manufacturer, model, and GPS and network state.
 * Battery, GPS and network data come from PhoneParametersService through the service provider, and
 * signal comes from a short-lived PhoneStateListener.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyvavik.umovandroid.dao.InfoHistoricalDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.InfoHistorical;
import com.cyvavik.umovandroid.type.StatusGooglePlayServicesType;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

public class InfoHistoricalService extends CrudService<InfoHistorical> {

    /**
     * Typed view of the DAO handed to the superclass, cast once in the constructor so DAO-specific
     * deletes need no cast.
     */
    private InfoHistoricalDAO dao;

    public InfoHistoricalService(Context cxt) {
        super(new InfoHistoricalDAO(cxt));
        dao = (InfoHistoricalDAO) getDAO();
    }

    /**
     * Moment 0 marks the end of an activity, and the given activity historical id links the
     * snapshot to that activity.
     */
    public void createInfoHistoricalWhenFinishActivity(long activityHistoricalId) {
        InfoHistorical infoHistorical = fillFieldsInfoHistorical(activityHistoricalId);
        infoHistorical.setMoment(0);
        create(infoHistorical);

    }

    /**
     * Moment 1 marks a login, and activity historical id 0 is used because no activity is
     * attached.
     */
    public void createInfoHistoricalWhenDoLogin() {
        InfoHistorical infoHistorical;
        infoHistorical = fillFieldsInfoHistorical(0);
        infoHistorical.setMoment(1);
        create(infoHistorical);

    }

    /**
     * Every create, including the two above, passes through here, so system fields are filled just
     * before the superclass persists the entity.
     */
    @Override
    public DataResult<InfoHistorical> create(InfoHistorical objEntity) {
        fillSystemFields(objEntity);
        return super.create(objEntity);
    }

    /**
     * Sets only the context fields; the device fields are left to fillSystemFields, which create
     * applies afterwards.
     */
    private InfoHistorical fillFieldsInfoHistorical(long activityHistoricalId) {
        InfoHistorical infoHistorical;
        infoHistorical = new InfoHistorical();
        infoHistorical.setSyncCounter(SyncCounterAndVerbasService.getInstance(getContext()).getSyncCounter());
        infoHistorical.setDateAndTime(new DateFormatter().convertDateAndTimeToStringInternalFormat(new Date()));
        infoHistorical.setActivityHistoricalId(activityHistoricalId);
        infoHistorical.setStatusGooglePlayServices(StatusGooglePlayServicesType.Companion.getStatusGooglePlayServices(getContext()));
        return infoHistorical;
    }

    /**
     * All steps share one try block, so an exception at any step leaves that field and every field
     * after it unset. The method still returns normally, so create saves a partly filled record.
     * Fields that cannot be read get a fixed UNAVAILABLE_ text instead of an empty value.
     */
    public void fillSystemFields(InfoHistorical infoHistorical) {
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            infoHistorical.setPlatformAPILevel(String.valueOf(Build.VERSION.SDK_INT));
            infoHistorical.setImsi("UNAVAILABLE_IMSI");
            String serialNumberInfo = getDeviceSerialNumber();
            infoHistorical.setDeviceSerialNumber(TextUtils.isEmpty(serialNumberInfo) ? "UNAVAILABLE_DEVICE_SERIAL_NUMBER" : serialNumberInfo);
            String imeiInfo = getDeviceSerialNumber();
            infoHistorical.setImei(TextUtils.isEmpty(imeiInfo) ? "UNAVAILABLE_DEVICE_IMEI_AND_SERIAL_NUMBER" : imeiInfo);
            String batteryLevel = getBatteryLevel();
            String batteryFromPhoneParameters = TextUtils.isEmpty(getBatteryLevel()) ? "UNAVAILABLE_BATTERY_LEVEL" : batteryLevel;
            infoHistorical.setBatteryLevel(batteryFromPhoneParameters);
            infoHistorical.setDeviceManufacturer(Build.MANUFACTURER);
            infoHistorical.setDeviceModel(Build.MODEL);
            infoHistorical.setPhoneNumber("UNAVAILABLE_PHONE_NUMBER");
            // If the TelephonyManager is null, getSignalLevel fails inside its own try and returns
            // an empty string. That string becomes the placeholder here, and the remaining fields
            // are still filled.
            String signalLevel = getSignalLevel(tm);
            signalLevel = TextUtils.isEmpty(signalLevel) ? "UNAVAILABLE_SIGNAL_LEVEL" : signalLevel;
            infoHistorical.setSignalLevel(signalLevel);
            infoHistorical.setPlatformVersion(String.valueOf(Build.VERSION.RELEASE));
            infoHistorical.setIccid("UNAVAILABLE_ICCID");
            setGpsAndNetworkStateIntoHistorical(infoHistorical);

        } catch (Exception e1) {
        }
    }

    /**
     * Returns an empty string when the service lookup or the battery read throws, so the caller
     * can swap in its placeholder.
     */
    private String getBatteryLevel() {
        String batteryString = "";
        try {
            batteryString = String.valueOf(getServiceProvider().getService(PhoneParametersService.class).retrievePhoneBateryLevel());
        } catch (Exception e) {
        }
        return batteryString;
    }

    // Reads the "ro.serialno" system property through the hidden SystemProperties class
    public static String getDeviceSerialNumber() {
        String serialNumber = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // The get method is static, so invoke ignores the receiver passed here; any reflection
            // failure leaves the empty string in place.
            serialNumber = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {

        }
        return serialNumber;
    }

    private String getSignalLevel(TelephonyManager tm) {
        String signalString = "";
        try {
            // The listener is registered, read and unregistered in turn. On API 28 and up it is
            // first given the current strength read from the TelephonyManager. The value is
            // whatever it held at the moment of reading. Null counts as empty for
            // TextUtils.isEmpty and gives the placeholder.
            SignalStrengthListener signalStrengthListener = new SignalStrengthListener();
            SignalStrength currentStrength = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? tm.getSignalStrength() : null;
            if (currentStrength != null) {
                signalStrengthListener.onSignalStrengthsChanged(currentStrength);
            }
            tm.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            signalString = signalStrengthListener.getSignalStrength();
            tm.listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
        }
        return signalString;
    }

    /**
     * Inner listener that keeps only the last dBm value as text; the value stays null until a
     * callback runs.
     */
    class SignalStrengthListener extends PhoneStateListener
    {
        private String signalStrength;
        @Override
        public void onSignalStrengthsChanged ( SignalStrength signalStrength )
        {
            super.onSignalStrengthsChanged( signalStrength );
            // For example, an ASU of 15 gives -113 + 30 = -83 dBm, stored as the text "-83".
            int signalStrengthInASU = signalStrength.getGsmSignalStrength();
            // Converts the GSM ASU value to dBm
            int signalStrengthInDBm = -113 + 2*signalStrengthInASU;
            this.signalStrength = String.valueOf(signalStrengthInDBm);
        }

        public String getSignalStrength(){
            return signalStrength;
        }
    }

    /**
     * Casts getDAO again instead of using the dao field; both refer to the DAO object set up in
     * the constructor.
     */
    public DataResult<InfoHistorical> deleteByActivityHistoricalId(long activityHistoricalId) {
        return ((InfoHistoricalDAO)getDAO()).deleteByActivityHistoricalId(activityHistoricalId);
    }


    public DataResult<InfoHistorical> deleteSentHistoricals (List<Long> activityHistoricalIDs){
        return dao.deleteSentHistoricals(activityHistoricalIDs);
    }

    /**
     * Called last by fillSystemFields, but public, so callers can refresh just these two flags on
     * an existing record.
     */
    public void setGpsAndNetworkStateIntoHistorical(InfoHistorical infoHistorical) {
        PhoneParametersService phoneParametersService = getServiceProvider().getService(PhoneParametersService.class);
        infoHistorical.setGpsEnabled(phoneParametersService.isGPSEnabled());
        infoHistorical.setNetworkEnabled(phoneParametersService.isNetworkEnabled());
    }
}
