package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.SyncPackageDAO;
import com.cyvavik.umovandroid.model.SyncPackage;

/**
 * Packages of a sync reply already received, so an interrupted sync can resume.
 */
public class SyncPackageService extends CrudService<SyncPackage> {

    public SyncPackageService(Context context) {
        super(new SyncPackageDAO(context));
    }
}
