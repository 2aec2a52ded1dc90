package com.cyvavik.umovandroid.action.acceleratedactivity;

import android.app.Activity;

import com.cyvavik.umovandroid.action.ActionExecuteActivityTask;

/**
 * Realiza o flow da atividade acelerada: executa a atividade selecionada (o passo 5 mostra as
 * seções).
 */
public class ActionExecuteAcceleratedActivity4 extends ActionExecuteActivityTask {

	public ActionExecuteAcceleratedActivity4(Activity activity) {
		super(activity);
	}
}
