/*
 * Chooses whether a download is decoded directly or saved to disk first, each mode carrying an
 * integer code.
 */
package com.cyvavik.umovandroid.imageloader;

public enum ImageDownloadMode {

	DOWNLOAD_ONLY(0),
	SAVE_WHILE_DOWNLOADING(1);
	
	private int identifier;
	
	private ImageDownloadMode(int identifier) {
		this.identifier = identifier;
	}
	
	public static ImageDownloadMode getByIdentifier(int identifier) {
		// An unmatched code, such as 5, falls back to SAVE_WHILE_DOWNLOADING.
		ImageDownloadMode result = SAVE_WHILE_DOWNLOADING;
		for (ImageDownloadMode mode : values()) {
			if (mode.identifier == identifier) {
				result = mode;
				break;
			}
		}
		return result;
	}
}
