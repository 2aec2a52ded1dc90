/*
 * Turns a stored stroke code into a stroke type, with MEDIUM as the default for codes that match
 * no entry.
 */
package com.cyvavik.umovandroid.type

/**
 * Stroke types for draw fields, each with its minimum and maximum width.
 */
enum class DashTypeOfDrawFieldType(var type: Int,var minWidth: Float,var maxWidth: Float) {

    THIN(1, 2f, 5f),
    MEDIUM(2, 5f, 7f),
    THICK(3, 7f, 9f);

    companion object {

        /**
         * Scans every value without stopping, so a later match would override an earlier one. For
         * example, code 3 gives THICK, and code 0 stays MEDIUM.
         */
        fun getDashTypeOfDrawFieldTypeByType(typeCode:Int):DashTypeOfDrawFieldType{
            var dashTypeOfDrawFieldType = MEDIUM
            for (type in DashTypeOfDrawFieldType.values()) {
                if(type.type == typeCode){
                    dashTypeOfDrawFieldType = type
                }
            }
            return dashTypeOfDrawFieldType
        }
    }

}
