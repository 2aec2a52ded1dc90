/*
 * Holds a single process-wide Volley request queue for image downloads. getInstance creates the
 * instance on the first call and keeps the context passed then; later calls return the same
 * instance whatever context they pass. The queue is built once in the constructor and reused for
 * every request added.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class DownloadImagesEntityQueue {

    private Context context;
    private RequestQueue requestQueue;
    private static DownloadImagesEntityQueue instance;

    DownloadImagesEntityQueue(Context context) {
        this.context = context;
        requestQueue = getRequestQueue();
    }

    public static DownloadImagesEntityQueue getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadImagesEntityQueue(context);
        }
        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public <T> void addRequestToQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

}
