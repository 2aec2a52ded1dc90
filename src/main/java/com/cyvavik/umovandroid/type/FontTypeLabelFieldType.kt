/*
 * Turns a stored numeric style code for label fields into its entry, giving access to the matching
 * Typeface style constant.
 */
package com.cyvavik.umovandroid.type

import android.graphics.Typeface

/**
 * Font styles for label fields, each mapped to a Typeface style.
 */
enum class FontTypeLabelFieldType(val type: Int, val typeface: Int) {

    REGULAR(0, Typeface.NORMAL),

    BOLD(1, Typeface.BOLD),

    ITALIC(2, Typeface.ITALIC);

    companion object {
        /**
         * Exposes the companion object as a static field so Java code can reach getFontType.
         */
        @JvmField
        val instance = this

        /**
         * Codes outside 0 to 2, such as 5, return null, so callers get no style rather than a
         * default.
         */
        fun getFontType(type: Int): FontTypeLabelFieldType? {
            for (fontTypeLabelFieldType in values()) {
                if (fontTypeLabelFieldType.type == type) {
                    return fontTypeLabelFieldType
                }
            }
            return null
        }
    }
}
