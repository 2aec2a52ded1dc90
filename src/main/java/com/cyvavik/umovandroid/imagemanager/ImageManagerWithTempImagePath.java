/*
 * Has the external camera write its full-size image to one fixed file, imageTmp at the root of
 * external storage, and reads everything back from that path. Every instance shares that file, so
 * a new capture overwrites the previous one.
 */
package com.cyvavik.umovandroid.imagemanager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.File;
import java.io.IOException;

public class ImageManagerWithTempImagePath extends ImageManager {

    public ImageManagerWithTempImagePath(Context context) {
        super(context, Environment.getExternalStorageDirectory() + "/imageTmp");
    }

    @Override
    public Intent getIntentForPhotoCapture() {
        UMovUtils uMovUtils = new UMovUtils(getContext());

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = new File(getImagePath());
        // The file is exposed through a content Uri from UMovUtils; EXTRA_OUTPUT tells the camera
        // where to write, and the grant below lets it write there.
        Uri photoURI = uMovUtils.getUriForFile(getContext(), photoFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        resolveIntentPermissionFromFileProvider(cameraIntent, photoURI);
        return cameraIntent;
    }

    @Override
    public void deleteImageFile(Intent data, ContentResolver contentResolver) {
        try {
            FeatureToggleService featureToggleService = new FeatureToggleService();

            // When the toggle disables deletion, the file and the media row both stay in place.
            if (featureToggleService.getFeatureToggle().isDisableDeletePhotosAfterCapture())
                return;

            File photoFile = new File(getImagePath());
            if (photoFile.exists()) {
                photoFile.delete();

                if (data != null)
                    contentResolver.delete(data.getData(), null, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public byte[] loadOriginalPhotoFile() throws IOException {
        return super.loadOriginalPhotoFile(new File(getImagePath()));
    }

    @Override
    public Bitmap decodeImage() {
        // Only a request to the runtime to collect garbage before the bitmap allocation; it may be
        // ignored.
        System.gc();
        return super.decodeImage();
    }
}
