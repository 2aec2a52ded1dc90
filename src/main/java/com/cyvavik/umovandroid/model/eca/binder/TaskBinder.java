/*
 * Builds the ECA connector Schedule for a task. The schedule is always marked active, its agent
 * comes from AgentBinder and its service location from LocationBinder. The custom fields, id,
 * observation, priority and recreate flag are copied from the task.
 */
package com.cyvavik.umovandroid.model.eca.binder;

import br.com.alrorel.umov.eca.connector.context.input.Schedule;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Task;

public class TaskBinder extends GenericEcaBinder {
	
	public static Schedule createBinder(Task domain,Agent agent){
		// AgentBinder.createBinder is an instance method, so an instance is needed here; a null
		// agent makes it throw IllegalArgumentException.
		AgentBinder agentBinder = new AgentBinder();
		Schedule binder = new Schedule();
		binder.setActive(Boolean.TRUE);
		binder.setAgent(agentBinder.createBinder(agent));
		binder.setCustomField1(domain.getCustomField1());
		binder.setCustomField2(domain.getCustomField2());
		binder.setCustomField3(domain.getCustomField3());
		binder.setCustomField4(domain.getCustomField4());
		binder.setCustomField5(domain.getCustomField5());
		binder.setCustomField6(domain.getCustomField6());
		binder.setCustomField7(domain.getCustomField7());
		binder.setCustomField8(domain.getCustomField8());
		binder.setCustomField9(domain.getCustomField9());
		binder.setId(domain.getId());
		binder.setServiceLocal(LocationBinder.createBinder(domain.getLocation()));
		binder.setObservation(domain.getObservation());
		binder.setPriority(toLong(domain.getPriority()));
		binder.setRecreateTaskOnPda(domain.mustRecreateTaskAfterFinish());
		return binder;
	}

}
