/*
 * Reports the device's current Google Play services availability as a readable status name.
 */
package com.cyvavik.umovandroid.type

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Each description repeats the name of the ConnectionResult constant it wraps.
 */
enum class StatusGooglePlayServicesType(val status: Int, val description: String) {
    SUCCESS(ConnectionResult.SUCCESS, "SUCCESS"),
    SERVICE_MISSING(ConnectionResult.SERVICE_MISSING, "SERVICE_MISSING"),
    SERVICE_UPDATING(ConnectionResult.SERVICE_UPDATING, "SERVICE_UPDATING"),
    SERVICE_VERSION_UPDATE_REQUIRED(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, "SERVICE_VERSION_UPDATE_REQUIRED"),
    SERVICE_DISABLED(ConnectionResult.SERVICE_DISABLED, "SERVICE_DISABLED"),
    SERVICE_INVALID(ConnectionResult.SERVICE_INVALID, "SERVICE_INVALID"), ;

    companion object {
        fun getStatusGooglePlayServices(context: Context): String {
            // The availability is queried anew on every call, so the result reflects the device's
            // state at that moment.
            val statusGooglePlayServices: Int = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            // Any result code not listed above yields an empty string instead of a name.
            for (statusGooglePlayServicesType in values()) {
                if (statusGooglePlayServicesType.status == statusGooglePlayServices) {
                    return statusGooglePlayServicesType.description
                }
            }
            return ""
        }
    }
}
