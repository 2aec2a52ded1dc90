/*
 * Collects activity task icon URLs for the download that runs after a sync, and offers only
 * default images. getUrlImagesDefault scans every stored activity task and keeps each non-empty
 * icon URL that has no multimedia link yet; the HashSet merges tasks that share an icon. Whether
 * these images are fetched depends on the system parameter read in isDownloadImagesDefault.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.service.ActivityTaskService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadImagesActivityTaskAfterSync extends DownloadImagesEntityAfterSyncService {

    private ActivityTaskService activityTaskService;

    public DownloadImagesActivityTaskAfterSync(Context context) {
        super(context);
        activityTaskService = new ActivityTaskService(context);
    }

    @Override
    public Set<String> getUrlImagesDefault() {
        List<ActivityTask> activityTasks = activityTaskService.retrieveAll().getQueryResult();
        Set<String> urlImages = new HashSet<>();
        for (ActivityTask activityTask : activityTasks) {
            // isDownloadedImage reloads all multimedia links for each task, so the cost grows with
            // the number of tasks times the number of links.
            if (!TextUtils.isEmpty(activityTask.getUrlIconDownload()) && !isDownloadedImage(activityTask.getUrlIconDownload())) {
                urlImages.add(activityTask.getUrlIconDownload());
            }
        }
        return urlImages;
    }

    @Override
    public Set<String> getUrlImagesCustom() {
        // There are no custom images here, and the base class skips a null set.
        return null;
    }

    @Override
    public boolean isDownloadImagesDefault() {
        return getSystemParameters().isDownloadAfterExtractionDefaultImageActivityTask();
    }

    @Override
    public boolean isDownloadImagesCustom() {
        return false;
    }
}
