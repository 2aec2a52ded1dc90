/*
 * Entity storing a recordId, a section id and two flags; the companion constants are two
 * predefined recordId values.
 */
package com.cyvavik.umovandroid.model

class SearchItemsSettings: BaseEntity() {

    var recordId: String = ""
    var sectionId: Long = 0
    var toConsult: Boolean = false
    var isCustomField: Boolean = false

    companion object {
        val ALTERNATIVE_ID_RECORD_ID: String = "alternativeId"
        val DESCRIPTION_RECORD_ID: String = "description"
    }

}
