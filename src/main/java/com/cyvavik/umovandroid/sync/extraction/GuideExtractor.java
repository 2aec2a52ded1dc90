/*
 * Collects synced guides into a static in-memory list: onExtractBegin starts a new list,
 * extractRecord appends, and getGuides reads it until clearGuides drops it.
 */
package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.model.Guide;

import java.util.ArrayList;
import java.util.List;

public class GuideExtractor extends EntityExtractor {
	
	/**
	 * Static, so shared by every instance and kept between syncs until clearGuides or the next
	 * onExtractBegin.
	 */
	private static List<Guide> guides;
	
	public static List<Guide> getGuides(){
		// With no list, a new empty one is returned but not stored, so anything added to it is
		// lost.
		return (guides != null ? guides : new ArrayList<Guide>());
	}
	
	public static void clearGuides() {
		guides = null;
	}

	@Override
	public void onExtractBegin() {
		guides = new ArrayList<Guide>();
	}

	@Override
	public void extractRecord(RecordData data) {
		Guide guide = new Guide();
		guide.setId(data.getNextLong());
		guide.setDescription(data.getNextString());
		// Throws NullPointerException if onExtractBegin has not run since the last clearGuides.
		guides.add(guide);
	}

}
