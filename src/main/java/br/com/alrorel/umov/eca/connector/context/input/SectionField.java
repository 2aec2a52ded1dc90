/*
 * Mutable holder for one section field. id, description, alternativeIdentifier and type are
 * references that may be null, while visible and showAtCheckData are primitive booleans that start
 * false and can never be null.
 */
package br.com.alrorel.umov.eca.connector.context.input;

/**
 * A section field as sent to connectors. type is the field type code, e.g. "D" date, "T" time.
 */
public class SectionField {

	private Long id;
	private String description;
	private String alternativeIdentifier;
	/**
	 * type is free text; this class does not check it against any set of codes.
	 */
	private String type;
	/**
	 * Being primitives, these flags give no way to tell "not set" apart from false.
	 */
	private boolean visible;
	private boolean showAtCheckData;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAlternativeIdentifier() {
		return alternativeIdentifier;
	}

	public void setAlternativeIdentifier(String alternativeIdentifier) {
		this.alternativeIdentifier = alternativeIdentifier;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getShowAtCheckData() {
		return showAtCheckData;
	}

	public void setShowAtCheckData(boolean showAtCheckData) {
		this.showAtCheckData = showAtCheckData;
	}

}
