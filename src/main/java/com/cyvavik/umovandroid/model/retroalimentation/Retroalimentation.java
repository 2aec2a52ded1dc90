package com.cyvavik.umovandroid.model.retroalimentation;

import java.util.List;

/**
 * A rule, read with Gson from the activity's retroalimentation JSON, that feeds the answers of an
 * activity back into an entity (agent, task, location, item or customEntityEntry) at an execution
 * moment.
 */
public class Retroalimentation {

	private String entity;
	private long entityId;
	private int executionMoment;
	private boolean executeOnMobile;
	private RetroalimentationOperation operation;
	private List<RetroalimentationFields> retroalimentationFields;

	public String getEntity() {
		return entity;
	}

	public long getEntityId() {
		return entityId;
	}

	public int getExecutionMoment() {
		return executionMoment;
	}

	public RetroalimentationOperation getOperation() {
		return operation;
	}

	public List<RetroalimentationFields> getRetroalimentationFields() {
		return retroalimentationFields;
	}

	public boolean mustExecuteOnMobile() {
		return executeOnMobile;
	}

	public boolean isEntityCustomEntityEntry() {
		return "customEntityEntry".equals(entity);
	}
}
