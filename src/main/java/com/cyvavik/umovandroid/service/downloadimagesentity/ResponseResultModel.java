package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.graphics.Bitmap;

import com.android.volley.toolbox.RequestFuture;

/**
 * Pairs an image URL with the RequestFuture<Bitmap> value created for it, so each value stays tied to its URL.
 */
public class ResponseResultModel {

    public String url;
    public RequestFuture<Bitmap> future;

    public ResponseResultModel(String url, RequestFuture<Bitmap> future) {
        this.url = url;
        this.future = future;
    }

    public RequestFuture<Bitmap> getFuture() {
        return future;
    }

    public String getUrl() {
        return url;
    }

}
