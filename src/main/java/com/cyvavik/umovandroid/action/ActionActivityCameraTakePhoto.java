/*
 * Writes a captured photo to a fixed temporary file, then asks the action result to open the photo
 * confirmation screen for a result, passing that file as an intent extra.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.cyvavik.umovandroid.view.ActivityConfirmPhoto;

import io.fotoapparat.m.e;

import java.io.File;

public class ActionActivityCameraTakePhoto extends LinkedAction{
	
	private e photoResult;
	
	public ActionActivityCameraTakePhoto(Activity activity, e photoResult) {
		super(activity);
		this.photoResult = photoResult;
	}

	@Override
	public void doAction() {
		try {
			// The file is always the external storage root plus imageTmp, so each capture reuses
			// the same path. If any step throws, the trace is printed and no confirmation screen
			// is requested.
			File photoFile = createTempFileToStorePhoto();
			photoResult.a(photoFile).a();
			goToPhotoConfirmation(photoFile);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	private File createTempFileToStorePhoto() {
		return new File(Environment.getExternalStorageDirectory() + "/" + "imageTmp");
	}
	
	private void goToPhotoConfirmation(File photoFile) {
		Intent intent = new Intent(getActivity(), ActivityConfirmPhoto.class);
		intent.putExtra("com.cyvavik.umovandroid.view.ActivityConfirmPhoto.photoFile", photoFile);
		getResult().setStartActivityForResult(true);
		getResult().setIntent(intent);
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}

}
