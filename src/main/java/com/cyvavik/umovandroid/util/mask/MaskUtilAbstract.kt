package com.cyvavik.umovandroid.util.mask

/**
 * A mask applied to typed text. Each subclass is bound to the MaskTypes value it implements.
 */
abstract class MaskUtilAbstract(val maskType: MaskTypes) {
    abstract fun mask(valueForMask: String): String
}
