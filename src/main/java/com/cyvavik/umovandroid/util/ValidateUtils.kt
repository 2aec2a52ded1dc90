/*
 * Groups checks on text, locales, locations and Google Play services availability, each returning
 * a Boolean. The regex patterns are compiled once, when the object is initialised, and reused on
 * every call. isUsingMockLocation is synchronized and falls back to PhoneParametersService when
 * the location does not report a mock provider. The two geocoordinate checks at the end need both
 * the FeatureToggle flag and available Play services.
 */
package com.cyvavik.umovandroid.util

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Patterns
import com.google.android.gms.common.GoogleApiAvailability
import com.cyvavik.umovandroid.model.FeatureToggle
import com.cyvavik.umovandroid.model.Location
import com.cyvavik.umovandroid.service.PhoneParametersService
import java.util.Locale
import java.util.regex.Pattern

object ValidateUtils {
    @JvmField val instance = this
    /**
     * Accepts 12345-678 or 12345678 and no other form.
     */
    private val postalCodePattern: Pattern = Pattern.compile("^([0-9]{5}[-][0-9]{3})\$|^([0-9]{8})\$")
    /**
     * Matches "lat,lng" pairs with optional minus signs, decimals and spaces after the comma, for
     * example "-30.03, -51.22".
     */
    private val geocoordinatePattern: Pattern = Pattern.compile("^(\\-?\\d+(\\.\\d+)?),\\s*(\\-?\\d+(\\.\\d+)?)$")
    private const val youtubeScheme: String = "vnd.youtube"

    fun checkIfGeocoordinate(value: String): Boolean {
        // Trimming every char up to ' ' removes leading and trailing control characters as well as
        // spaces; the anchors then make find require a full match.
        return geocoordinatePattern.matcher(value.trim { it <= ' ' }).find()
    }

    fun checkIfEmailValid(value: String): Boolean {
        return if (TextUtils.isEmpty(value.trim())) false
        else Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches()
    }

    fun isEnUsLocale(locale: String): Boolean {
        // Compares against "en_US" ignoring case, so "EN_us" also matches.
        return "${Locale.US.language}_${Locale.US.country}".equals(locale, true)
    }

    fun inPtBrLocale(locale: String): Boolean {
        return "pt_BR".equals(locale, true)
    }

    // True when every digit found in the value is the same digit
    fun isOnlyOneDigit(value: String): Boolean {
        // A space means no digit has been seen yet, so a value with no digits returns true;
        // "111-11" gives true and "112" gives false.
        var firstChar = ' '
        value.forEach { char ->
            if (char.isDigit()) {
                if (firstChar != ' ' && firstChar != char) {
                    return false
                }
                firstChar = char
            }
        }

        return true
    }

    fun checkLocationIfHasStreetAndCity(location: Location): Boolean {
        return location.street.isNullOrEmpty().not() && location.city.isNullOrEmpty().not()
    }

    fun isYoutubeUrlOpenInApp(url: String): Boolean {
        return url.contains(youtubeScheme, true)
    }

    @Synchronized
    fun isUsingMockLocation(location: android.location.Location?, service: PhoneParametersService?): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
            && location != null
            && location.isFromMockProvider) true
        else {
            // With a null service the result is false.
            service?.verifyIfFakeGPSCapturing(true) ?: false
        }
    }

    fun isGooglePlayServicesAvailable(context: Context): Boolean {
        // Zero is the SUCCESS result code that GoogleApiAvailability returns.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0
    }

    fun checkGetGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask(context: Context, featureToggle: FeatureToggle): Boolean {
        return featureToggle.isGetGeocoordinatesFromGooglePlayServicesOnSectionFieldsAndOnStartActivityTask && ValidateUtils.isGooglePlayServicesAvailable(context)
    }

    fun checkGetGeocoordinatesFromGooglePlayServicesOnTracking(context: Context, featureToggle: FeatureToggle): Boolean {
        return featureToggle.isGetGeocoordinatesFromGooglePlayServicesOnTracking && ValidateUtils.isGooglePlayServicesAvailable(context)
    }
}
