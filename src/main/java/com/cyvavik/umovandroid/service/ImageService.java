/*
 * Saves image bytes as JPEG files in an "images" folder under the app's internal files directory,
 * created by the constructor, and turns a captured, picked or supplied image into an image field's
 * answer. File names join an id, sometimes a way value, and the current milliseconds, so repeated
 * saves for one id get distinct names. saveImage will not replace an existing file unless
 * overwrite is requested. setImageAsFieldAnswer reads bytes for the field's last selected option,
 * saves them, may back them up, then sets the answer and notifies the page manager. Failures show
 * a message, and a camera failure with no message switches the camera opening method and reopens
 * the camera.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionOpenCamera;
import com.cyvavik.umovandroid.component.TTImage;
import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsFactory;
import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsImageField;
import com.cyvavik.umovandroid.model.ReadBytesResult;
import com.cyvavik.umovandroid.model.WriteFileResult;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

import java.io.File;
import java.io.FileOutputStream;

public class ImageService {
	
	private Context context;
	private File imagesDirectory;
	private UMovUtils utils;
	private AppRuntime appRuntime;
	private AdditionalSettingsImageField additionalSettingsImageField;


	public ImageService(Context context){		
		this.context = context;
		
		try {
			// Any exception while building or creating the folder is swallowed, leaving the
			// constructor to finish.
			imagesDirectory = new File(this.context.getFilesDir().getAbsolutePath() + File.separator + "images");
			if (!imagesDirectory.exists()){
				imagesDirectory.mkdir();
			}
		} catch (Exception e) {}		
		
		utils = new UMovUtils(context);
		
		appRuntime = new AppRuntime(context);

	}
	
	/**
	 * Informa o caminho completo do arquivo de imagem a ser salvo
	 */
	private String getSectionFieldImageFileNameWithPath(long sectionFieldId){
		// E.g. sectionFieldId 42 gives images/42_<millis>.jpg.
		return imagesDirectory.getAbsolutePath() + File.separator + String.valueOf(sectionFieldId) + "_" + System.currentTimeMillis() + ".jpg";
	}
	
	private String getActivityTaskImageFileNameWithPath(long activityTaskId, int way){		
		// E.g. activityTaskId 7 with way 2 gives images/7_2_<millis>.jpg.
		return imagesDirectory.getAbsolutePath() + File.separator + String.valueOf(activityTaskId) + "_" + String.valueOf(way) + "_" + System.currentTimeMillis() + ".jpg";
	}
	
	private String getOldMediaHistoricalFileNameWithPath(long mediaHistoricalId)
	{
		return imagesDirectory.getAbsolutePath() + File.separator + String.valueOf(mediaHistoricalId) + "_" + System.currentTimeMillis() + ".jpg";
	}

	
	/**
	 * Exclui todos os arquivos de imagens, correspondentes as imagens apontadas pelos campos de imagens
	 */
	public void deleteAllImageFiles()
	{		
		// Removes the whole images folder together with its files.
		utils.deleteDirectory(imagesDirectory);
	}
	
	public WriteFileResult saveSectionFieldImage(byte[] data, long sectionFieldId)
	{
		return saveImage(data, getSectionFieldImageFileNameWithPath(sectionFieldId));
	}
	
	public WriteFileResult saveActivityTaskImage(byte[] data, long activityTaskId, int way)
	{
		return saveImage(data, getActivityTaskImageFileNameWithPath(activityTaskId, way));
	}
	
	public WriteFileResult saveImageFromOldMediaHistoricalStructure(byte[] data, long mediaHistoricalId)
	{
		return saveImage(data, getOldMediaHistoricalFileNameWithPath(mediaHistoricalId));
	}

	/**
	 * @param fileName	file name WITH PATH
	 */
	public WriteFileResult saveImage(byte[] data, String fileName){
		return saveImage(data, fileName, false);
	}
	
	public WriteFileResult saveImage(byte[] data, String fileName, boolean overwrite){
		WriteFileResult wfResult = new WriteFileResult();
		File imageFile = new File(fileName);
		//Do not overwrite any existing image unless requested
		if (!imageFile.exists() || overwrite){
			FileOutputStream fos = null;
			try {
				// createNewFile returns false when the file already exists, so an existing file is
				// written only when overwrite is true. FileOutputStream then replaces its
				// contents. Any exception turns into a failure carrying the exception message.
				if(imageFile.createNewFile() || overwrite)
				{
					fos = new FileOutputStream(imageFile);
					fos.write(data);
					fos.flush();
					wfResult.setSuccess(true);
					wfResult.setFileNameWithPath(fileName);
				}			
				else
				{
					wfResult.setSuccess(false);
					wfResult.setMessage(context.getResources().getString(R.string.fileSaveError));
				}
			} catch (Exception e) {
				wfResult.setSuccess(false);
				wfResult.setMessage(e.getMessage());
			}finally{
				// The stream is closed whether or not writing succeeded, and errors from closing
				// are ignored.
				if (fos != null){
					try {
						fos.close();
					} catch (Exception e) {}
				}
			}
		}
		else
		{
			// Existing file without overwrite fails with the generic save-error message.
			wfResult.setSuccess(false);
			wfResult.setMessage(context.getResources().getString(R.string.fileSaveError));
		}
		
		return wfResult;
	}

	public void setImageAsFieldAnswer(Activity activity, TTImage ttImage, Intent data, byte[] bitmapBytes, ContentResolver contentResolver) 
	{
		additionalSettingsImageField = AdditionalSettingsFactory.INSTANCE.createAdditionalSettings(AdditionalSettingsImageField.class, ttImage.getSectionField().getAdditionalSettings());
		
		ReadBytesResult readBytesResult = null;
		
		// Option 0 reads the camera result, 1 the image picked from the gallery, and 2 takes
		// bitmapBytes as already read.
		switch (ttImage.getLastSelectedImageOption()) {
		case 0:
			readBytesResult = new MediaHistoricalService(activity).onPhotoTaken(data, ttImage.getTextToDrawOverImage(), ttImage.getSectionField().isOpenCameraWithScanApp(), contentResolver);	
			if(!readBytesResult.isSuccess()){
				showMessageWhenImageCaptureResultNotSuccessWithMessageOrRetryCameraOpen(activity, readBytesResult);	
				// Returns early so a camera failure is handled only by the dedicated message or
				// retry, not also by the generic error below.
				return;
			}
			break;
		case 1:
			readBytesResult = new MediaHistoricalService(activity).onImagePickedFromGalery(activity, data, ttImage.getTextToDrawOverImage());
			break;
		case 2:
			readBytesResult = new ReadBytesResult();
			readBytesResult.setSuccess(true);
			readBytesResult.setData(bitmapBytes);
			break;
		}
			
		if (readBytesResult.isSuccess()) 
		{			
			WriteFileResult wfResult = saveSectionFieldImage(readBytesResult.getData(), 
					ttImage.getSectionField().getId());
			
			if(wfResult.isSuccess())
			{
				// Backup to the public directory happens only for fields without photo editing.
				if(!ttImage.getSectionField().isHasEditPhoto())
				{
					BackupPhotosInPublicDirectoryService backupPhotosInPublicDirectoryService = new BackupPhotosInPublicDirectoryService(context);
					backupPhotosInPublicDirectoryService.backupPhotos(wfResult.getFileNameWithPath());
				}
				// Errors while setting the answer or notifying the page manager are only printed,
				// not shown to the user.
				try {
					ttImage.setAnswer(wfResult.getFileNameWithPath());
					FieldsPagesManager.getInstance().onValueChangedByUser();
				} catch (Exception e) {	
					e.printStackTrace();
				}
			}
			else
				showErrorMessage(activity, wfResult.getMessage());			
		} 
		else{
			showErrorMessage(activity, readBytesResult.getMessage());
		}
	}
	
	
	private void showMessageWhenImageCaptureResultNotSuccessWithMessageOrRetryCameraOpen(Activity activity, ReadBytesResult readBytesResult) {
		// A non-empty message is shown to the user, while a missing or empty one is treated as a
		// camera-opening problem and retried.
		if(readBytesResult.getMessage() != null && !readBytesResult.getMessage().isEmpty()) {
			MaterialDesignShowMessageService.getInstance(activity).showSimpleMessage(
					"", readBytesResult.getMessage(), null, false, null);
		} else {
			retryWithAnotherCameraOpeningMethod();
		}
	}


	private void showErrorMessage(Activity activity, String message) {
		MaterialDesignShowMessageService.getInstance(activity).showSimpleMessage(
				"", message, null, false, null);
	}


	private void retryWithAnotherCameraOpeningMethod() {
		// Switches the stored default camera opening method before reopening the camera. The cast
		// means this path needs the service to have been built with an Activity as its context.
		appRuntime.changeDefaultCameraOpeningMethod();
		new ActionOpenCamera((Activity) context).execute();		
	}
}
