/*
 * Section structural function codes, with the empty code meaning none; unlike the field and
 * activity-type enums, this one has no lookup from a code back to its constant.
 */
package com.cyvavik.umovandroid.type;

public enum SectionStructuralFunctionsType {
	WITHOUT_STRUCTURAL_FUNCTION(""), SEARCH_ITEMS_STRUCTURAL_FUNCTION("search_items"),
	PAYMENT_STRUCTURAL_FUNCTION("payment"), CREATE_TASK_FOR_SCHEDULING("nova_agenda");

	private String identifier;

	private SectionStructuralFunctionsType(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return this.identifier;
	}
}
