/*
 * Plain record linking a mix id to an item id. It has its own id and an ordination value, all
 * settable independently.
 */
package com.cyvavik.umovandroid.model;

/**
 * Entidade que simula o relacionamento entre tarefas do tipo mix
 */
public class ItemMix {
	
	private long mixId;
	private long itemId;
	/**
	 * Zero until setOrdination is called, so entries never given an order all share the value 0.
	 */
	private int ordination = 0;
	private long id;

	public long getMixId() {
		return mixId;
	}

	public void setMixId(long mixId) {
		this.mixId = mixId;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public int getOrdination() {
		return ordination;
	}

	public void setOrdination(int ordination) {
		this.ordination = ordination;
	}	
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
