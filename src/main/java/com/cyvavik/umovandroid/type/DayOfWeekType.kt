/*
 * Turns a day number from 1 for Sunday to 7 for Saturday into its uppercase name in Portuguese,
 * English or Spanish, chosen by the locale's language.
 */
package com.cyvavik.umovandroid.type

import java.util.Locale

enum class DayOfWeekType(val identifier: Int, val descriptionPtBr: String,
                                  val descriptionEnUs: String, val descriptionEsEs: String) {
    SUNDAY (1, "DOMINGO", "SUNDAY", "DOMINGO"),
    MONDAY(2, "SEGUNDA", "MONDAY", "LUNES"),
    TUESDAY(3, "TERÇA", "TUESDAY","MARTES"),
    WEDNESDAY(4, "QUARTA", "WEDNESDAY", "MIÉRCOLES"),
    THURSDAY(5, "QUINTA", "THURSDAY", "JUEVES"),
    FRIDAY(6, "SEXTA", "FRIDAY", "VIERNES"),
    SATURDAY(7, "SÁBADO", "SATURDAY", "SÁBADO");

    companion object {
        /**
         * An identifier outside 1 to 7 returns an empty string. For example, 2 with a Portuguese
         * locale gives "SEGUNDA".
         */
        fun getDayOfWeekDescription(dayOfWeekIdentifier: Int, locale: Locale): String {
            for (dayOfWeekType in DayOfWeekType.values()) {
                if(dayOfWeekType.identifier == dayOfWeekIdentifier) {
                    return getDescriptionByLocale(dayOfWeekType, locale)
                }
            }
            return ""
        }

        private fun getDescriptionByLocale(dayOfWeekType: DayOfWeekType, locale: Locale): String {
            // Only the language code is compared, so every Portuguese region gets the pt names,
            // and any language other than pt or en gets the Spanish names.
            return when {
                locale.language == "pt" -> dayOfWeekType.descriptionPtBr
                locale.language == "en" -> dayOfWeekType.descriptionEnUs
                else -> dayOfWeekType.descriptionEsEs
            }
        }
    }
}
