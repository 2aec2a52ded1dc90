/*
 * Maps activity-type structural function codes to constants, with the empty code meaning none.
 */
package com.cyvavik.umovandroid.type;

public enum ActivityTypeStructuralFunctionsType {
	WITHOUT_STRUCTURAL_FUNCTION(""), MENU_LATERAL_STRUCTURAL_FUNCTION("menu_lateral");

	private String identifier;

	private ActivityTypeStructuralFunctionsType(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return this.identifier;
	}

	/**
	 * Matching is exact and case-sensitive, so an unknown code such as menu, or a null id, falls
	 * back to WITHOUT_STRUCTURAL_FUNCTION.
	 */
	public static ActivityTypeStructuralFunctionsType parseByIdentifier(final String id) {
		for (ActivityTypeStructuralFunctionsType value : values()) {
			if (value.getIdentifier().equals(id)) {
				return value;
			}
		}

		return WITHOUT_STRUCTURAL_FUNCTION;
	}
}
