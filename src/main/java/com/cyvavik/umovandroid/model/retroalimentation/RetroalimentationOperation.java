package com.cyvavik.umovandroid.model.retroalimentation;

import java.util.List;

/**
 * What a retroalimentation does with the entity: type is "insert", "update" or
 * "insertOrUpdate". Records to update are found by alternative identifier (read from the section
 * field alternativeIdentifierFromSectionFieldId) or by criterias.
 */
public class RetroalimentationOperation {

	private String type;
	private long alternativeIdentifierFromSectionFieldId;
	private List<RetroalimentationCriteria> criterias;

	public String getType() {
		return type;
	}

	public long getAlternativeIdentifierFromSectionFieldId() {
		return alternativeIdentifierFromSectionFieldId;
	}

	public List<RetroalimentationCriteria> getCriterias() {
		return criterias;
	}

	public boolean isInsertOperation() {
		return "insert".equals(type);
	}

	public boolean isUpdateOperation() {
		return "update".equals(type);
	}

	public boolean isInsertOrUpdateOperation() {
		return "insertOrUpdate".equals(type);
	}
}
