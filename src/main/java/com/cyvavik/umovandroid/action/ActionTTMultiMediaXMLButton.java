/*
 * Handles a multimedia XML field button. A field whose alternative id is "nfe" fetches and shares
 * its XML through ActionGetAndShareMultimediaXML on the current thread. Any other field runs its
 * field-level ECA handling through EcaByFieldManager.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.eca.business.EcaByFieldManager;
import com.cyvavik.umovandroid.model.Field;

public class ActionTTMultiMediaXMLButton extends LinkedAction {

	private Object answer;
	private Field field;

	public ActionTTMultiMediaXMLButton(Activity activity, Field field,
			Object answer) {
		super(activity, true);

		this.field = field;
		this.answer = answer;
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void doAction() {
		String altId = this.field.getAlternativeId();
		if ((altId != null) && (altId.equals("nfe"))) {
			// This branch needs the answer to be a String or null, because it is cast directly.
			new ActionGetAndShareMultimediaXML(getActivity(), (String) this.answer).executeOnCurrentThread();
		} else {
			// A null or non-String answer is passed on as an empty string.
			String sAnswer = "";
			
			if ((this.answer != null) && (this.answer instanceof String))
				sAnswer = this.answer.toString();
			
			new EcaByFieldManager(getActivity(), this.field, sAnswer).run(getActivity());
		}

	}

}
