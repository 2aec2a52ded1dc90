/*
 * Starts the system picker for external images or videos from an Activity, then resolves a picked
 * Uri to a file path through UriUtils to read the file's bytes or its EXIF data. Failures while
 * reading are written to the troubles log and Logcat instead of being thrown.
 */
package com.cyvavik.umovandroid.imagegallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.UMovTroublesOnExecutionLogService;
import com.cyvavik.umovandroid.type.UMovTroublesOnExecutionLogCategory;
import com.cyvavik.umovandroid.util.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MediaGallery {
	
	private Context context;
	private UMovTroublesOnExecutionLogService troublesLogService;
	
	public MediaGallery(Context context){
		this.context = context;
	}
	
	/**
	 * mediaType 0 picks external images and 1 picks external videos. The context must be an
	 * Activity, because it is cast to start the picker.
	 */
	public void openGallery(Field componentField, int mediaType) {
		Intent mediaIntent = null;
		
		switch (mediaType) {
		case 0:
			mediaIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			break;
		case 1:
			mediaIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			break;
		}

        Activity activity = (Activity) context;
        // The request code is the field's order index, or 0 when no field is given; Android hands
        // it back with the picker's result.
        activity.startActivityForResult(mediaIntent, componentField == null ? 0 : componentField.getOrderIndex());
	}
	
	public String getMediaPathFromUri(Uri mediaUri) {		
		return new UriUtils(context).getPathByUri(mediaUri);
	}

	public byte[] getMediaFromGallery(Uri uri) {
		troublesLogService = new UMovTroublesOnExecutionLogService(context);
		File file = null; 
		FileInputStream fileInputStream = null;
		byte[] result = null;
		try {
			// obter o caminho para o arquivo (file) raiz da imagem, obtido a partir da URI
			UriUtils uriUtils = new UriUtils(context);
			String imagePath = uriUtils.getPathByUri(uri);
			file = new File(imagePath);
			fileInputStream = new FileInputStream(file);
			// The buffer is sized from the file length, and read is looped because one call may
			// fill only part of it: a 10000-byte file might return 8192 bytes, then the remaining
			// 1808.
			byte[] bytes = new byte[(int) file.length()];
			int offset = 0;
			while (offset < bytes.length) {
				int count = fileInputStream.read(bytes, offset, bytes.length - offset);
				// A negative count means the stream ended before the recorded length was reached.
				if (count < 0)
					throw new IOException("Unexpected end of file");
				offset += count;
			}
			result = bytes;
		} catch (Exception e) {
			e.printStackTrace();
			
			// salva o log
			troublesLogService.saveLogFile(
					"Class - MediaGallery " + 
					"| Method - getMediaFromGallery: " +
					e.toString(), 
					UMovTroublesOnExecutionLogCategory.ERROR);
			
			if(e.getMessage() != null)
				Log.e("uMov", e.getMessage());
		} finally {
			// The stream is closed even after a failed read; a close error is only logged and does
			// not change the returned bytes.
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					
					// salva o log
					troublesLogService.saveLogFile(
							"Class - MediaGallery " + 
							"| Method - getMediaFromGallery: " +
							e.toString(), 
							UMovTroublesOnExecutionLogCategory.ERROR);
					
					if(e.getMessage() != null)
						Log.e("uMov", e.getMessage());
				}
			}
		}

		return result;
	}
	
	public ExifInterface getExifInterfaceOfImageFromGallery(Uri uri) {
		try {
			UriUtils uriUtils = new UriUtils(context);
			String imagePath = uriUtils.getPathByUri(uri);
			return new ExifInterface(imagePath);
		} catch (IOException e) {
			return null;
		} 
	}

}
