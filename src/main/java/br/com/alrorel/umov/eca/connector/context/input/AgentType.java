package br.com.alrorel.umov.eca.connector.context.input;

/**
 * Type of an agent; read-only view for the serializer.
 */
public class AgentType {

	private Long id;
	private String description;
	private Boolean active;

	public Long getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public Boolean getActive() {
		return active;
	}

}
