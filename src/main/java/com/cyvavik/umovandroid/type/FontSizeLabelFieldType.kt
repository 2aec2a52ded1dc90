/*
 * Maps the one-letter size codes of label fields to font sizes: P is 14, M is 18 and G is 22.
 */
package com.cyvavik.umovandroid.type

enum class FontSizeLabelFieldType(val type: String, val size: Float) {

    SMALL("P", 14F),

    MEDIUM("M", 18F),

    LARGE("G", 22F);

    companion object {
        /**
         * Exposes the companion object as a static field so Java code can call its lookup.
         */
        @JvmField
        val instance = this

        /**
         * The match is exact and case-sensitive, so "p" or any unknown code returns null.
         */
        fun getFontSizeType(type: String): FontSizeLabelFieldType? {
            for (fontSizeLabelFieldType in values()) {
                if (fontSizeLabelFieldType.type == type) {
                    return fontSizeLabelFieldType
                }
            }
            return null
        }
    }
}
