/*
 * Turns one field record into an ECA ActivityHistoryItem. The item, section and field descriptors
 * come from their own binders, and then one of three branches, chosen by field type and value,
 * fills the value pair. List fields with no plain value join their chosen options. Image fields
 * send the path of a PNG rewritten onto external storage. All other fields pass their value
 * through.
 */
package com.cyvavik.umovandroid.model.eca.binder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import br.com.alrorel.umov.eca.connector.context.input.ActivityHistoryItem;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.ReadBytesResult;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ActivityHistoryItemBinder extends GenericEcaBinder {

	/**
	 * Folder under the external storage root; it is public and non-final, so changing it moves
	 * every path built afterwards.
	 */
	public static String UMOV_PRINTER_PATH	 	= "uMovPrinter";

	public static ActivityHistoryItem createBinder(Context context, FieldHistorical domain) {
		
		ActivityHistoryItem binder = new ActivityHistoryItem();
		binder.setId(domain.getId());
		binder.setItem(ItemBinder.createBinder(domain.getItemId(),domain.getItemAlternativeId(),domain.getItemDescription()));

		binder.setSection(SectionBinder.createBinder(domain.getSectionId(), domain.getSectionDescription(),domain.getSectionAlternativeId()));

		binder.setSectionField(SectionFieldBinder.createBinder(domain.getFieldId(),domain.getFieldDescription(), domain.getFieldType(),domain.getFieldAlternativeId(), domain.isFieldVisible(), domain.isFieldShowAtCheckData()));
		
		// An "L" field that already has a plain value falls through to the last branch, as does
		// any type other than "I".
		if (TextUtils.isEmpty(domain.getValue()) && domain.getFieldType().equals("L")) {
			setValueAndValueForExibitionWhenFieldTypeMultipleList(domain,binder);
		} else if ("I".equals(domain.getFieldType())) {
			setValueAndValueForExibitionWhenFieldTypeImage(context,domain,binder);
		} else {
			setValueAndValueForExibitionWhenOtherFieldsTypes(domain,binder);
		}
		
		return binder;
	}

	private static void setValueAndValueForExibitionWhenFieldTypeImage(Context context, FieldHistorical domain,
			ActivityHistoryItem binder) {
		// Only value is set for images, holding the written PNG path or an empty string if saving
		// failed; valueForExibition stays unset.
		binder.setValue(savePhotoInExternalStorage(context, domain.getValue()));
		
	}

	private static void setValueAndValueForExibitionWhenOtherFieldsTypes(FieldHistorical domain,
			ActivityHistoryItem binder) {
		binder.setValue(domain.getValue());
		// The external value, when present, is shown instead of the raw value, while the raw value
		// is still sent as value.
		if (TextUtils.isEmpty(domain.getExternalValue())) {
			binder.setValueForExibition(domain.getValue());
		} else {
			binder.setValueForExibition(domain.getExternalValue());
		}
	}

	private static void setValueAndValueForExibitionWhenFieldTypeMultipleList(FieldHistorical domain,
			ActivityHistoryItem binder) {
		StringBuilder value = new StringBuilder();
		StringBuilder valueForExibition = new StringBuilder();
		
		// Option alternative ids build value and option descriptions build valueForExibition, both
		// in list order.
		for (SimpleModel simpleModel : domain.getListValue()) {
			value.append(simpleModel.getAlternativeId());
			value.append(" , ");
			valueForExibition.append(simpleModel.getDescription());
			valueForExibition.append(" , ");
		}
		
		// Removes the comma of the trailing separator
		if (value.length() > 0) {
			// With ids "A" and "B" the text is "A , B , " (length 8), and deleting index 6 leaves
			// "A , B  ". An empty list skips this step and yields empty strings.
			value.deleteCharAt(value.toString().length()-2);
		}
		if (valueForExibition.length() > 0) {
			valueForExibition.deleteCharAt(valueForExibition.toString().length()-2);
		}
		
		binder.setValue(value.toString());
		binder.setValueForExibition(valueForExibition.toString());
	}

	/**
	 * Reads the media record whose id is the field value, decodes its file to a Bitmap and writes
	 * it as a PNG at mountFilePath(value), returning that path. It returns an empty string when
	 * the file read reports failure or when any step throws, such as Long.valueOf on a non-numeric
	 * value.
	 */
	private static String savePhotoInExternalStorage(Context context, String value) {
		String filePath = "";
		FileOutputStream fileOutputStream = null;
		
		try {
			
			File folder = new File(mountRootPath());
			
			if (!folder.exists()) {
				folder.mkdir();
			}
			
			File photoFile 					= new File(mountFilePath(value));
			MediaHistoricalService service 	= new MediaHistoricalService(context);
			MediaHistorical mediaHistorical 				= service.retrieveById(Long.valueOf(value)); 
			ReadBytesResult readBytesResult = new UMovUtils(UMovApplication.getInstance().getApplicationContext()).getBytesFromFile(mediaHistorical.getFileNameWithPath(), false);
			
			if (readBytesResult.isSuccess()) {
				
				Bitmap bitmap = BitmapFactory.decodeByteArray(readBytesResult.getData(), 0, readBytesResult.getData().length);
				
				fileOutputStream = new FileOutputStream(photoFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				fileOutputStream.flush();
				filePath = mountFilePath(value);		
			}				
			
		} catch(Exception error) {
			
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch(Exception errorClose) {}
			}
			
			filePath = "";
			
		} finally {
			
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch(Exception errorClose) {}
			}
		}
		
		return filePath;
	}
	
	public static String mountRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + UMOV_PRINTER_PATH;
	}

	public static String mountFilePath(String value) {
		return mountRootPath() + File.separator + value + ".png";			
	}	
}
