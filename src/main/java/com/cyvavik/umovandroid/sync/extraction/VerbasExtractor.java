package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.service.SyncCounterAndVerbasService;

/**
 * Entity 2: |verbas. The value is kept by SyncCounterAndVerbasService and sent back in the header
 * of the next sync.
 */
public class VerbasExtractor extends EntityExtractor {

	private SyncCounterAndVerbasService syncCounterAndVerbasService;

	public VerbasExtractor(Context context) {
		super();

		this.syncCounterAndVerbasService = SyncCounterAndVerbasService.getInstance(context);
	}

	@Override
	public void extractRecord(RecordData recordData) {
		syncCounterAndVerbasService.setVerbas(recordData.getNextLong());
	}

}
