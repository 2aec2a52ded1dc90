/*
 * Builds a short list of options for a task's location (map, data and analytical query) and hands
 * it to the linked-action result as a selectable adapter. While the object is being built, it
 * looks up the task's activity type if activity types are enabled and none was passed in. Each
 * option's visibility then comes from that activity type, or from the system parameters when
 * activity types are off. doAction builds the adapter and shows it under the task's location
 * description, and shows nothing when no option qualifies. Each option carries another
 * LinkedAction that runs when the option is chosen.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity
import com.cyvavik.twi.R
import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter
import com.cyvavik.umovandroid.model.ActivityType
import com.cyvavik.umovandroid.model.DataResult
import com.cyvavik.umovandroid.model.Location
import com.cyvavik.umovandroid.model.SimpleOptionModel
import com.cyvavik.umovandroid.model.SystemParameters
import com.cyvavik.umovandroid.model.Task
import com.cyvavik.umovandroid.service.ActivityTypeService
import com.cyvavik.umovandroid.service.LanguageService
import com.cyvavik.umovandroid.service.LocationService
import com.cyvavik.umovandroid.service.SystemParametersService
import com.cyvavik.umovandroid.util.ValidateUtils

class ActionShowMapDataLocationTaskAndAnaliticalQueryOption(val currentActivity:Activity, val task: Task, var activityType:ActivityType?): LinkedAction(currentActivity) {

    /**
     * Filled by buildOptionModel and not cleared here, so each call to buildOptionAdapter appends
     * to whatever earlier calls added.
     */
    var options =  ArrayList<SimpleOptionModel>()

    val systemParameters: SystemParameters = SystemParametersService(activity).systemParameters

    val locationService: LocationService = LocationService(activity)

    init {
        // Initializers and init blocks run in declaration order, so systemParameters is already
        // loaded when fetchActivityTypeIfNecessary reads it.
        this.activityType = this.fetchActivityTypeIfNecessary()
    }


    override fun saveStateForRestore() {

    }

    override fun doAction() {
        showMapDataLocationTaskAndAnalicalQueryOptions()
    }

    override fun undoAction() {

    }

    fun showMapDataLocationTaskAndAnalicalQueryOptions() {
        val optionAdapter = buildOptionAdapter()

        // A null adapter means no option passed its check, and the result is then left untouched.
        if (optionAdapter != null) {
            result.setSimpleOptionAdapter(optionAdapter, task.locationDescription, true)
        }
    }

    fun buildOptionAdapter(): SimpleOptionAdapter? {

        // The order of these checks fixes the order shown: map, then data, then query.
        if (showMapOptionWhenHasGeoocordinate()) {
            var title = LanguageService.getValue(activity, "general.map")
            val geocoordinates = ActionShowGeocoordinatesOrAddressOnMap(activity, task)
            buildOptionModel(title, R.drawable.location_map_black, geocoordinates)
        }

        if (showDataOption()) {
            var title = LanguageService.getValue(activity, "general.data")
            val locationData = ActionViewTaskDataMD(activity, task)
            buildOptionModel(title, R.drawable.location_data_black, locationData)
        }

        if (showAnaliticalQueryOption()) {
            var title = LanguageService.getValue(activity, "menu.queries")
            val analiticalQueryAction = ActionShowAnaliticalQuery(activity, buildLocation())
            buildOptionModel(title, R.drawable.icon_analiticalquery_menu, analiticalQueryAction)
        }

        val simpleOptionAdapter = SimpleOptionAdapter(activity, options)
        // The adapter is always created but is returned only when at least one option was added.
        return if (options.isEmpty()) null else simpleOptionAdapter
    }

    fun buildOptionModel(title: String, resourceImageId: Int, actionToExecute: LinkedAction) {
        val simpleOptionModel = SimpleOptionModel()
        simpleOptionModel.description = title
        simpleOptionModel.resourceImageId = resourceImageId
        simpleOptionModel.action = actionToExecute

        options.add(simpleOptionModel)
    }


    fun buildLocation(): Location {
        var location = Location()
        location.description = this.task.locationDescription
        return location
    }

    fun showDataOption():Boolean{

        return if(systemParameters.isShowActivityType){
            // With activity types on, a null activityType hides the option because the elvis
            // operator falls back to false; the same holds for the query and map checks below.
            activityType?.isShowHeaderDataLocationAndTask ?: false && activityType?.isShowHeaderDataLocationAndTask ?: false
        }else{
            systemParameters.isShowHeaderDataLocationAndTask
        }
    }


    fun showAnaliticalQueryOption():Boolean{

        return if(systemParameters.isShowActivityType){
            activityType?.isShowAnaliticalQueryOptionInTask ?: false && activityType?.isShowAnaliticalQueryOptionInTask ?: false
        }else{
            systemParameters.isShowAnaliticalQueryOptionInTask
        }
    }

    fun showMapOptionWhenHasGeoocordinate(): Boolean {
        return if(showMapOption()){
            // The map is offered when the task has geocoordinates or, failing that, when its
            // location has both a street and a city.
            if(locationService.hasGeoCoordinates(this.task) || ValidateUtils.checkLocationIfHasStreetAndCity(task.location)){
                true
            }else{
                false
            }
        }else{
            false
        }
    }

    private fun showMapOption():Boolean{
        return if(systemParameters.isShowActivityType){
            activityType?.isShowMapOptionInTask ?: false && activityType?.isShowMapOptionInTask ?: false
        }else{
            systemParameters.isShowMapOptionInTask
        }
    }

    private fun fetchActivityTypeIfNecessary(): ActivityType? {

        return when {
                    // The lookup runs only when activity types are on and none was supplied.
                    // Otherwise the empty list makes the let branch keep the current activityType,
                    // which may be null.
                    systemParameters.isShowActivityType && this.activityType == null -> {
                        getActivityTypes()
                    }
                    else -> {
                        emptyList()
                    }
                }.let {
                    when{
                        it.isNullOrEmpty() -> {
                            this.activityType
                        }
                        else -> {
                            // The first type wins. For example, if the lookup returns [A, B], A is
                            // used; if it returns an empty list, the field keeps its earlier
                            // value.
                            it[0]
                        }
                    }
                }
    }

    private fun getActivityTypes(): List<ActivityType> {
        val activityTypeService = ActivityTypeService(this.currentActivity)
        // The task id is passed to the service as a string.
        val dataResult: DataResult<ActivityType> = activityTypeService.retrieveAllActivityTypeFromTask(this.task.id.toString())
        val activityTypeList: List<ActivityType> = dataResult.queryResult

        // Keeps only non-lateral-menu types that enable at least one of the options
        var filteredType = activityTypeList.filterNot {
                    it.isStructuralFunctionMenuLateral
                }.filter {
                    it.isShowHeaderDataLocationAndTask || it.isShowMapOptionInTask || it.isShowAnaliticalQueryOptionInTask
                }

        // When filtering removes everything, the unfiltered list is returned. For example,
        // [lateral X] filters to an empty list, so [X] comes back, and X's own flags then decide
        // which options appear.
        return when {
            filteredType.isEmpty().not() -> {
                filteredType
            }
            activityTypeList.isEmpty().not() -> {
                activityTypeList
            }
            else -> {
                emptyList()
            }
        }
    }
}
