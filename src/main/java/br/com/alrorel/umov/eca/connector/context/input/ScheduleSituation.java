package br.com.alrorel.umov.eca.connector.context.input;

/**
 * Situation of a schedule; read-only view for the serializer.
 */
public class ScheduleSituation {

	private Long id;
	private String description;

	public Long getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

}
