/*
 * Collects the logged-in Facebook profile's name, email, id and city with a blocking Graph "me"
 * request. It then puts an intent for ActivitySignUpWithFacebook on the result, carrying those
 * values and the given workspace. A field stays null when the response or the value is missing.
 * The token extra is always an empty string. Undo and state saving do nothing.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.cyvavik.umovandroid.service.FacebookService;
import com.cyvavik.umovandroid.view.ActivitySignUpWithFacebook;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionSignUpWithFacebook extends LinkedAction  {

	private String facebookUserName;
	private String facebookEmail;
	private String facebookCity;
	private String workspace;
	private String facebookGenerateLogin;
	private FacebookService facebookService;

	public ActionSignUpWithFacebook(Activity activityOrigin, String workspace) {
		super(activityOrigin);
		this.workspace = workspace;
		facebookService = FacebookService.getInstance();
	}

	@Override
	public void doAction() {
		// Fills the profile fields before the extras read them. If the request or parsing fails,
		// the unset fields are sent as null extras.
		getInfosToFacebookProfileBeforeLogin();
		Intent i = new Intent(getActivity(), ActivitySignUpWithFacebook.class);
		i.putExtra("com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.facebookToken", "");
		i.putExtra("com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.facebookName", facebookUserName);
		i.putExtra("com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.facebookEmail", facebookEmail);
		i.putExtra("com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.workspace", workspace);
		i.putExtra("com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.facebookLoginGenerate", facebookGenerateLogin);
		i.putExtra("com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.facebookCity", facebookCity);
		getResult().setIntent(i);
	}

	private void getInfosToFacebookProfileBeforeLogin() {

		GraphRequest request = GraphRequest.newMeRequest(facebookService.getAccessToken(), null);
		Bundle parameters = new Bundle();
		// Limits the returned JSON to these four profile fields.
		parameters.putString("fields", "id, name, email, location");
		request.setParameters(parameters);
		// executeAndWait blocks the calling thread until the Graph API responds.
		GraphResponse response = request.executeAndWait();

		//trata a reposta
		if(response!=null){
			//transforma o response para um JSONObject
			JSONObject jsonObject = response.getJSONObject();
			// A response without a JSON body leaves every profile field null.
			if (jsonObject == null) {
				return;
			}

			// getString throws when a field is absent. Fields read before the failure keep their
			// values, and later ones stay null; email is optional and stays null when absent.
			try {
				//pegando os daods necessários do usuário
				facebookUserName = jsonObject.getString("name");
				facebookEmail = jsonObject.optString("email", null);
				// The Facebook id becomes the generated-login extra.
				facebookGenerateLogin = jsonObject.getString("id");

				//pegando os dados necessários da localidade do usuário
				JSONObject location = jsonObject.getJSONObject("location");
				// The city is the name inside the nested location object.
				facebookCity = location.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void requestNameAndEmail() {
		
	}
	

	@Override
	public void undoAction() {

	}


	@Override
	public void saveStateForRestore() {

	}
}
