package com.cyvavik.umovandroid.model;

/**
 * Copies the value of a historical of one field into an entity.
 */
public abstract class EntityUpdaterByFieldHistorical {

	private Field field;

	public EntityUpdaterByFieldHistorical(Field field) {
		this.field = field;
	}

	public Field getField() {
		return field;
	}

	public abstract void update(FieldHistorical fieldHistorical);
}
