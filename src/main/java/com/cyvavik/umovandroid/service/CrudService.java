/*
 * A generic base for model services that forwards every create, retrieve, update, delete and count
 * call to a single DAO. The DAO's context also serves as the service context. createOrUpdate
 * chooses between insert and update by first retrieving the model.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.DAO;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.Set;

public abstract class CrudService<Model> extends Service {

	private DAO<Model> dao;

	/**
	 * The dao must be non-null, because its context is read before the field is set.
	 */
	public CrudService(DAO<Model> dao) {
		super(dao.getContext());
		this.dao = dao;
	}

	public DAO<Model> getDAO() {
		return dao;
	}
	
	/**
	 * Returns the DAO's context, which is the same one passed to super in the constructor.
	 */
	@Override
	public Context getContext() {
        return dao.getContext();
    }

    /**
     * The choice is made in two separate calls. For example, an empty retrieve result leads to
     * create(model), and any match, even several, leads to update(model).
     */
    public DataResult<Model> createOrUpdate(Model model) {
        DataResult<Model> retrieveResult = retrieve(model);

        if (retrieveResult.getQueryResult().isEmpty()) {
            return create(model);
        } else {
            return update(model);
        }
    }

	public DataResult<Model> create(Model model) {
		return dao.create(model);
    }

	public DataResult<Model> create(Model model, boolean isToKeepWebIdValue) {
		return dao.create(model, isToKeepWebIdValue);
	}

    public DataResult<Model> retrieve(Model model) {
        return dao.retrieve(model);
    }

    public Model retrieveById(long id) {
        return dao.retrieveById(id);
    }

    public DataResult<Model> retrieveAll() {
		return dao.retrieveAll();
	}

    public DataResult<Model> retrieveAll(boolean isOnlyWebToSyncUpdate) {
		return dao.retrieveAll(isOnlyWebToSyncUpdate);
	}

    public DataResult<Model> update(Model model) {
        return dao.update(model);
    }

	public DataResult<Model> delete(Model model) {
		return dao.delete(model);
	}
	
	public DataResult<Model> deleteAll() {
        return dao.deleteAll();
	}

    public int getRecordsCount() {
        return dao.getRecordsCount();
    }

    public DataResult<Model> deleteIn(Set<Long> set) {
        return dao.deleteIn(set);
    }
}
