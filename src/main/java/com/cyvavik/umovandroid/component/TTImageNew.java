/*
 * Image field with one main button that captures a photo or a drawing, an optional gallery button,
 * and a delete button, set up from the theme and the field's editability. updatePhotoButton posts
 * its work to the main looper, so any thread can call it. It switches between placeholder icons
 * with localized captions and the decoded image once the answer holds a file path. Clicks lead to
 * ActionTTImagePhotoOrDrawButton in camera or gallery mode, after a storage check and, for a new
 * photo, a camera permission check, or to ActionDeleteFileFromSectionField.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.ActionDeleteFileFromSectionField;
import com.cyvavik.umovandroid.action.ActionTTImagePhotoOrDrawButton;
import com.cyvavik.umovandroid.imagemanager.ImageManager;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;

import de.hdodenhof.circleimageview.CircleImageView;

public class TTImageNew extends TTImage {
	
	private RelativeLayout galleryContainer;
	private TextView photoDrawTextView;
	private TextView galleryTextView;
	private ImageButton galleryButton;
	private CircleImageView deleteImageView;

	public TTImageNew(Field sectionField, boolean withoutLabelAndTip, TaskExecutionManager taskExecutionManager) {
		super(sectionField,  R.layout.ttimage_new, withoutLabelAndTip, taskExecutionManager);
	}

	@Override
	public View createView(Activity contextActivity, boolean hasFocus) {
		// Sets the inherited activity before the views are built, because updatePhotoButton and
		// the click actions use it.
		activity =  contextActivity;
		CustomThemeService themeService = new CustomThemeService(contextActivity);
		
		CustomTheme customTheme = themeService.getCustomTheme();
		
		View rootView = null;
		
		if (withoutLabelAndTip) {
			rootView = super.createViewWithoutLabelAndTip(contextActivity);
			// Keeps the layout's top padding, clears the left and right padding and sets the
			// bottom padding to 10.
			rootView.setPadding(0, rootView.getPaddingTop(), 0, 10);
		}
		else
			rootView = super.createView(contextActivity);
		
		mainButton = (ImageButton) rootView.findViewById(R.id.ttImage);
		mainButton.setOnClickListener(this);
		// A read-only field disables both buttons and takes them out of the focus order.
		mainButton.setEnabled(this.field.isEditable());
    	mainButton.setFocusable(this.field.isEditable());
		
    	galleryButton = (ImageButton) rootView.findViewById(R.id.ttGalleryButton);
    	galleryButton.setOnClickListener(this);
    	galleryButton.setEnabled(this.field.isEditable());
    	galleryButton.setFocusable(this.field.isEditable());
    	
    	photoDrawTextView = (TextView) rootView.findViewById(R.id.ttPhotoDrawTextView);
    	galleryTextView = (TextView) rootView.findViewById(R.id.ttGaleryTextView);
    	
    	galleryContainer = (RelativeLayout) rootView.findViewById(R.id.ttGalleryContainer);
    	
    	deleteImageView = (CircleImageView) rootView.findViewById(R.id.deleteImage);
    	// Background and border share the theme's primary color; SRC replaces the drawable's
    	// colors instead of tinting inside its shape.
    	deleteImageView.getBackground().setColorFilter(customTheme.getComponentsPrimaryColor(), PorterDuff.Mode.SRC);
    	deleteImageView.setBorderColor(customTheme.getComponentsPrimaryColor());
    	deleteImageView.setOnClickListener(this);
    	
    	// input method 4: photo and gallery
    	if (getSectionField().getInputMethod() == 4)
    		this.galleryContainer.setVisibility(View.VISIBLE);
    	else
    		this.galleryContainer.setVisibility(View.GONE);
    	
		setFocus(mainButton, hasFocus);
		
		updatePhotoButton();
		
		return rootView;
	}
	
	@Override
	public void updatePhotoButton() {
		
		// Skipped until the view exists, because the posted runnable touches views bound in
		// createView.
		if (super.isViewCreated()) {
			
			// Posting instead of running inline lets callers on other threads update the views.
			// The update runs later, not before this method returns.
			Handler mainThreadHandler = new Handler(Looper.getMainLooper());
			
			mainThreadHandler.post(new Runnable() {

				@Override
				public void run() {
					boolean hasImageToDisplay = !TextUtils.isEmpty(getAnswer());
					
					// The delete button shows only when there is an image and the label and tip
					// are shown.
					deleteImageView.setVisibility(hasImageToDisplay && !withoutLabelAndTip ? View.VISIBLE : View.GONE);
					
					if (isDraw()){ // Draw
						galleryContainer.setVisibility(View.GONE);
						if (hasImageToDisplay) {
							setImageOnButton();
							photoDrawTextView.setVisibility(View.GONE);
						} else {
							mainButton.setImageResource(R.drawable.icon_draw_lr);
							photoDrawTextView.setText(LanguageService.getValue(activity, "component.image.signature"));
							photoDrawTextView.setVisibility(View.VISIBLE);
						}
					}
					else {
						// With an image the gallery option is hidden; without one it comes back
						// only for input method 4.
						if (hasImageToDisplay) {
							setImageOnButton();
							photoDrawTextView.setVisibility(View.GONE);
							galleryContainer.setVisibility(View.GONE);
						} else {
							photoDrawTextView.setText(LanguageService.getValue(activity, "component.image.camera"));
							photoDrawTextView.setVisibility(View.VISIBLE);
							mainButton.setImageResource(R.drawable.icon_take_picture);
							
							galleryTextView.setText(LanguageService.getValue(activity, "component.image.gallery"));
							
							if (getSectionField().getInputMethod() == 4)
								galleryContainer.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			
		}
	}
	
	private void setImageOnButton(){
		// The answer is read as a file path and decoded with the bitmap options ImageManager
		// supplies for image buttons.
		Bitmap imageBitmap = BitmapFactory.decodeFile(this.getAnswer(), ImageManager.bitmapOptionToImageButton());
	    mainButton.setImageBitmap(imageBitmap);
	}

	@Override
	public void onClick(View buttonView) {
		
		switch(buttonView.getId()) {
		
			case R.id.ttImage:
				// Nothing happens when isAvailableSpaceInSDCard returns false.
				if (isAvailableSpaceInSDCard()) {
				
					// input method 3: draw
					if (this.getSectionField().getInputMethod() == 3) {
					
						Runnable r = this.getComponentRunnableToExecuteAfterAllowAndroidPermission();
						r.run();
						
					} else {
						// Reopening an existing image skips the camera permission check. Only an
						// empty field asks for it, passing the field's order index.
						boolean imageAlreadySelected = !TextUtils.isEmpty(this.getAnswer());
						
						if (imageAlreadySelected) {
							Runnable r = this.getComponentRunnableToExecuteAfterAllowAndroidPermission();
							r.run();
						} else {
							MarshmallowOrHigherVersionDangerousPermissionsService permissionsService = 
									new MarshmallowOrHigherVersionDangerousPermissionsService(activity);
							
							// When this returns false, no action starts here.
							if (permissionsService.verifyCameraPermissions(this.getSectionField().getOrderIndex())) {
								Runnable r = this.getComponentRunnableToExecuteAfterAllowAndroidPermission();
								r.run();
							}
						}
					}
				}
				
				break;
				
			case R.id.ttGalleryButton:
				// Choosing from the gallery skips the camera permission check.
				if (isAvailableSpaceInSDCard())
					new ActionTTImagePhotoOrDrawButton(activity, this, withoutLabelAndTip, ActionTTImagePhotoOrDrawButton.SELECTION_IMAGE_MODE_GALLERY).execute();
				
				break;
				
			case R.id.deleteImage:
				new ActionDeleteFileFromSectionField(activity, this).execute();
				break;
		}
	}
	
	@Override
	public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission() {
		// Uses camera mode for both the draw path and the photo path of the main button.
		return new Runnable() {
			  @Override
			  public void run() {
				  new ActionTTImagePhotoOrDrawButton(activity, TTImageNew.this, withoutLabelAndTip, ActionTTImagePhotoOrDrawButton.SELECTION_IMAGE_MODE_CAMERA).execute();
			  }
			};
	}
}
