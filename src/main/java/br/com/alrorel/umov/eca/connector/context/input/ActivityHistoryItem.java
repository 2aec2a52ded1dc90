package br.com.alrorel.umov.eca.connector.context.input;

/**
 * One answered field of an activity history: where it was answered (section, item, field),
 * the stored value and the value shown to the user.
 */
public class ActivityHistoryItem {

	private Long id;
	private Section section;
	private Item item;
	private SectionField sectionField;
	private String value;
	private String valueForExibition;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Section getSection() {
		return section;
	}

	public void setSection(Section section) {
		this.section = section;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public SectionField getSectionField() {
		return sectionField;
	}

	public void setSectionField(SectionField sectionField) {
		this.sectionField = sectionField;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValueForExibition() {
		return valueForExibition;
	}

	public void setValueForExibition(String valueForExibition) {
		this.valueForExibition = valueForExibition;
	}

}
