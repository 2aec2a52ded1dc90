/*
 * Builds an ECA input Section the same way: a new instance gets id, description and alternative
 * identifier, taken in that argument order.
 */
package com.cyvavik.umovandroid.model.eca.binder;

import br.com.alrorel.umov.eca.connector.context.input.Section;

public class SectionBinder extends GenericEcaBinder {

	public static Section createBinder(long id, String description, String alternativeIdentifier) {
		Section binder = new Section();
		binder.setId(id);
		binder.setDescription(description);
		binder.setAlternativeIdentifier(alternativeIdentifier);
		return binder;
	}
}
