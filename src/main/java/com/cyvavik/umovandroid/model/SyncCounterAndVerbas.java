/*
 * Pairs two long values, a sync counter and verbas, both defaulting to 0.
 */
package com.cyvavik.umovandroid.model;

public class SyncCounterAndVerbas {

	private long syncCounter;
	private long verbas;

	public long getSyncCounter() {
		return syncCounter;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}

	public long getVerbas() {
		return verbas;
	}

	public void setVerbas(long verbas) {
		this.verbas = verbas;
	}

}
