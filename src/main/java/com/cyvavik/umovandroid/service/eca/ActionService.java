/*
 * Service for stored actions. It keeps a typed ActionDAO, cast from the DAO handed to the base
 * CRUD service, so it can make queries that the base class does not offer.
 */
package com.cyvavik.umovandroid.service.eca;

import android.content.Context;

import com.cyvavik.umovandroid.dao.eca.ActionDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.eca.ActionImpl;
import com.cyvavik.umovandroid.model.eca.EcaEvent;
import com.cyvavik.umovandroid.service.CrudService;

import java.util.List;

public class ActionService extends CrudService<ActionImpl> {
	
	private ActionDAO actionDAO;
	
	public ActionService(Context context) {
		super(new ActionDAO(context));
		actionDAO =  (ActionDAO) getDAO();
	}
	
	public DataResult<ActionImpl> retrieveByEventId(EcaEvent e){
		return actionDAO.retrieveByEventId(e);
	}
	
	public DataResult<ActionImpl> deleteOthersActions(List<Long> codsToPreserve){
		// The list is matched against each action's platformEventId, not its own id. Actions whose
		// event id is outside the list are the ones targeted.
		return actionDAO.deleteThroughNotInClause("platformEventId", codsToPreserve);
	}
	

}
