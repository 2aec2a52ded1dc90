/*
 * Gathers item icon URLs for the download that runs after a sync. getUrlImagesDefault keeps each
 * stored item's non-empty icon URL that has no multimedia link yet, and the set merges repeats.
 * Default and custom downloads are each switched on or off by their own system parameter.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.service.ItemService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadImagesItemAfterSync extends DownloadImagesEntityAfterSyncService {

    private ItemService itemService;

    public DownloadImagesItemAfterSync(Context context) {
        super(context);
        itemService = new ItemService(context);

    }

    @Override
    public Set<String> getUrlImagesDefault() {
        List<Item> items = itemService.retrieveAll().getQueryResult();
        Set<String> urlImages = new HashSet<>();
        for (Item item : items) {
            // isDownloadedImage reloads every multimedia link once per item.
            if (!TextUtils.isEmpty(item.getUrlIconDownload()) && !isDownloadedImage(item.getUrlIconDownload())) {
                urlImages.add(item.getUrlIconDownload());
            }
        }
        return urlImages;
    }

    @Override
    public Set<String> getUrlImagesCustom() {
        return null;
    }

    @Override
    public boolean isDownloadImagesDefault() {
        return getSystemParameters().isDownloadAfterExtractionDefaultImageItem();
    }

    @Override
    public boolean isDownloadImagesCustom() {
        // getUrlImagesCustom returns null, so the base class adds no custom images even when this
        // parameter is on.
        return getSystemParameters().isDownloadAfterExtractionCustomImageItem();
    }
}
