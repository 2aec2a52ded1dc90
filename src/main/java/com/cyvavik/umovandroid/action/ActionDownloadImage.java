package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.widget.ImageView;

import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.service.MultimediaLinksService;

/**
 * Loads an image from its address into an image view (from the local copy when it is current), with
 * the default image when there is none, reporting the progress to the listener.
 */
public class ActionDownloadImage extends LinkedAction {

    private String imageUrl;
    private ImageView imageView;
    private ImageLoaderListener listener;
    private MultimediaLinksService multimediaLinksService;
    private String defaultImageUrl;

    public ActionDownloadImage(Activity activity, String imageUrl, ImageView imageView, ImageLoaderListener listener, MultimediaLinksService multimediaLinksService, String defaultImageUrl) {
        super(activity, false);
        this.imageUrl = imageUrl;
        this.imageView = imageView;
        this.listener = listener;
        this.multimediaLinksService = multimediaLinksService;
        this.defaultImageUrl = defaultImageUrl;
    }

    @Override
    public void doAction() {
        multimediaLinksService.setImageByUrlOrDefaultImage(defaultImageUrl, imageUrl, imageView, false, listener, 0, 0, 0, null);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
