package br.com.alrorel.umov.eca.connector.context.input;

/**
 * Classification of a service local; read-only view for the serializer.
 */
public class ServiceLocalClassification {

	private Long id;
	private String description;
	private String alternativeIdentifier;

	public Long getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getAlternativeIdentifier() {
		return alternativeIdentifier;
	}

}
