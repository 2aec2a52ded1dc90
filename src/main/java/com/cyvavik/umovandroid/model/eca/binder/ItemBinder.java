package com.cyvavik.umovandroid.model.eca.binder;

import br.com.alrorel.umov.eca.connector.context.input.Item;

public class ItemBinder extends GenericEcaBinder {

	/**
	 * Unlike the section and activity binders, the alternative id comes before the description.
	 */
	public static Item createBinder(long id, String alternativeIdentifier, String description) {
		Item binder = new Item();
		binder.setId(id);
		binder.setAlternativeIdentifier(alternativeIdentifier);
		binder.setDescription(description);
		return binder;
	}
}
