/*
 * Numeric codes telling whether a field's value is stored with its mask applied (1) or without it
 * (0).
 */
package com.cyvavik.umovandroid.type

enum class FieldPersistenceRulesType(val type: Int) {

    PERSISTENCE_WITHOUT_MASK(0),

    PERSISTENCE_WITH_MASK(1);

    companion object {
    }
}
