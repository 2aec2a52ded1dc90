/*
 * Turns a JSON settings string into an object of the requested type with Gson, or returns a
 * default built by the no-argument constructor.
 */
package com.cyvavik.umovandroid.component.additionalsettings

import android.text.TextUtils

import com.google.gson.Gson

object AdditionalSettingsFactory {

    fun <T : AdditionalSettings> createAdditionalSettings(type: Class<T>, additionalSettingsString: String?): T {
        return try {
            val gson = Gson()

            if (TextUtils.isEmpty(additionalSettingsString)) {
                return type.newInstance()
            } else {
                return gson.fromJson(additionalSettingsString, type)
            }
        } catch (exception: Exception) {
            // Parse failures land here. A newInstance failure inside the try also lands here, and
            // the repeated call then lets it propagate.
            return type.newInstance()
        }
    }
}
