/*
 * Once the drawn image has been applied, reopens the edit-photo screen with request code 10 for
 * that image and flags the action result to finish the current activity.
 */
package com.cyvavik.umovandroid.component.editphoto

import android.app.Activity
import android.net.Uri

class ActionUpdatePhotoEditedByDraw(activity: Activity, uriToEditedByActivityResult : Uri) : ActionUpdatePhotoEdited(activity, uriToEditedByActivityResult) {

    override fun executeFlow() {
        activity.startActivityForResult(EditPhotoModel.getIntentForActivityEditPhotoViewWhenOnActivityDrawEditPhoto(activity, uriToEditedByActivityResult), 10)

        result.setFinishActivity(true)
    }
}
