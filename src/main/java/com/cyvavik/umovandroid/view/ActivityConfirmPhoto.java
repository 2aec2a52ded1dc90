/*
 * Previews a captured photo file and returns the user's choice to the caller. The file arrives as
 * a serializable intent extra, and onStart decodes it, applies the EXIF-based transform from
 * MediaHistoricalService and shows it. onConfirm returns the file's Uri with RESULT_OK, while
 * onDontConfirm returns RESULT_CANCELED. Both then finish the activity.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.view.lib.TTActivity;

import java.io.File;
import java.io.IOException;

public class ActivityConfirmPhoto extends TTActivity {

	public static final String ID_EXTRA_PHOTO_FILE = "com.cyvavik.umovandroid.view.ActivityConfirmPhoto.photoFile";

	private ImageView imageView;
	private File photoFile;

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_confirm_photo);

		Intent intent = getIntent();
		photoFile = (File) intent.getSerializableExtra(ID_EXTRA_PHOTO_FILE);
		imageView = (ImageView) findViewById(R.id.activity_confirm_photo_image_view);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Decoding runs in onStart, so it repeats each time the screen becomes visible. A file
		// that cannot be decoded leaves the view empty. An IOException while reading EXIF data is
		// printed and also leaves the view empty.
		if (photoFile != null) {
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeFile(photoFile.getPath());
				if (bitmap != null) {
					ExifInterface exif = new ExifInterface(photoFile.getPath());
					MediaHistoricalService service = new MediaHistoricalService(this);
					if (exif != null) {
						bitmap = service.applyTransformOnImageFromExif(bitmap, exif);
					}
					this.imageView.setImageBitmap(bitmap);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void onConfirm(View view) {

		Intent intent = new Intent();
		intent.setData(Uri.fromFile(photoFile));
		setResult(RESULT_OK, intent);
		finish();

	}

	public void onDontConfirm(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

}
