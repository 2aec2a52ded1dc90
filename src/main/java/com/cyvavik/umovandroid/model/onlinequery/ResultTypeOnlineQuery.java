/*
 * Holds whichever part of an online query result applies, chosen by typeOnlineQuery, plus an
 * optional extraction error; nothing in this class ties the type to which field is filled. Being
 * Serializable, it can travel through Java serialization with its exception, since Throwable is
 * serializable.
 */
package com.cyvavik.umovandroid.model.onlinequery;

import com.cyvavik.umovandroid.sync.extraction.EntityExtractorException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of an online query: type 0 is a list (items), type 1 a form (formOnlineQuery). An
 * extraction failure is kept instead of the data.
 */
public class ResultTypeOnlineQuery implements Serializable {

	private static final long serialVersionUID = 1L;

	private int typeOnlineQuery;
	/**
	 * Starts as an empty list, so getItems is non-null until setItems is given null.
	 */
	private List<ListItemOnlineQuery> items = new ArrayList<ListItemOnlineQuery>();
	private FormOnlineQuery formOnlineQuery;
	private EntityExtractorException entityExtractorException;

	public int getTypeOnlineQuery() {
		return typeOnlineQuery;
	}

	public void setTypeOnlineQuery(int typeOnlineQuery) {
		this.typeOnlineQuery = typeOnlineQuery;
	}

	public List<ListItemOnlineQuery> getItems() {
		return items;
	}

	public void setItems(List<ListItemOnlineQuery> items) {
		this.items = items;
	}

	public FormOnlineQuery getFormOnlineQuery() {
		return formOnlineQuery;
	}

	public void setFormOnlineQuery(FormOnlineQuery formOnlineQuery) {
		this.formOnlineQuery = formOnlineQuery;
	}

	public EntityExtractorException getEntityExtractorException() {
		return entityExtractorException;
	}

	public void setEntityExtractorException(EntityExtractorException entityExtractorException) {
		this.entityExtractorException = entityExtractorException;
	}

	/**
	 * True as soon as any exception was set, whatever the type or the data also held.
	 */
	public boolean hasEntityExtractorException() {
		return entityExtractorException != null;
	}
}
