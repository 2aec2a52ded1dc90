/*
 * Routes capture to the app's own ActivityCamera and works on a plain file path taken from the
 * Uri's path component. The Uri constructor dereferences its argument, so it cannot take null,
 * while the other constructor leaves the path null until setImagePath.
 */
package com.cyvavik.umovandroid.imagemanager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvavik.umovandroid.view.ActivityCamera;

import java.io.File;
import java.io.IOException;

public class ImageManagerForEmbeddedCamera extends ImageManager {

    protected ImageManagerForEmbeddedCamera(Context context, Uri uri) {
        super(context, uri.getPath());
    }

    protected ImageManagerForEmbeddedCamera(Context context) {
        super(context);
    }

    @Override
    public Intent getIntentForPhotoCapture() {
        return new Intent(getContext(), ActivityCamera.class);
    }

    /**
     * No feature toggle can skip deletion here; the row named by the result Intent is deleted only
     * when the file existed.
     */
    @Override
    public void deleteImageFile(Intent data, ContentResolver contentResolver) {
        try {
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
}
