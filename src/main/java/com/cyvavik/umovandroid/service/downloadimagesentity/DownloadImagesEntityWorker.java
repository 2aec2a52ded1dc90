/*
 * Saves downloaded images as multimedia records. For each model it compresses the bitmap to
 * full-quality JPEG in memory, derives the multimedia id from the model's URL, and stores the
 * bytes, the id and the URL through MultimediaLinksService. Each successful save is logged with
 * its URL.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyvavik.umovandroid.service.MultimediaLinksService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

public class DownloadImagesEntityWorker {

    private MultimediaLinksService multimediaLinksService;

    public DownloadImagesEntityWorker(Context context) {
        multimediaLinksService = new MultimediaLinksService(context);
    }

    public void onDownloadSuccess(List<DownloadImagesEntityModel> models) {
        for (DownloadImagesEntityModel model : models) {
            saveFileInExternalStorage(model);
            Log.i("uMov", "# Download com sucesso:" + model.getUrlsForDownload());
        }
    }

    private void saveFileInExternalStorage(DownloadImagesEntityModel model) {
        String multimediaId = multimediaLinksService.extractMultimediaIdFromUrl(model.getUrlsForDownload());
        multimediaLinksService.saveMultimedia(getInputStreamForSave(model.getBitmapsForSave()), multimediaId, false, model.getUrlsForDownload());
    }

    private InputStream getInputStreamForSave(Bitmap response) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; the bytes are then wrapped in a stream for
        // saveMultimedia.
        response.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return new ByteArrayInputStream(stream.toByteArray());
    }

}
