/*
 * Builds the intent for the application status screen and stores it on result. At construction a
 * DowntimeConstraint is attached to the action. There is no state to save or undo.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity
import android.content.Intent

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint
import com.cyvavik.umovandroid.view.ActivityApplicationStatus

class ActionShowAplicationStatus(activity : Activity) :
        LinkedAction(activity, false) {

    init {
        this.addConstraint(DowntimeConstraint(activity))
    }

    override fun doAction() {
        val i = Intent(activity, ActivityApplicationStatus::class.java)
        result.intent = i
    }

    override fun saveStateForRestore() { }

    override fun undoAction() { }

}
