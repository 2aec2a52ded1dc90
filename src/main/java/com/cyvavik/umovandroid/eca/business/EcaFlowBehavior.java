package com.cyvavik.umovandroid.eca.business;

import br.com.alrorel.umov.eca.connector.context.output.Result;

import com.cyvavik.umovandroid.action.LinkedAction;

/**
 * The action that raised a platform event. Once the event's connectors have run (or none ran),
 * doActionFlow continues that action's flow with the last result; getAction gives the action for
 * showing ECA messages.
 */
public interface EcaFlowBehavior {

	void doActionFlow(Result result, boolean returnIsBoolean);

	LinkedAction getAction();
}
