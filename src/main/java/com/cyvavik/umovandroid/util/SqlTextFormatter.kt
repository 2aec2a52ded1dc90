/*
 * Builds SQL text fragments from strings, dates and id lists by quoting and escaping values inside
 * string templates.
 */
package com.cyvavik.umovandroid.util

import com.cyvavik.umovandroid.lib.util.DateFormatter
import java.util.ArrayList
import java.util.Date

object SqlTextFormatter {
    @JvmField val Companion = this
    fun formatToSql(value: String): String {
        // Blank input such as "  " becomes the keyword null, while "O'Neil" becomes 'O''Neil'.
        return if (!value.isBlank()) "'${escapeQuotesFromValue(value)}'" else "null"
    }

    fun escapeQuotesFromValue(value: String) = value.replace("'", "''")

    fun convertArrayToSQLList(values: ArrayList<String>): String {
        val formattedValues = StringBuilder()

        for (item in values) {
            formattedValues.append(formatToSql(item)).append(",")
        }

        // dropLast removes the trailing comma, and an empty list gives an empty string.
        return formattedValues.toString().dropLast(1)
    }

    fun formatDateToSql(date: Date): String = "'${DateFormatter().convertDateToStringDBFormat(date, true, false)}'"

    fun formatSqlToOrderByReceivedIdsOrder(fieldFilter: String, ids: List<String>): String {
        if (fieldFilter.isBlank() || ids.isEmpty()) return ""

        val sql = StringBuilder()
        var index: Int = 0
        sql.append("ORDER BY ")
        sql.append("CASE ")
        sql.append(fieldFilter)
        ids.forEach { value ->
            sql.append(" WHEN ")
            // Ids go in as given, without quoting; field id with ids ["7","3"] gives ORDER BY CASE
            // id WHEN 7 THEN 0 WHEN 3 THEN 1 END.
            sql.append(value)
            sql.append(" THEN ").append(index)
            index += 1
        }
        sql.append(" END")
        return sql.toString()
    }
}
