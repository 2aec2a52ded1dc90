package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;

/**
 * Runs the image download after sync for every entity that has images: agent, tasks, locations,
 * activity tasks, sections, master groups, item groups and items.
 */
public class DownloadImagesEntityExecutor {

    private Context context;

    public DownloadImagesEntityExecutor(Context context) {
        this.context = context;
    }

    public void processDownload() {
        DownloadImagesEntityAfterSyncService[] downloads = new DownloadImagesEntityAfterSyncService[]{
                new DownloadImagesAgentAfterSync(context),
                new DownloadImagesTaskAfterSync(context),
                new DownloadImagesLocationAfterSync(context),
                new DownloadImagesActivityTaskAfterSync(context),
                new DownloadImagesSectionAfterSync(context),
                new DownloadImagesMasterGroupAfterSync(context),
                new DownloadImagesItemGroupAfterSync(context),
                new DownloadImagesItemAfterSync(context)
        };

        for (DownloadImagesEntityAfterSyncService download : downloads) {
            download.doDownload();
        }
    }
}
