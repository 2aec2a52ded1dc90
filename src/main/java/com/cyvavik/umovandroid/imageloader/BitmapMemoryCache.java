/*
 * Keeps decoded bitmaps in memory under a key built from the identifier and the requested size.
 * Once the entry count passes a limit, it evicts the entry touched least recently. Each lookup or
 * insert stamps the entry with a rising counter, and eviction scans for the lowest stamp. Both
 * public methods lock on the class object, so every instance shares one lock.
 */
package com.cyvavik.umovandroid.imageloader;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapMemoryCache {

	private HashMap<String, CacheEntry> entries;
	private int indexCounter;
	private int maxSize;

	public BitmapMemoryCache(int maxSize) {
		this.maxSize = maxSize;
		entries = new HashMap<String, BitmapMemoryCache.CacheEntry>();
	}

	public Bitmap getObject(String identifier, int width, int height) {
		synchronized (getClass()) {
			Bitmap bitmap = null;
			String key = generateKey(identifier, width, height);
			if (entries.containsKey(key)) {
				CacheEntry entry = entries.get(key);
				updateIndex(entry);
				bitmap = entry.bitmap;
			}
			return bitmap;
		}
	}

	public void addObject(Bitmap bitmap, String identifier, int width,
			int height) {
		synchronized (getClass()) {
			CacheEntry entry = new CacheEntry();
			entry.bitmap = bitmap;
			entry.key = generateKey(identifier, width, height);
			updateIndex(entry);
			entries.put(entry.key, entry);
			// Eviction runs after the put, so with maxSize 30 the map briefly holds 31 entries.
			// Re-adding an existing key replaces its entry without growing the size.
			if (entries.size() > maxSize)
				removeOldest();
		}
	}

	private String generateKey(String identifier, int width, int height) {
		// For example, identifier "abc" at 100x80 gives "abc_100_80", so the same image at another
		// size is a separate entry.
		return identifier + "_" + width + "_" + height;
	}

	// Evicts the least recently used entry (lowest index)
	private void removeOldest() {
		CacheEntry oldestEntry = null;
		for (CacheEntry entry : entries.values())
			if (oldestEntry == null || entry.index < oldestEntry.index)
				oldestEntry = entry;
		if (oldestEntry != null)
			entries.remove(oldestEntry.key);
	}

	private void updateIndex(CacheEntry entry) {
		entry.index = getNextIndex();
	}

	private int getNextIndex() {
		return ++indexCounter;
	}

	private static class CacheEntry {
		String key;
		Bitmap bitmap;
		int index;
	}
}
