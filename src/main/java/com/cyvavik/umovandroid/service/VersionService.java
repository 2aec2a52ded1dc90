/*
 * Keeps a single stored version string and compares it with the version hard-coded in
 * getCurrentVersion. The numeric checks turn a version into an int by removing its dots.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.dao.VersionDAO;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.List;

public class VersionService extends CrudService<String> {

    public VersionService(Context context) {
        super(new VersionDAO(context));
    }

    public DataResult<String> saveCurrentVersion() {
        return saveVersion(getCurrentVersion());
    }

    /**
     * Deletes every stored version before inserting the new one, so at most one stays for
     * getStoredVersion to read; the returned DataResult combines both results.
     */
    public DataResult<String> saveVersion(String version) {
        DataResult<String> removeResult = deleteAll();
        DataResult<String> insertResult = create(version);
        DataResult<String> compositeResult = new DataResult<String>(removeResult, insertResult);
        return compositeResult;
    }

    public String getStoredVersion() {
        DataResult<String> result = retrieveAll();
        List<String> versions = result.getQueryResult();
        // An empty string when nothing is stored, which wasVersionChanged then reports as changed.
        String version = versions.size() > 0 ? versions.get(0) : "";
        return version;
    }

    public int getCurrentDBVersion() {
        String version = getCurrentVersion();
        // "07.02" becomes "0702", which parses to 702.
        String intVersion = version.replace(".", "");
        return Integer.parseInt(intVersion);
    }

    public boolean wasVersionChanged() {
        String registeredVersion = getStoredVersion();
        String version = getCurrentVersion();
        return !registeredVersion.equals(version);
    }

    public boolean storedVersionLessThan(int intVersion) {
        String registeredVersion = getStoredVersion();
        // With no stored version this reports false instead of parsing. Otherwise a stored "07.01"
        // becomes 701, which is less than 702.
        if(TextUtils.isEmpty(registeredVersion)) {
            return false;
        }
        String registeredVersionInt = registeredVersion.replace(".", "");
        int installedVersion = Integer.parseInt(registeredVersionInt);
        return installedVersion < intVersion;

    }

    public String getCurrentVersion() {
        return "07.02";
    }
}
