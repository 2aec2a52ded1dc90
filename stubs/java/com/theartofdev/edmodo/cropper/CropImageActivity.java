// Stand-in for the image cropper library's crop screen (not served by any registry): it hands the
// image back unchanged.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.os.Bundle;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
