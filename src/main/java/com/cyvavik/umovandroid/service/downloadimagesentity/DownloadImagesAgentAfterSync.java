/*
 * Gathers agent image URLs for the download that runs after a sync. Default agent images are
 * always requested, because isDownloadImagesDefault returns true. getUrlImagesDefault keeps each
 * non-empty agent image URL that is not yet stored as a multimedia link, and the set removes
 * repeats.
 */
package com.cyvavik.umovandroid.service.downloadimagesentity;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.AgentService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadImagesAgentAfterSync extends DownloadImagesEntityAfterSyncService {

    private AgentService agentService;

    public DownloadImagesAgentAfterSync(Context context) {
        super(context);
        agentService = new AgentService(context);
    }

    @Override
    public Set<String> getUrlImagesDefault() {
        List<Agent> agents = agentService.retrieveAll().getQueryResult();
        Set<String> urlImages = new HashSet<>();
        for (Agent agent : agents) {
            // Each check reloads every multimedia link, once per agent.
            if (!TextUtils.isEmpty(agent.getUrlImageAgent()) && !isDownloadedImage(agent.getUrlImageAgent())) {
                urlImages.add(agent.getUrlImageAgent());
            }
        }
        return urlImages;
    }

    @Override
    public boolean isDownloadImagesDefault() {
        return true;
    }

    @Override
    public Set<String> getUrlImagesCustom() {
        return null;
    }

    @Override
    public boolean isDownloadImagesCustom() {
        // The custom flag comes from system parameters, but getUrlImagesCustom returns null, so
        // the base class adds no custom URLs whatever this returns.
        return getSystemParameters().isDownloadAfterExtractionCustomImageAgent();
    }
}
