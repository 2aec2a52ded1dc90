package com.cyvavik.umovandroid.sync.extraction;

/**
 * Told before each stored sync package is extracted; packageNumber starts at 1.
 */
public interface ExtractionListener {

    void onBeginExtractPackage(int packageNumber);
}
