package com.cyvavik.umovandroid.model.interfaces;

/**
 * A model whose table generates its id on insert. DAO.create copies the new row id into it.
 */
public interface AutoIncrementIndex {

	long getId();

	void setId(long id);
}
