package com.cyvavik.umovandroid.dao.listener;

import java.util.List;

/**
 * Called by DAO.delete and DAO.deleteAll around the removal of rows.
 */
public interface DeletionListener<Model> {

	void beforeDelete(List<Model> models);

	void afterDelete(List<Model> models);

	void beforeDeleteAll();

	void afterDeleteAll();
}
