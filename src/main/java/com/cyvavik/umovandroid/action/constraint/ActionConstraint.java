package com.cyvavik.umovandroid.action.constraint;

import com.cyvavik.umovandroid.action.LinkedAction;

/**
 * Restrição avaliada antes da execução de uma ação (ActionExecuter.executeConstraints).
 */
public interface ActionConstraint {

	/** Valida a restrição para a ação; um resultado não validado impede a execução da ação. */
	ActionConstraintResult validate(LinkedAction action);
}
