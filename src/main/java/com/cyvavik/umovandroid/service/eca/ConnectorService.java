/*
 * Service for stored connectors. It can prune connectors by id, and it looks up a single connector
 * by id through the base retrieve-by-example call.
 */
package com.cyvavik.umovandroid.service.eca;

import android.content.Context;

import com.cyvavik.umovandroid.dao.eca.ConnectorDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.eca.ConnectorImpl;
import com.cyvavik.umovandroid.service.CrudService;

import java.util.List;

public class ConnectorService extends CrudService<ConnectorImpl> {
	
	private ConnectorDAO connectorDAO;
	
	public ConnectorService(Context context) {
		super(new ConnectorDAO(context));
		this.connectorDAO =  (ConnectorDAO) getDAO();
	}
	
	public DataResult<ConnectorImpl> deleteOthersConnectors(List<Long> codsToPreserve){
		// Here the list is matched against the connector id column itself.
		return connectorDAO.deleteThroughNotInClause("id", codsToPreserve);
	}
	
	@Override
	public ConnectorImpl retrieveById(long id){
		 ConnectorImpl connector = new ConnectorImpl();
	        connector.setId(id);
	        // The query uses an example object with only the id set. If nothing matches, null is
	        // returned; otherwise the first row is returned. For example, an id of 7 with no
	        // stored row gives null.
	        DataResult<ConnectorImpl> connectorResult = retrieve(connector);
	        if (connectorResult.getQueryResult().size() == 0)
	            return null;
	        return connectorResult.getQueryResult().get(0);
	    }
}
