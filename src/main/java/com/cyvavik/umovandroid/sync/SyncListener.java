package com.cyvavik.umovandroid.sync;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.SyncResult;

/**
 * Told when a sync starts and ends. SyncController also asks it for the online query text to send
 * (stat 10) and for the behavior whose activity is finished after the sync ends.
 */
public interface SyncListener {

    void onSyncBegin();

    void onSyncEnd(boolean isSuccess, SyncResult result, boolean isConnected);

    ActionBehavior getActionBehavior();

    String getDataOnlineQuery();
}
