/*
 * Builds an ECA input Activity by filling a new instance with id, description and alternative
 * identifier, in that argument order, and returning it.
 */
package com.cyvavik.umovandroid.model.eca.binder;

import br.com.alrorel.umov.eca.connector.context.input.Activity;

public class ActivityBinder extends GenericEcaBinder {

	public static Activity createBinder(long id, String description, String alternativeIdentifier) {
		Activity binder = new Activity();
		binder.setId(id);
		binder.setDescription(description);
		binder.setAlternativeIdentifier(alternativeIdentifier);
		return binder;
	}
}
