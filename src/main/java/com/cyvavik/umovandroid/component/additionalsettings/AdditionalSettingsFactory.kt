package com.cyvavik.umovandroid.component.additionalsettings

import android.text.TextUtils

import com.google.gson.Gson

object AdditionalSettingsFactory {

    /**
     * Empty input, or any exception while parsing, falls back to a no-argument instance of type,
     * so type needs a public no-argument constructor.
     */
    fun createAdditionalSettings(type: Class<*>, additionalSettingsString: String?): AdditionalSettings {
        return try {
            val gson = Gson()

            if (TextUtils.isEmpty(additionalSettingsString)) {
                return type.newInstance() as AdditionalSettings
            } else {
                return gson.fromJson(additionalSettingsString, type) as AdditionalSettings
            }
        } catch (exception: Exception) {
            return type.newInstance() as AdditionalSettings
        }
    }
}
