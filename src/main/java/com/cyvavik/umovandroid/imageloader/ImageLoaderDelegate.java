package com.cyvavik.umovandroid.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

/**
 * Does the ImageLoader's work: names, downloads, reads from disk and shows the images.
 */
public interface ImageLoaderDelegate {

    String generateImageIdentifier(Context context, String url);

    Bitmap downloadImage(Context context, String url, String identifier, ImageDownloadMode downloadMode, ImageView imageView);

    Bitmap loadImageFromDisk(Context context, String url, String identifier, ImageView imageView, File file);

    void setImageOnView(Context context, Bitmap bitmap, ImageView imageView);
}
