package com.cyvavik.umovandroid.sync;

/**
 * Lets the tasks screen show how many medias are still waiting to be sent, and hide that status
 * once the queue is empty.
 */
public interface MediaCallbackToShowStatusOnTasksScreen {

    void showMediaStatus(int remainingMedias);

    void dismissMediaStatus();
}
