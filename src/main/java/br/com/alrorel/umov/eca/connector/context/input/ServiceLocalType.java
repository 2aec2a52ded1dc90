package br.com.alrorel.umov.eca.connector.context.input;

/**
 * Type of a service local; read-only view for the serializer.
 */
public class ServiceLocalType {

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
