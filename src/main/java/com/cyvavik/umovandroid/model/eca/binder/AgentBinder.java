/*
 * Maps a local agent to the ECA connector Agent, using its central id, its central client id as
 * the workspace id, and its login; a null agent raises IllegalArgumentException.
 */
package com.cyvavik.umovandroid.model.eca.binder;

import br.com.alrorel.umov.eca.connector.context.input.Agent;

public class AgentBinder extends GenericEcaBinder {
	
	public Agent createBinder(com.cyvavik.umovandroid.model.Agent domain){
		
		if (domain == null){
			throw new IllegalArgumentException("agent cannot be null");
		}
		
		Agent binder = new Agent();
		binder.setId(domain.getCentralId());
		binder.setWorkspaceId(domain.getCentralClientId());
		binder.setLogin(domain.getLogin());
				
		return binder;
	}		

}
