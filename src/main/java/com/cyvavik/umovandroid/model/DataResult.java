/*
 * Wraps a query outcome: a success flag, a message and a list of Model results. Two results can be
 * merged into one. The getters guard against null, so callers always get a string and a list.
 */
package com.cyvavik.umovandroid.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataResult<Model> implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean ok = true;
	private String message = "";
	private List<Model> queryResult;

	/**
	 * The merged result is ok only if both inputs are. The messages are joined with a newline only
	 * when both are non-empty, so "a" and "" gives "a". Items are copied into a new list, with
	 * result1's items first.
	 */
	public DataResult(final DataResult<Model> result1, final DataResult<Model> result2) {

		ok = result1.isOk() && result2.isOk();

		final StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append(result1.getMessage());
		if ((result1.getMessage().length() > 0) && (result2.getMessage().length() > 0)) {
			messageBuilder.append('\n');
		}
		messageBuilder.append(result2.getMessage());

		message = messageBuilder.toString();

		queryResult = new ArrayList<>();
		queryResult.addAll(result1.getQueryResult());
		queryResult.addAll(result2.getQueryResult());
	}

	/**
	 * Stores the list as given. A null list is allowed and is replaced by getQueryResult on first
	 * read.
	 */
	public DataResult(boolean ok, String message, List<Model> queryResult) {
		this.ok = ok;
		this.message = message;
		this.queryResult = queryResult;
	}

	public DataResult(List<Model> queryResult) {
		this(true, "", queryResult);
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public boolean isOkAndNotEmpty() {
		// Goes through getQueryResult, so a null list counts as empty.
		return this.ok && !(this.getQueryResult().isEmpty());
	}

	public boolean isOkAndEmpty() {
		return this.ok && (this.getQueryResult().isEmpty());
	}

	public String getMessage() {
		// A null message stored by setMessage reads back as "".
		return message != null ? message : "";
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<Model> getQueryResult() {
		if (queryResult == null) {
			queryResult = new ArrayList<>();
		}
		return queryResult;
	}

	public Model getFirstElementFromQueryResult() {
		// Reads the field directly, so a null or empty list returns null without creating a list.
		if ((queryResult != null) && !queryResult.isEmpty()) {
			return queryResult.get(0);
		}
		return null;
	}

}
