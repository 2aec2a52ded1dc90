// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): a taken picture; a(file) writes it as a JPEG.
package io.fotoapparat.m;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public class e {

    private final Bitmap picture;

    public e(Bitmap picture) {
        this.picture = picture;
    }

    public PendingResult<Void> a(final File file) {
        return new PendingResult<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try (OutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                return null;
            }
        });
    }
}
