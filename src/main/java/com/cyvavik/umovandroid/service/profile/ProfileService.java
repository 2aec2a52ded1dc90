/*
 * Validates a visitor's profile data taken from form sections and sends it, or a password change,
 * to AuthService. The sections list given to the constructor is shared by every lookup. Each
 * profile value is found by locating the field with a given structural function in those sections
 * and then reading that field's first stored historical value. updateAgentProfile checks name,
 * login and password in that order and stops at the first empty one. Only when all three are
 * filled does it call AuthService and, on success, AgentService to turn the agent into a real
 * user.
 */
package com.cyvavik.umovandroid.service.profile;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.Service;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;
import com.cyvavik.umovandroid.type.LoginType;

import java.util.List;

import me.zenromex.auth.client.model.ChangePasswordRequest;
import me.zenromex.auth.client.model.ChangePasswordResponse;
import me.zenromex.auth.client.model.UpgradeGuestUserResponse;

public class ProfileService extends Service {

	/**
	 * Sections searched for the profile fields; assigned once in the constructor and read by every
	 * lookup.
	 */
	private List<Section> sections;
	
	public ProfileService(Context context, List<Section> sections) {
		super(context);
		this.sections = sections;
	}
	
	/**
	 * Only checks that the three fields exist in the sections, not that they hold values.
	 * getFieldValue reads the field's ids without a null check, so this is its precondition.
	 */
	public boolean verifyMandatoryProfileSectionFields(){
		FieldService fieldService = getServiceProvider().getService(FieldService.class);
		
		Field f = fieldService.retrieveStructuralFunctionField(sections, FieldStructuralFunctionsType.PROFILE_NAME_STRUCTURAL_FUNCTION);
		if (f==null) return false;
		
		f = fieldService.retrieveStructuralFunctionField(sections, FieldStructuralFunctionsType.PROFILE_LOGIN_STRUCTURAL_FUNCTION);
		if (f==null) return false;
		
		f = fieldService.retrieveStructuralFunctionField(sections, FieldStructuralFunctionsType.PROFILE_PASSWORD_STRUCTURAL_FUNCTION);
		if (f==null) return false;
		
		return true;
	}
	
	/**
	 * Returns the value of the first historical the service returns for the field, or "" when the
	 * field has none, which the callers treat as not filled.
	 */
	private String getFieldValue(FieldStructuralFunctionsType type){
		FieldService fieldService = getServiceProvider().getService(FieldService.class);
		FieldHistoricalService fieldHistoricalService = getServiceProvider().getService(FieldHistoricalService.class);
		
		Field field = fieldService.retrieveStructuralFunctionField(sections, type);
		
		List<FieldHistorical> historicals = fieldHistoricalService.retrieveFieldHistoricalsBySectionIdAndFieldId(field.getSectionId(), field.getId()).getQueryResult();
	
		return historicals.isEmpty() ? "" : historicals.get(0).getValue();
	}
	
	/**
	 * Agents whose login type is not VISITOR get an ok status straight away, with no checks and no
	 * server call.
	 */
	public GeneralStatusAndMessage updateAgentProfile(Agent agent){
		GeneralStatusAndMessage status = new GeneralStatusAndMessage();
		
		if (!(agent.getLoginType()==LoginType.VISITOR)){
			status.setOk(true);
			
			return status;
		}
		
		String token = agent.getToken();
		String name = getFieldValue(FieldStructuralFunctionsType.PROFILE_NAME_STRUCTURAL_FUNCTION);
		//verifica se preencheu o nome
		if (TextUtils.isEmpty(name)){
			status.setOk(false);
			status.setMessage(getContext().getResources().getString(R.string.profileMandatoryName));
			
			return status;
		}
		String login = getFieldValue(FieldStructuralFunctionsType.PROFILE_LOGIN_STRUCTURAL_FUNCTION);
		//verifica se preencheu o login
		if (TextUtils.isEmpty(login)){
			status.setOk(false);
			status.setMessage(getContext().getResources().getString(R.string.profileMandatoryLogin));
			
			return status;
		}
		String password = getFieldValue(FieldStructuralFunctionsType.PROFILE_PASSWORD_STRUCTURAL_FUNCTION);
		//verifica se preencheu a senha
		if (TextUtils.isEmpty(password)){
			status.setOk(false);
			status.setMessage(getContext().getResources().getString(R.string.profileMandatoryPassword));
			
			return status;
		}
		
		// Reached only when name, login and password are all non-empty.
		AuthService authService = getServiceProvider().getService(AuthService.class);
		
		UpgradeGuestUserResponse resp = authService.updateAgentProfile(token, name, login, password);
		
		// On failure the message shown is the one from the server response, not a local string
		// resource.
		if (resp.isSuccess()){
			status.setOk(true);
				
			AgentService agentService = getServiceProvider().getService(AgentService.class);
			agentService.setAgentAsRealUserAfterFinalizeProfileActivityTask(agent, name, login, password);
		} else {
			status.setOk(false);
			status.setMessage(resp.getMessage());
		}
			
		return status;
	}
	
	/**
	 * Packs the three values into a ChangePasswordRequest without checking them locally and
	 * returns the auth service's response unchanged.
	 */
	public ChangePasswordResponse updateAgentPassword(String accessToken, String currentPassword, String newPassword){
		AuthService authService = getServiceProvider().getService(AuthService.class);
		
		ChangePasswordRequest r = new ChangePasswordRequest();
		r.setAccessToken(accessToken);
		r.setCurrentPassword(currentPassword);
		r.setNewPassword(newPassword);
		
		return authService.updateAgentPassword(r);	
	}
}
