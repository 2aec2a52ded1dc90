/*
 * Saves a drawing made on screen as JPEG bytes and always marks the screen to be finished after
 * the action. Without a touch on the canvas it only shows a message. With a field id of 0 it hands
 * the bytes to the photo confirmation action as a proxy. Otherwise it leaves them in the static
 * holder of whichever fields screen the material design toggle selects, and sets RESULT_OK.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.graphics.Bitmap;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.util.ImageUtils;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;

public class ActionActivityDrawSave extends ActionBehavior {

	private long fieldId;
	private Bitmap bitmap;
	private FeatureToggle featureToggle;
	private boolean screenTouched;

	public ActionActivityDrawSave(Activity activity, Bitmap bitmap, long fieldId, boolean withProcessingDialog, boolean screenTouched){
		super(activity, withProcessingDialog);
		setActivityMustBeFinishedAfterAction(true);
		this.fieldId = fieldId;
		this.bitmap = bitmap;
		this.screenTouched = screenTouched;
		// The toggle is read once here, so a change after construction does not affect run.
		featureToggle = new FeatureToggleService().getFeatureToggle();
	}
	
	@Override
	public void run() {
		if(screenTouched){
			byte[] imageBytes = ImageUtils.convertBitmapToJpeg(getActivity(), bitmap);
			if(isTaskFlow()){
				executeProxyAction(new ActionConfirmPhotoYes(getActivity(), false, imageBytes));
			} else {
      			
                if (featureToggle.isEnableMaterialDesignInterface()) {
                	ActivityFieldsMD.setTempImageDrawnOnImageField(imageBytes);	
				}else{	
					ActivityFieldsNew.setTempImageDrawnOnImageField(imageBytes);
				}
				
				getActivity().setResult(Activity.RESULT_OK);
			}
		} else {
			showMessage(LanguageService.getValue(getActivity(), "general.drawSomethingToSave"));
		}
	}
	
	private boolean isTaskFlow() {
		return (fieldId == 0);
	}
}
