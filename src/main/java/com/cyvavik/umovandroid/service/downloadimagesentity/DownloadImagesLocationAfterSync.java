/*
 * Gathers location icon URLs for the download that runs after a sync. getUrlImagesDefault keeps
 * each stored location's non-empty icon URL that has no multimedia link yet, and the set removes
 * repeats. Default images follow their system parameter. The custom parameter is also read, but
 * the custom set is null.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.service.LocationService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadImagesLocationAfterSync extends DownloadImagesEntityAfterSyncService {

    private LocationService locationService;

    public DownloadImagesLocationAfterSync(Context context) {
        super(context);
        locationService = new LocationService(context);
    }

    @Override
    public Set<String> getUrlImagesDefault() {
        List<Location> locations = locationService.retrieveAll().getQueryResult();
        Set<String> urlImages = new HashSet<>();
        for (Location location : locations) {
            // isDownloadedImage reloads every multimedia link once per location.
            if (!TextUtils.isEmpty(location.getUrlIconDownload()) && !isDownloadedImage(location.getUrlIconDownload())) {
                urlImages.add(location.getUrlIconDownload());
            }
        }
        return urlImages;
    }

    @Override
    public boolean isDownloadImagesCustom() {
        // With a null custom set, getAllUrlsForDownload adds nothing whatever this flag says.
        return getSystemParameters().isDownloadAfterExtractionCustomImageLocation();
    }

    @Override
    public boolean isDownloadImagesDefault() {
        return getSystemParameters().isDownloadAfterExtractionDefaultImageLocation();
    }

    @Override
    public Set<String> getUrlImagesCustom() {
        return null;
    }
}
