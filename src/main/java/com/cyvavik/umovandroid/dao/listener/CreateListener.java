package com.cyvavik.umovandroid.dao.listener;

/**
 * Called by DAO.create around the insert of a model.
 */
public interface CreateListener<Model> {

	void beforeCreate(Model model);

	void afterCreate(Model model);
}
