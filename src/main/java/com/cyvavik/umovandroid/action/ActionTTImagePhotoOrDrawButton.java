/*
 * Decides what tapping an image field does: it starts a capture when the field has no answer and
 * otherwise shows the existing image. run checks the component's answer and the data-checking
 * flag. executeFlow picks drawing, camera or gallery and records the chosen option on the
 * component. The draw and camera paths set the next action, while the gallery path opens
 * MediaGallery directly.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.component.TTImage;
import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsFactory;
import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsImageField;
import com.cyvavik.umovandroid.imagegallery.MediaGallery;

import java.io.File;

/**
 * Click action for the {@link TTImage} button: shows the current image or
 * starts the flow to draw, take or select an image.
 *
 */
public class ActionTTImagePhotoOrDrawButton extends ActionBehavior {

	/**
	 * Values for mode; any other value makes executeFlow's switch do nothing.
	 */
	public static final int SELECTION_IMAGE_MODE_CAMERA = 0;
	public static final int SELECTION_IMAGE_MODE_GALLERY = 1;

	private TTImage component;
	/**
	 * When true, even an empty answer goes to a viewer branch instead of starting a capture.
	 */
	private boolean dataChecking;
	private int mode;

	private AdditionalSettingsImageField additionalSettingsImageField;

	public ActionTTImagePhotoOrDrawButton(Activity activity, TTImage component,
			boolean dataChecking) {
		this(activity, component, dataChecking, SELECTION_IMAGE_MODE_CAMERA);
	}

	public ActionTTImagePhotoOrDrawButton(Activity activity, TTImage component,
			boolean dataChecking, int mode) {
		super(activity, false);
		this.component = component;
		this.dataChecking = dataChecking;
		this.mode = mode;

		this.additionalSettingsImageField = AdditionalSettingsFactory.INSTANCE
				.createAdditionalSettings(AdditionalSettingsImageField.class,
						this.component.getSectionField()
								.getAdditionalSettings());
	}

	@Override
	public void run() {

		String answer = this.component.getAnswer();

		// TextUtils.isEmpty treats null and an empty string alike, so a field that was never
		// answered starts the capture flow.
		if (TextUtils.isEmpty(answer) && !dataChecking) {

			executeFlow();

		} else if (component.getSectionField().isHasEditPhoto()
				&& !component.getSectionField().isInputMethodWithDraw()) {
			// A field with edit-photo on and draw input off opens the editing viewer; otherwise
			// the answer is used as a file path for the Android image viewer.
			getResult().setNextAction(
					new ActionShowImageOnEditImageViewer(getActivity(), component));
		} else {
			getResult().setNextAction(
					new ActionShowImageOnAndroidImageViewer(getActivity(), new File(
							answer)));
		}

	}

	protected void executeFlow() {

		// if it should only draw, then open the ActivityDraw
		if (component.getSectionField().getInputMethod() == 3) {
			openDrawActivity();
		} else {
			// A mode outside the two constants matches no case, so no next action is set and no
			// option is recorded.
			switch (this.mode) {
			case SELECTION_IMAGE_MODE_CAMERA:
				openCamera();
				break;
			case SELECTION_IMAGE_MODE_GALLERY:
				openGallery();
				break;
			}
		}
	}

	private void openDrawActivity() {

		// The option codes recorded here are 2 for draw, 0 for camera and 1 for gallery, one per
		// branch.
		component
				.setLastSelectedImageOption(2);

		getResult().setNextAction(
				new ActionOpenNewDraw(getActivity(), component.getSectionField(), true, component.getTextToDrawOverImage()));
	}

	private void openCamera() {
		component
				.setLastSelectedImageOption(0);
		getResult().setNextAction(
				new ActionOpenCamera(getActivity(), component.getSectionField()));
	}

	private void openGallery() {
		component
				.setLastSelectedImageOption(1);
		// Unlike the other two paths, the gallery is opened immediately and the result's next
		// action is left unset.
		new MediaGallery(getActivity()).openGallery(
				component.getSectionField(), 0);
	}

}
