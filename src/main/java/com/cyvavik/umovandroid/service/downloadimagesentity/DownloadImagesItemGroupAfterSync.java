/*
 * Gathers item group icon URLs for the download that runs after a sync. Each stored group's
 * non-empty icon URL is kept unless a multimedia link already has it, and the set removes repeats.
 * Only default images are offered, enabled by a system parameter; custom images are switched off
 * and their set is null.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.service.ItemGroupService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadImagesItemGroupAfterSync extends DownloadImagesEntityAfterSyncService {

    private ItemGroupService itemGroupService;

    public DownloadImagesItemGroupAfterSync(Context context) {
        super(context);
        itemGroupService = new ItemGroupService(context);
    }

    @Override
    public Set<String> getUrlImagesDefault() {
        List<ItemGroup> itemGroups = itemGroupService.retrieveAll().getQueryResult();
        Set<String> urlImages = new HashSet<>();
        for (ItemGroup itemGroup : itemGroups) {
            // isDownloadedImage reloads every multimedia link once per group.
            if (!TextUtils.isEmpty(itemGroup.getUrlIconDownload()) && !isDownloadedImage(itemGroup.getUrlIconDownload())) {
                urlImages.add(itemGroup.getUrlIconDownload());
            }
        }
        return urlImages;
    }

    @Override
    public boolean isDownloadImagesDefault() {
        return getSystemParameters().isDownloadAfterExtractionDefaultImageItemGroup();
    }

    @Override
    public Set<String> getUrlImagesCustom() {
        return null;
    }

    @Override
    public boolean isDownloadImagesCustom() {
        // Because this is false, the base class ignores the custom set.
        return false;
    }
}
