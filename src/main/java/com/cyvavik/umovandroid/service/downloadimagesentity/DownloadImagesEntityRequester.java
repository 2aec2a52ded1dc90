/*
 * Downloads a set of image URLs through the shared Volley queue in batches of five and passes each
 * batch's bitmaps to DownloadImagesEntityWorker. For each batch it queues one ImageRequest per URL
 * with a RequestFuture, blocks the calling thread until every future is done, and collects the
 * bitmaps. It then saves them on a new thread while the next batch starts. Images are scaled to
 * fit inside a square whose side comes from a dimension resource.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.common.collect.Lists;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DownloadImagesEntityRequester {

    private DownloadImagesEntityQueue queue;
    private DownloadImagesEntityWorker worker;
    private int imageSize;
    private Set<String> urls;

    public DownloadImagesEntityRequester(Context context, Set<String> imagesUrls) {
        urls = imagesUrls;
        queue = DownloadImagesEntityQueue.getInstance(context);
        worker = new DownloadImagesEntityWorker(context);
        // getDimension returns pixels as a float, and the cast truncates, so 47.9 becomes 47.
        imageSize = (int) context.getResources().getDimension(R.dimen.imageMaxSizeIconByScreenDensity);
    }

    public void doDownload() {
        List<String> urlList = new ArrayList<>(urls);
        // Each partition holds five URLs and the last may be shorter, so 12 URLs give batches of
        // 5, 5 and 2.
        List<List<String>> partitions = Lists.partition(urlList, 5);
        for (List<String> partition : partitions) {
            List<DownloadImagesEntityModel> downloadImagesEntityModels = new ArrayList<>();
            final List<ResponseResultModel> responses = new ArrayList<>();
            for (String url : partition) {
                RequestFuture<Bitmap> future = RequestFuture.newFuture();
                // The future acts as both the success and the error listener, so a failed request
                // completes it with an error instead of leaving it pending.
                ImageRequest request = new ImageRequest(url, future, imageSize, imageSize, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, future);
                request.setRetryPolicy(new DefaultRetryPolicy());
                queue.addRequestToQueue(request);
                responses.add(new ResponseResultModel(url, future));
            }
            // Waiting first means the timed get below returns at once for futures that have
            // completed.
            isAllFutureDone(responses);
            processResultDownload(responses, downloadImagesEntityModels);
            onSuccessIterate(downloadImagesEntityModels);
        }
    }

    /**
     * Polls every 100 ms, recursing until the done count reaches the batch size. Failed futures
     * also count as done, so only a request that never completes keeps this waiting.
     */
    private void isAllFutureDone(List<ResponseResultModel> responses) {
        if (!responses.isEmpty()) {
            int done = 0;
            for (ResponseResultModel response : responses) {
                if (response.getFuture().isDone()) {
                    done++;
                }
            }
            if (done < responses.size()) {
                UMovUtils.sleep(100l);
                isAllFutureDone(responses);
            }
        }
    }

    private void processResultDownload(List<ResponseResultModel> responses, List<DownloadImagesEntityModel> downloadImagesEntityModels) {
        try {
            for (ResponseResultModel response : responses) {
                // A failed or late future throws and ends this loop, so the bitmaps after it in
                // the batch are dropped, while those already collected are still saved.
                DownloadImagesEntityModel model = buildDownloadImagesEntityModel(response.getFuture().get(3, TimeUnit.SECONDS), response.getUrl());
                downloadImagesEntityModels.add(model);
            }
        } catch (InterruptedException e) {
            Log.e("uMov", "# Erro ao baixar imagem InterruptedException");
        } catch (ExecutionException e) {
            Log.e("uMov", "# Erro ao baixar imagem ExecutionException");
        } catch (TimeoutException e) {
            Log.e("uMov", "# Erro ao baixar imagem TimeoutException");
        }
    }

    private void onSuccessIterate(final List<DownloadImagesEntityModel> models) {
        // Saving runs off the calling thread, so compression and storage overlap with the next
        // batch's downloads.
        Thread downloadSaveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                worker.onDownloadSuccess(models);
            }
        });
        downloadSaveThread.start();
    }

    private DownloadImagesEntityModel buildDownloadImagesEntityModel(Bitmap response, String requestedUrl) {
        DownloadImagesEntityModel model = new DownloadImagesEntityModel();
        model.setUrlsForDownload(requestedUrl);
        model.setBitmapsForSave(response);
        return model;
    }
}
