/*
 * Picks the ImageManager subclass by fixed precedence: the embedded-camera toggle wins, then the
 * runtime rule forcing the default camera opening method, then the Uri-based manager. Each check
 * builds a new service object, so settings are read fresh on every call.
 */
package com.cyvavik.umovandroid.imagemanager;

import android.content.Context;
import android.net.Uri;

import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.util.AppRuntime;

public class ImageManagerFactory {

    public ImageManager createImageManager(Context context) {
        if (isEmbeddedCameraFeatureEnabled(context))
            return new ImageManagerForEmbeddedCamera(context);
        if (mustUseDefaultCameraOpeningMethod(context))
            return new ImageManagerWithTempImagePath(context);
        return new ImageManagerWithUri(context);
    }

    public ImageManager createImageManager(Context context, Uri uri) {
        if (isEmbeddedCameraFeatureEnabled(context))
            return new ImageManagerForEmbeddedCamera(context, uri);
        // A null Uri also falls back to the temporary-path manager, whereas the one-argument
        // overload can return a Uri-based manager holding no Uri.
        if (mustUseDefaultCameraOpeningMethod(context) || uri == null)
            return new ImageManagerWithTempImagePath(context);
        return new ImageManagerWithUri(context, uri);
    }

    public boolean mustUseDefaultCameraOpeningMethod(Context context) {
        return new AppRuntime(context).mustUseDefaultCameraOpeningMethod();
    }

    private boolean isEmbeddedCameraFeatureEnabled(Context context){
        return new FeatureToggleService(context).getFeatureToggle().mustUseEmbeddedCamera();
    }
}
