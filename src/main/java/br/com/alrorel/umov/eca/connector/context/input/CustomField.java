/*
 * Read-only view of a custom field definition: every field has a getter and none a setter, so its
 * values cannot change through this class.
 */
package br.com.alrorel.umov.eca.connector.context.input;

import java.util.List;

/**
 * Custom field definition with its values, written under customFields by the serializers.
 */
public class CustomField {

	private Long id;
	/**
	 * fieldType is a one-character code whose values are not listed here.
	 */
	private Character fieldType;
	private String alternativeIdentifier;
	private String description;
	private Integer size;
	private Boolean active;
	private Boolean viewQueryOnMobile;
	/**
	 * getCustomFieldValues returns this list itself, which may be null.
	 */
	private List<CustomFieldValue> customFieldValues;

	public Long getId() {
		return id;
	}

	public Character getFieldType() {
		return fieldType;
	}

	public String getAlternativeIdentifier() {
		return alternativeIdentifier;
	}

	public String getDescription() {
		return description;
	}

	public Integer getSize() {
		return size;
	}

	public Boolean getActive() {
		return active;
	}

	public Boolean getViewQueryOnMobile() {
		return viewQueryOnMobile;
	}

	public List<CustomFieldValue> getCustomFieldValues() {
		return customFieldValues;
	}

}
