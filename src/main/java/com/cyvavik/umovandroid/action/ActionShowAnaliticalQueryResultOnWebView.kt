/*
 * Opens a screen that shows a historical query result through a public URL. The URL is built from
 * the system parameters' historicals base and the query item's identifiers, plus a locale query
 * parameter. The screen is started directly instead of through result.intent.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity
import android.content.Intent

import com.cyvavik.umovandroid.model.SystemParameters
import com.cyvavik.umovandroid.model.onlinequery.ListItemOnlineQuery
import com.cyvavik.umovandroid.service.SystemParametersService
import com.cyvavik.umovandroid.util.ValidateUtils
import com.cyvavik.umovandroid.view.ActivityAnaliticalQueryResultByUrlPublic

class ActionShowAnaliticalQueryResultOnWebView(
        val currentActivity: Activity,
        val listItemOnlineQuery: ListItemOnlineQuery) : LinkedAction(currentActivity) {

    private val systemParameters: SystemParameters = SystemParametersService(currentActivity).systemParameters

    override fun doAction() {

        // Plain concatenation: for example, a base ending in "/", ids 10 and 20 and token abc give
        // base + "10/abc/20?locale=en_US". No slash is added after the base itself.
        var urlFromHistoricals = systemParameters.urlBaseFromHistoricals
        urlFromHistoricals += listItemOnlineQuery.taskInternalId
        urlFromHistoricals += "/"
        urlFromHistoricals += listItemOnlineQuery.taskToken
        urlFromHistoricals += "/"
        urlFromHistoricals += listItemOnlineQuery.activityTaskInternalId
        urlFromHistoricals += addLocaleAccordingWithIdiomOfEnvironment()

        val i = Intent(currentActivity, ActivityAnaliticalQueryResultByUrlPublic::class.java)
        i.putExtra(ActivityAnaliticalQueryResultByUrlPublic.URL_PUBLIC_FROM_HISTORICAL, urlFromHistoricals)
        currentActivity.startActivity(i)
    }

    /**
     * Only the en_US and pt_BR checks are recognised, and every other locale falls through to
     * es_ES.
     */
    fun addLocaleAccordingWithIdiomOfEnvironment() : String {
        if(ValidateUtils.isEnUsLocale(systemParameters.getLocale())) {
            return "?locale=en_US"
        } else if(ValidateUtils.inPtBrLocale(systemParameters.getLocale())){
            return "?locale=pt_BR"
        } else return "?locale=es_ES"
    }


    override fun saveStateForRestore() {}

    override fun undoAction() {}
}
