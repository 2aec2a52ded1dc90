/*
 * Lowercases text with the device's default locale; empty input returns an empty string straight
 * away.
 */
package com.cyvavik.umovandroid.util.mask

import java.util.Locale

class MaskLowercase : MaskUtilAbstract(MaskTypes.LOWERCASE) {
    override fun mask(valueForMask: String): String {
        if (valueForMask.isEmpty()) {
            return ""
        }
        return valueForMask.lowercase(Locale.getDefault())
    }
}
