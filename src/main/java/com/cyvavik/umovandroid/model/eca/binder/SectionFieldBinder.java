/*
 * Builds an ECA input SectionField from six values, copying each onto a new instance unchanged;
 * type arrives as a plain string and the two flags are set as given.
 */
package com.cyvavik.umovandroid.model.eca.binder;

import br.com.alrorel.umov.eca.connector.context.input.SectionField;

public class SectionFieldBinder extends GenericEcaBinder {

	public static SectionField createBinder(long id, String description, String type, String alternativeIdentifier,
			boolean visible, boolean showAtCheckData) {
		SectionField binder = new SectionField();
		binder.setId(id);
		binder.setDescription(description);
		binder.setType(type);
		binder.setAlternativeIdentifier(alternativeIdentifier);
		binder.setVisible(visible);
		binder.setShowAtCheckData(showAtCheckData);
		return binder;
	}
}
