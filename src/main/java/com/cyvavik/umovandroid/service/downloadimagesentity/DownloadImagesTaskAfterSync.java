/*
 * Collects the icon URLs of stored tasks that are non-empty and not yet downloaded, for the
 * after-sync image download pass run by the base service. Separate system parameters control
 * whether default and custom task images are downloaded, while the custom URL set itself comes
 * back as null.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.TaskService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadImagesTaskAfterSync extends DownloadImagesEntityAfterSyncService {

    private TaskService taskService;

    public DownloadImagesTaskAfterSync(Context context) {
        super(context);
        taskService = new TaskService(context);
    }

    @Override
    public Set<String> getUrlImagesDefault() {
        List<Task> listUrlImagesDefaultTask = taskService.retrieveAll().getQueryResult();
        Set<String> listUrlImagesNotDownloaded = new HashSet<>();
        for (Task task : listUrlImagesDefaultTask) {
            // Null or "" URLs are skipped by TextUtils.isEmpty. The HashSet keeps one copy of each
            // URL, so tasks sharing an icon yield one entry.
            if (!TextUtils.isEmpty(task.getUrlIconDownload()) && !isDownloadedImage(task.getUrlIconDownload()))
                listUrlImagesNotDownloaded.add(task.getUrlIconDownload());
        }
        return listUrlImagesNotDownloaded;
    }

    @Override
    public Set<String> getUrlImagesCustom() {
        return null;
    }

    @Override
    public boolean isDownloadImagesCustom() {
        return getSystemParameters().isDownloadAfterExtractionCustomImageTask();
    }

    @Override
    public boolean isDownloadImagesDefault() {
        return getSystemParameters().isDownloadAfterExtractionDefaultImageTask();
    }
}
