/*
 * Mutable holder for an activity's three values; each setter stores what it is given, null
 * included, and each getter returns it unchanged.
 */
package br.com.alrorel.umov.eca.connector.context.input;

/**
 * An activity as sent to connectors: identifiers and description only.
 */
public class Activity {

	private Long id;
	private String description;
	/**
	 * Text identifier kept beside the numeric id; nothing here keeps the two in step.
	 */
	private String alternativeIdentifier;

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

}
