/*
 * Service for stored ECA events. Its pruning step also prunes the actions tied to the same kept
 * ids, and it folds both outcomes into a single result.
 */
package com.cyvavik.umovandroid.service.eca;

import android.content.Context;

import com.cyvavik.umovandroid.dao.eca.EcaEventDAO;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEvent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.eca.ActionImpl;
import com.cyvavik.umovandroid.model.eca.EcaEvent;
import com.cyvavik.umovandroid.service.CrudService;

import java.util.List;

public class EcaEventService extends CrudService<EcaEvent> {
	
	private EcaEventDAO ecaEventDAO;
	
	public EcaEventService(Context context) {
		super(new EcaEventDAO(context));
		this.ecaEventDAO =  (EcaEventDAO) getDAO();
	}
	
	public DataResult<EcaEvent> retrieveByEcaPlatformEvent(EcaPlatformEvent e){
		return ecaEventDAO.retrieveByEcaPlatformEvent(e);
	}
	
	public DataResult<EcaEvent> deleteOthersEcaEvents(List<Long> codsToPreserve){
		DataResult<EcaEvent> ecaResult = ecaEventDAO.deleteThroughNotInClause("eventId", codsToPreserve);
		// Actions are pruned only if event pruning succeeded, using the same id list. If action
		// pruning fails, the returned result becomes a failure that carries the action message and
		// null data.
		if (ecaResult.isOk()){
			DataResult<ActionImpl> actionResult = new ActionService(getContext()).deleteOthersActions(codsToPreserve);
			if (! actionResult.isOk())
				ecaResult = new DataResult<EcaEvent>(false, actionResult.getMessage(), null);
		}
		return ecaResult;
	}
	
}
