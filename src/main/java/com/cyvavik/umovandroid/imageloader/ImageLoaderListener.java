package com.cyvavik.umovandroid.imageloader;

/**
 * Follows the loading of an image by the ImageLoader.
 */
public interface ImageLoaderListener {

    void onLoadStarted();

    void onLoadSuccess();

    void onLoadError();
}
