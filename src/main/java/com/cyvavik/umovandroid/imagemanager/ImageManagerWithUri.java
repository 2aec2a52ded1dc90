/*
 * Keeps the image as a content Uri and resolves it to a file path through UriUtils whenever a path
 * is needed, on each decode and each load of the original bytes. The capture Intent carries no
 * output location; it only grants the handling apps access to that Uri.
 */
package com.cyvavik.umovandroid.imagemanager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.util.UriUtils;

import java.io.File;
import java.io.IOException;

public class ImageManagerWithUri extends ImageManager {

    private Uri uri;

    protected ImageManagerWithUri(Context context) {
        super(context);
    }

    protected ImageManagerWithUri(Context context, Uri uri) {
        super(context);
        this.uri = uri;
    }

    @Override
    public Intent getIntentForPhotoCapture() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        resolveIntentPermissionFromFileProvider(cameraIntent, uri);
        return cameraIntent;
    }

    @Override
    public void deleteImageFile(Intent data, ContentResolver contentResolver) {
        try {
            FeatureToggleService featureToggleService = new FeatureToggleService();
            if (featureToggleService.getFeatureToggle().isDisableDeletePhotosAfterCapture())
                return;

            // There is no existence check here: the Uri's content is deleted directly, then the
            // row named by the result Intent.
            new UriUtils(getContext()).deleteContent(uri);
            if (data != null)
                contentResolver.delete(data.getData(), null, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Bitmap decodeImage() {
        UriUtils uriUtils = new UriUtils(getContext());

        String imagePath = uriUtils.getPathByUri(uri);
        // The path must be stored before super.decodeImage, which reads imagePath for both the
        // EXIF load and the decode.
        setImagePath(imagePath);
        return super.decodeImage();
    }

    @Override
    public byte[] loadOriginalPhotoFile() throws IOException {
        // A null resolved path makes the File constructor throw NullPointerException, which is not
        // caught here.
        return super.loadOriginalPhotoFile(new File(new UriUtils(getContext()).getPathByUri(uri)));
    }
}
