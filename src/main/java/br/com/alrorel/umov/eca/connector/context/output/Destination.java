/*
 * Describes one output target as an entity name plus identifiers, and offers String constants
 * naming the entity kinds.
 */
package br.com.alrorel.umov.eca.connector.context.output;

public class Destination {
	/**
	 * The entity field is a plain String, so these constants are the expected values only by
	 * convention; setEntity stores any text without checking it.
	 */
	public final static String ENTITY_AGENT = "Agent";
	public final static String ENTITY_SERVICE_LOCAL = "ServiceLocal";
	public final static String ENTITY_ACTIVITY = "Activity";
	public final static String ENTITY_ITEM = "Item";
	public final static String ENTITY_SECTION_FIELD = "SectionField";
	
	/**
	 * All four fields start as null, and no field requires any other one to be set.
	 */
	private String entity;
	private String identifier;
	private String itemIdentifier;
	private String sectionIdentifier;
	
	public String getEntity() {
		return entity;
	}
	public void setEntity(String entity) {
		this.entity = entity;
	}
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	public String getItemIdentifier() {
		return itemIdentifier;
	}
	public void setItemIdentifier(String itemIdentifier) {
		this.itemIdentifier = itemIdentifier;
	}
	public String getSectionIdentifier() {
		return sectionIdentifier;
	}
	public void setSectionIdentifier(String sectionIdentifier) {
		this.sectionIdentifier = sectionIdentifier;
	}

}
