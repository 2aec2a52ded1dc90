/*
 * Keeps the stored feature toggles in step with a sync block. Each record is a feature id followed
 * by a 1/0 delete flag. Deleted ids are handed to the base class, and other ids are created only
 * if they are not already known. onExtractBegin must run first, because it loads the known ids
 * that extractRecord reads and updates.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.FeatureToggleService;

import java.util.HashSet;

public class FeatureToggleExtractor extends EntityExtractor
{
    private FeatureToggleService featureToggleService;
    private HashSet<Long> featureIds;

    public FeatureToggleExtractor(Context context)
    {
        this.featureToggleService = new FeatureToggleService(context);
    }

    public FeatureToggleExtractor()
    {
        this.featureToggleService = new FeatureToggleService();
    }

    @Override
    public CrudService getService() {
        return this.featureToggleService;
    }

    @Override
    public void onExtractBegin()
    {
        // Loaded once per block, so each record is checked against memory instead of querying the
        // service again.
        this.featureIds = this.featureToggleService.retrieveAllFeatureIds();
    }

    @Override
    public void extractRecord(RecordData recordData)
    {
        FeatureToggle featureToggle = new FeatureToggle();
        featureToggle.setFeatureId(recordData.getNextLong());
        // The flag is read only after the id, matching the field order in the record.
        boolean mustBeDeleted = recordData.getNextBooleanAs1Or0();

        if (mustBeDeleted)
        {
            super.addIdToBeDeleted(featureToggle.getFeatureId());
            return;
        }
        createIfNotExists(featureToggle);
    }

    private void createIfNotExists(FeatureToggle featureToggle)
    {
        // Adding the id to the set before creating it means a duplicate id later in the same block
        // creates nothing more.
        if (!this.featureIds.contains(featureToggle.getFeatureId()))
        {
            this.featureIds.add(featureToggle.getFeatureId());
            this.featureToggleService.create(featureToggle);
        }
    }
}
