/*
 * Uppercases text with the device's default locale, so results can differ by locale; empty input
 * returns empty.
 */
package com.cyvavik.umovandroid.util.mask

import java.util.Locale

class MaskUppercase : MaskUtilAbstract(MaskTypes.UPPERCASE) {
    override fun mask(valueForMask: String): String {
        if (valueForMask.isEmpty()) {
            return ""
        }
        return valueForMask.uppercase(Locale.getDefault())
    }
}
