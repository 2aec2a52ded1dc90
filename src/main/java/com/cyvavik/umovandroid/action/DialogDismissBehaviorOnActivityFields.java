/*
 * Callback for when a message dialog is dismissed on a fields screen. Depending on the mode chosen
 * at construction, it clears every editable, visible answer on the page or only the validated
 * component's answer, and it can play an alert sound. The clearing runs on the UI thread.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.expressions.MediaPlayerImpl;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;

public class DialogDismissBehaviorOnActivityFields implements ActionMessage.ActionMessageCallback {

	/**
	 * Modes for clearFieldsType. Any value other than 1 or 2 leaves the answers untouched.
	 */
	public static final int NO_CLEAR_FIELDS = 0;
	public static final int CLEAR_ALL_PAGE_FIELDS = 1;
	public static final int CLEAR_FIELD_SINGLE_VALUE_VALIDATED = 2;
	
	private Activity activity;
	
	private int clearFieldsType;
	
	private TTComponent validatedComponent;
	
	private boolean playAlertSound;
	
	public DialogDismissBehaviorOnActivityFields(Activity activity, int clearFieldsType, TTComponent validatedComponent, boolean playAlertSound) {
		this.activity = activity;
		this.clearFieldsType = clearFieldsType;
		this.validatedComponent = validatedComponent;
		this.playAlertSound = playAlertSound;
	}

	@Override
	public void onMessageDismissed(boolean confirmed) {

		// It does nothing unless the host is one of the two fields screens, whose current
		// components are read from TaskExecutionManager.
		if(this.activity == null || (!(this.activity instanceof ActivityFieldsNew) && !(this.activity instanceof ActivityFieldsMD))) return;
		
		// The confirmed flag is not consulted, so the same clearing happens whichever button
		// closed the message.
		switch (this.clearFieldsType) {
		case CLEAR_ALL_PAGE_FIELDS: {
			this.clearFieldsValues();
			break;
		}
		case CLEAR_FIELD_SINGLE_VALUE_VALIDATED: {
			this.clearFieldWithSingleValueValidated(this.validatedComponent);
			break;
		}
			
		default:
			break;
		}
		
		if(playAlertSound) {
			new MediaPlayerImpl(this.activity).playAlertSound();
		}
	}
	
	/**
	 * Limpa os campos editáveis e visíveis desta página
	 */
	private void clearFieldsValues(){

		// setAnswer changes views, so the loop is posted to the UI thread.
		this.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				for(TTComponent component : TaskExecutionManager.getInstance().getCurrentComponents()){
					if(component.getSectionField().isEditable() && component.getSectionField().isVisible()){
						// Fields of type "E" are left as they are, even when editable and visible.
						if(!component.getSectionField().getFieldType().equals("E")){
							try{
								
								// If clearing one component throws, that component is skipped and
								// the loop goes on with the rest.
								component.setAnswer("");
									
							}
							catch (Exception e) {
							}
						}
					}
				}
			}
		});
		
		
	}

	/**
	 * Limpa o preenchimento do campo informado, para evento de valor único.
	 */
	private void clearFieldWithSingleValueValidated(TTComponent targetComponent) {

		this.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				for(TTComponent component : TaskExecutionManager.getInstance().getCurrentComponents()){
					// Matching is done by section field id, so any current component with that id
					// is cleared.
					if(targetComponent.getSectionField().getId() == component.getSectionField().getId()) {
						try{
							component.setAnswer("");
						}
						catch(Exception e) {
							
						}
					}
				}
			}
		});
	}
}
