/*
 * Names the mask kinds; MaskUtil.maskContent maps each one to its own mask class.
 */
package com.cyvavik.umovandroid.util.mask

enum class MaskTypes(val format: String) {
    UPPERCASE(""),
    LOWERCASE(""),
}
