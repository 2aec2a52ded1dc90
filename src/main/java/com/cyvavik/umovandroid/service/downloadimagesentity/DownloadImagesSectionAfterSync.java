/*
 * Collects the icon URLs of stored sections that are non-empty and not yet downloaded, for the
 * after-sync image download pass run by the base service. A system parameter controls whether
 * default section images are downloaded. Custom images are switched off: the custom URL set is
 * null and its flag is false.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.SectionService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadImagesSectionAfterSync extends DownloadImagesEntityAfterSyncService {

    private SectionService sectionService;

    public DownloadImagesSectionAfterSync(Context context) {
        super(context);
        sectionService = new SectionService(context);
    }

    @Override
    public Set<String> getUrlImagesDefault() {
        List<Section> listUrlImagesDefaultSection = sectionService.retrieveAll().getQueryResult();
        Set<String> listUrlImagesNotDownloaded = new HashSet<>();
        for (Section section : listUrlImagesDefaultSection) {
            // TextUtils.isEmpty treats both null and "" as empty, so such sections are skipped.
            // The HashSet collapses repeats, so three sections sharing one icon URL give a single
            // entry.
            if (!TextUtils.isEmpty(section.getUrlIconDownload()) && !isDownloadedImage(section.getUrlIconDownload()))
                listUrlImagesNotDownloaded.add(section.getUrlIconDownload());
        }
        return listUrlImagesNotDownloaded;
    }

    @Override
    public boolean isDownloadImagesDefault() {
        return getSystemParameters().isDownloadAfterExtractionDefaultImageSection();
    }

    @Override
    public Set<String> getUrlImagesCustom() {
        return null;
    }

    @Override
    public boolean isDownloadImagesCustom() {
        return false;
    }
}
