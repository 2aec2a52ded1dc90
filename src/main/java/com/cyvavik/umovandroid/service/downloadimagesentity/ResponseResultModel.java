package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.graphics.Bitmap;

import com.a.a.a.m;

/**
 * Pairs an image URL with the m<Bitmap> value created for it, so each value stays tied to its URL.
 */
public class ResponseResultModel {

    public String url;
    public m<Bitmap> future;

    public ResponseResultModel(String url, m<Bitmap> future) {
        this.url = url;
        this.future = future;
    }

    public m<Bitmap> getFuture() {
        return future;
    }

    public String getUrl() {
        return url;
    }

}
