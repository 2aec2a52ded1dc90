/*
 * Gathers master group icon URLs for the download that runs after a sync. getUrlImagesDefault
 * keeps each stored master group's non-empty icon URL that is not yet stored as a multimedia link,
 * and the set merges groups that share an icon. Only default images are offered, and a system
 * parameter enables them; the custom flag is always false and its set is null.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.service.MasterGroupService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadImagesMasterGroupAfterSync extends DownloadImagesEntityAfterSyncService {

    private MasterGroupService masterGroupService;

    public DownloadImagesMasterGroupAfterSync(Context context) {
        super(context);
        masterGroupService = new MasterGroupService(context);
    }

    @Override
    public Set<String> getUrlImagesDefault() {
        List<MasterGroup> masterGroups = masterGroupService.retrieveAll().getQueryResult();
        Set<String> urlImages = new HashSet<>();
        for (MasterGroup masterGroup : masterGroups) {
            // isDownloadedImage reloads all multimedia links once per master group.
            if (!TextUtils.isEmpty(masterGroup.getUrlIconDownload()) && !isDownloadedImage(masterGroup.getUrlIconDownload())) {
                urlImages.add(masterGroup.getUrlIconDownload());
            }
        }
        return urlImages;
    }

    @Override
    public boolean isDownloadImagesDefault() {
        return getSystemParameters().isDownloadAfterExtractionDefaultImageMasterGroup();
    }

    @Override
    public Set<String> getUrlImagesCustom() {
        return null;
    }

    @Override
    public boolean isDownloadImagesCustom() {
        // Because this is false, the base class never adds a custom set for master groups.
        return false;
    }
}
