/*
 * Base for the per-entity image downloads run after a sync. Subclasses report default and custom
 * URL sets and whether each kind is enabled. getAllUrlsForDownload unions the enabled sets that
 * are non-null and non-empty, and doDownload passes a non-empty union to
 * DownloadImagesEntityRequester. System parameters are loaded once in the constructor and shared
 * with subclasses through getSystemParameters. isDownloadedImage lets subclasses drop URLs that
 * already have a stored multimedia link.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;

import com.cyvavik.umovandroid.model.MultimediaLinks;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class DownloadImagesEntityAfterSyncService {

    private Context context;
    /**
     * This is a snapshot taken at construction, so parameter changes made later are not seen by
     * this instance.
     */
    private SystemParameters systemParameters;
    private MultimediaLinksService multimediaLinksService;

    public DownloadImagesEntityAfterSyncService(Context context) {
        this.context = context;
        systemParameters = new SystemParametersService(context).getSystemParameters();
        multimediaLinksService = new MultimediaLinksService(context);
    }

    public void doDownload() {
        Set<String> urls = getAllUrlsForDownload();
        // An empty union creates no requester, so neither the queue nor the worker is touched.
        if (!urls.isEmpty()) {
            new DownloadImagesEntityRequester(context, urls).doDownload();
        }
    }

    public Set<String> getAllUrlsForDownload() {
        Set<String> urls = new HashSet<>();

        // Both sets are built before the flags are checked, so entity scans run even for a
        // disabled kind.
        Set<String> urlImagesDefault = getUrlImagesDefault();
        Set<String> urlImagesCustom = getUrlImagesCustom();

        boolean isDownloadImagesDefault = isDownloadImagesDefault();
        boolean isDownloadImagesCustom = isDownloadImagesCustom();

        if (isDownloadImagesDefault && urlImagesDefault != null && !urlImagesDefault.isEmpty()) {
            // The getter is called again here, so the set added comes from a second, fresh scan
            // rather than the one just checked.
            urls.addAll(getUrlImagesDefault());
        }

        if (isDownloadImagesCustom && urlImagesCustom != null && !urlImagesCustom.isEmpty()) {
            urls.addAll(getUrlImagesCustom());
        }

        return urls;
    }

    /**
     * Each call matches the exact string against every stored link's URL. A null or empty link
     * list counts as not downloaded.
     */
    public boolean isDownloadedImage(String urlImage) {
        List<MultimediaLinks> multimediaLinkses = multimediaLinksService.retrieveAll().getQueryResult();
        if (multimediaLinkses != null && !multimediaLinkses.isEmpty()) {
            for (MultimediaLinks multimediaLinks : multimediaLinkses) {
                if (multimediaLinks.getUrl().equals(urlImage)) {
                    return true;
                }
            }
        }
        return false;
    }

    public abstract Set<String> getUrlImagesDefault();

    public abstract boolean isDownloadImagesDefault();

    public abstract Set<String> getUrlImagesCustom();

    public abstract boolean isDownloadImagesCustom();

    public SystemParameters getSystemParameters() {
        return systemParameters;
    }
}
