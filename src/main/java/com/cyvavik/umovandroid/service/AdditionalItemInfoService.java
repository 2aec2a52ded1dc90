/*
 * Thin service over AdditionalItemInfoDAO that keeps a typed reference to the DAO handed to
 * CrudService and forwards id and location-section lookups to it.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.AdditionalItemInfoDAO;
import com.cyvavik.umovandroid.model.AdditionalItemInfo;

import java.util.HashSet;

public class AdditionalItemInfoService extends CrudService<AdditionalItemInfo> {

    private AdditionalItemInfoDAO additionalItemInfoDAO;

    public AdditionalItemInfoService(Context context) {
        super(new AdditionalItemInfoDAO(context));
        additionalItemInfoDAO = (AdditionalItemInfoDAO) this.getDAO();
    }

    /**
     * Reads the id column of every record into a HashSet, so a repeated id appears once and order
     * is lost.
     */
    public HashSet<Long> retrieveAllIds() {
        return additionalItemInfoDAO.retrieveAllIds("id");
    }

    public boolean hasAdditionalItemInfoByLocationAndSection(long locationId, long sectionId){
        return additionalItemInfoDAO.hasAdditionalItemInfoByLocationAndSection(locationId, sectionId);
    }

}
