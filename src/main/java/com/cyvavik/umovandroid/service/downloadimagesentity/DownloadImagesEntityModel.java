/*
 * Pairs one downloaded bitmap with the URL it was requested from, so the worker can save the image
 * and derive its multimedia id from that URL.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.graphics.Bitmap;

public class DownloadImagesEntityModel {

    private Bitmap bitmapsForSave;
    private String urlsForDownload;

    public Bitmap getBitmapsForSave() {
        return bitmapsForSave;
    }

    public void setBitmapsForSave(Bitmap bitmapsForSave) {
        this.bitmapsForSave = bitmapsForSave;
    }

    public String getUrlsForDownload() {
        return urlsForDownload;
    }

    public void setUrlsForDownload(String urlsForDownload) {
        this.urlsForDownload = urlsForDownload;
    }
}
