/*
 * Decides whether a geocoordinate must be captured now, based on the capture policies stored for
 * the current day of the week. The current time is reduced to hour and minute on 1970-01-01 and
 * checked against each policy's start and end, with both ends included.
 */
package com.cyvavik.umovandroid.service

import android.content.Context

import com.cyvavik.umovandroid.dao.GeocoordinateCapturePolicyDAO
import com.cyvavik.umovandroid.model.DataResult
import com.cyvavik.umovandroid.model.GeocoordinateCapturePolicy

import java.util.Calendar
import java.util.Date

class GeocoordinateCapturePolicyService(context: Context) :
    CrudService<GeocoordinateCapturePolicy>(GeocoordinateCapturePolicyDAO(context)) {

    private val geocoordinateCapturePolicyDAO: GeocoordinateCapturePolicyDAO = dao as GeocoordinateCapturePolicyDAO

    private fun getCurrentDateWithOnlyHourAndMinute(): Date {
        // The date is fixed at 1970-01-01 and seconds are zeroed, so only hour and minute, in the
        // default time zone, take part in comparisons.
        val currentDate: Calendar = Calendar.getInstance()
        currentDate[Calendar.YEAR] = 1970
        currentDate[Calendar.MONTH] = 0
        currentDate[Calendar.DATE] = 1
        currentDate[Calendar.SECOND] = 0
        currentDate[Calendar.MILLISECOND] = 0
        return currentDate.time
    }

    private fun getCurrentDayOfWeekPolicies(): DataResult<GeocoordinateCapturePolicy> {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        val dayOfWeek: Int  = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        return geocoordinateCapturePolicyDAO.getCurrentDayOfWeekPolicies(dayOfWeek)
    }

    fun mustCaptureGeocoordinate(): Boolean {
        val dataResultGeocoordinateCapturePolicy = getCurrentDayOfWeekPolicies()

        val currentDayOfWeekPolicies = dataResultGeocoordinateCapturePolicy.getQueryResult()

        // When getRecordsCount is zero, capture is always required. The check runs after today's
        // query, so that query always runs.
        if(getRecordsCount() == 0){
            return true
        }

        if(currentDayOfWeekPolicies.isEmpty()){
            return false
        }

        return isGeocoordinateCapturePolicyIsAmongTheValid(currentDayOfWeekPolicies)
    }

    fun isGeocoordinateCapturePolicyIsAmongTheValid(currentDayOfWeekPolicies: List<GeocoordinateCapturePolicy>): Boolean {
        for (currentDayOfWeekPolicy in currentDayOfWeekPolicies) {
            val internalStartTime = getCurrentDateWithOnlyHourAndMinute()
            if(mustCaptureGeocoordinateByGeocoordinateCapturePolicy(internalStartTime, currentDayOfWeekPolicy)){
                return true
            }
        }

        return false
    }

    fun mustCaptureGeocoordinateByGeocoordinateCapturePolicy(
        currentDateWithOnlyHourAndMinute: Date,
        geocoordinateCapturePolicy: GeocoordinateCapturePolicy
    ): Boolean {
        val startTime = geocoordinateCapturePolicy.startTimeAsDate
        val endTime = geocoordinateCapturePolicy.endTimeAsDate

        // Both ends are inclusive: for a 08:00–12:00 window, 12:00 matches and 12:01 does not. A
        // window whose end is earlier than its start, such as 22:00–02:00, matches only at its
        // exact endpoints.
        return startTime == currentDateWithOnlyHourAndMinute ||
            endTime == currentDateWithOnlyHourAndMinute ||
            (startTime.before(currentDateWithOnlyHourAndMinute) && endTime.after(currentDateWithOnlyHourAndMinute))
    }
}
