// Stand-in for the image cropper library (not served by any registry): the crop screen is not
// rebuilt; start() answers request 203 at once with the image unchanged, as a crop of the whole image.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    private static final String EXTRA_URI = "com.theartofdev.edmodo.cropper.uri";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult((Uri) data.getParcelableExtra(EXTRA_URI));
    }

    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public static class ActivityBuilder {
        private final Uri uri;
        private boolean guidelines = true;

        ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        /** Whether the crop guidelines show. */
        public ActivityBuilder a(boolean guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class).putExtra(EXTRA_URI, uri),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
