/*
 * Hands out a mask object for a MaskTypes value and strips formatting characters from text; the
 * two functions share no state.
 */
package com.cyvavik.umovandroid.util.mask

object MaskUtil {
    @JvmField val instance = this

    /**
     * The when has a branch for every MaskTypes constant, so a new constant will not compile until
     * it gets one; each call builds a new mask.
     */
    fun maskContent(type: MaskTypes): MaskUtilAbstract {
        return when (type) {
            MaskTypes.UPPERCASE -> MaskUppercase()
            MaskTypes.LOWERCASE -> MaskLowercase()
        }
    }

    // Strips the mask characters: dots, dashes, slashes, parentheses and spaces.
    fun unmask(value: String): String {
        // Example: "(11) 98765-4321" loses the dash, then "(", ")" and the space, ending as
        // "11987654321"; only the plain space character is removed, not tabs.
        var unmasked = value.replace("[.]".toRegex(), "")
        unmasked = unmasked.replace("[-]".toRegex(), "")
        unmasked = unmasked.replace("[/]".toRegex(), "")
        unmasked = unmasked.replace("[(]".toRegex(), "")
        unmasked = unmasked.replace("[)]".toRegex(), "")
        unmasked = unmasked.replace("[ ]".toRegex(), "")
        return unmasked
    }
}
