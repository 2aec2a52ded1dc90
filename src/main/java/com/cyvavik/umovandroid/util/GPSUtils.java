/*
 * Picks a location provider name for high-accuracy fixes. Construction also loads system
 * parameters and creates two services from the Context.
 */
package com.cyvavik.umovandroid.util;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;

public class GPSUtils {

	private SystemParameters systemParameters;
	private PhoneParametersService phoneParametersService;
    private LocationManager locationManager;
    private AgentService agentService;

	/**
	 * Leaves the LocationManager null, so getBestProviderForHighAccuracy can't be called on such
	 * an instance.
	 */
	public GPSUtils(Context context){
        this(context, null);
	}

    public GPSUtils(Context context,  LocationManager locationManager){
        this.systemParameters = new SystemParametersService(context).getSystemParameters();
        this.phoneParametersService = new PhoneParametersService(context);
        this.locationManager = locationManager;
        this.agentService = new AgentService(context);
    }

    /**
     * Considers enabled providers only. A null or empty result falls back to GPS_PROVIDER, so the
     * name is never empty.
     */
    public String getBestProviderForHighAccuracy(){
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);

        String provider = locationManager.getBestProvider(criteria, true);

        if(TextUtils.isEmpty(provider)){
            provider = LocationManager.GPS_PROVIDER;
        }

        return provider;
    }
}
