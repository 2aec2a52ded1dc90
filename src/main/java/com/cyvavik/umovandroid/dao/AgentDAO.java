/*
 * Maps Agent objects to and from rows of the AGENT table for the generic DAO base class.
 * readFromCursor builds an Agent from the current cursor row, and setContentValuesToCreateOrUpdate
 * turns one into ContentValues for an insert or an update. getDefaultCriteriaToCompare identifies
 * a stored agent by its id. The two mapping methods must stay in step column by column: a field
 * that is written but never read back is lost on a round trip. Booleans are written as Boolean
 * values and read back as integers compared with 1, and the two enum-like fields are stored by
 * their numeric identifier.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.type.PasswordValidation;

public class AgentDAO extends DAO<Agent> {

	public AgentDAO(Context context) {
		// Binds this DAO to the table named AGENT by passing the name to the base class, as each
		// DAO here does with its own table.
		super("AGENT", context);
	}

	/**
	 * Reads only the row the cursor currently points at and never moves the cursor, so the caller
	 * must position it first. Each column is looked up by name, so the column order of the query
	 * does not matter, but every name used here must be present in the result set.
	 */
	@Override
	protected Agent readFromCursor(Cursor cursor) {
	
		Agent agent;
		
		agent = new Agent();
		
		// The id read here is the value getDefaultCriteriaToCompare later matches on, so it is the
		// agent's identity.
		agent.setId(cursor.getLong(cursor.getColumnIndex("id")));
		agent.setLogin(cursor.getString(cursor.getColumnIndex("login")));
		agent.setPassword(cursor.getString(cursor.getColumnIndex("password")));		
		agent.setCustomField1(cursor.getString(cursor.getColumnIndex("customField1")));
		agent.setCustomField2(cursor.getString(cursor.getColumnIndex("customField2")));
		agent.setCustomField3(cursor.getString(cursor.getColumnIndex("customField3")));
		agent.setCustomField4(cursor.getString(cursor.getColumnIndex("customField4")));
		agent.setCustomField5(cursor.getString(cursor.getColumnIndex("customField5")));
		agent.setCustomField6(cursor.getString(cursor.getColumnIndex("customField6")));
		agent.setCustomField7(cursor.getString(cursor.getColumnIndex("customField7")));
		agent.setCustomField8(cursor.getString(cursor.getColumnIndex("customField8")));
		agent.setCustomField9(cursor.getString(cursor.getColumnIndex("customField9")));
		agent.setCustomField10(cursor.getString(cursor.getColumnIndex("customField10")));
		// centralId and centralClientId are numeric and read with getLong, while most other agent
		// fields are kept as text.
		agent.setCentralId(cursor.getLong(cursor.getColumnIndex("centralId")));
		agent.setCentralClientId(cursor.getLong(cursor.getColumnIndex("centralClientId")));
		agent.setAppVersion(cursor.getString(cursor.getColumnIndex("appVersion")));		
		agent.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		// memorizePassword is stored as an integer and only the value 1 becomes true; 0 or any
		// other number becomes false.
		agent.setMemorizePassword(cursor.getInt(cursor.getColumnIndex("memorizePassword")) == 1 ? true : false);
		// passwordValidation is stored as its numeric identifier and turned back into the type by
		// parseByIdentifier, the reverse of getIdentifier in setContentValuesToCreateOrUpdate.
		agent.setPasswordValidation(PasswordValidation.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("passwordValidation"))));
		agent.setAlternativeIdentifier(cursor.getString(cursor.getColumnIndex("alternativeIdentifier")));
		agent.setName(cursor.getString(cursor.getColumnIndex("name")));
		agent.setToken(cursor.getString(cursor.getColumnIndex("token")));
		agent.setUrlImageAgent(cursor.getString(cursor.getColumnIndex("urlImageAgent")));
		// loginMode stays a plain int with no type conversion, unlike loginType further down.
		agent.setLoginMode(cursor.getInt(cursor.getColumnIndex("loginMode")));
		agent.setIdd(cursor.getString(cursor.getColumnIndex("idd")));
		agent.setDdd(cursor.getString(cursor.getColumnIndex("ddd")));
		agent.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
		// The columns are spelled cellphoneIdd and cellphoneDdd even though the setters use
		// upper-case IDD and DDD; these names must match the keys written in
		// setContentValuesToCreateOrUpdate.
		agent.setCellphoneIDD(cursor.getString(cursor.getColumnIndex("cellphoneIdd")));
		agent.setCellphoneDDD(cursor.getString(cursor.getColumnIndex("cellphoneDdd")));
		agent.setCellphone(cursor.getString(cursor.getColumnIndex("cellphone")));
		// linkedWithFacebook, activeToWork and visitor follow the same rule as memorizePassword:
		// only the value 1 reads as true.
		agent.setLinkedWithFacebook(cursor.getInt(cursor.getColumnIndex("linkedWithFacebook")) == 1 ? true : false);
		agent.setActiveToWork(cursor.getInt(cursor.getColumnIndex("activeToWork")) == 1 ? true : false);
		agent.setLastDateSituation(cursor.getString(cursor.getColumnIndex("lastDateSituation")));
		agent.setLastHourSituation(cursor.getString(cursor.getColumnIndex("lastHourSituation")));
		agent.setVisitor(cursor.getInt(cursor.getColumnIndex("visitor")) == 1 ? true : false);
		// loginType is decoded from its stored identifier, in the same way as passwordValidation.
		agent.setLoginType(LoginType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("loginType"))));
		// An agent's captured coordinates are kept as strings, not as numbers.
		agent.setLastCapturedLatitude(cursor.getString(cursor.getColumnIndex("lastCapturedLatitude")));
		agent.setLastCapturedLongitude(cursor.getString(cursor.getColumnIndex("lastCapturedLongitude")));	
		agent.setLastDateAndTimeGeocoordinatesCapture(cursor.getString(cursor.getColumnIndex("lastDateAndTimeGeocoordinatesCapture")));	
		agent.setStreetType(cursor.getString(cursor.getColumnIndex("streetType")));
		agent.setStreet(cursor.getString(cursor.getColumnIndex("street")));
		agent.setStreetNumber(cursor.getString(cursor.getColumnIndex("streetNumber")));	
		agent.setNeighborhood(cursor.getString(cursor.getColumnIndex("neighborhood")));	
		agent.setCity(cursor.getString(cursor.getColumnIndex("city")));	
		agent.setAddressGeocoordinate(cursor.getString(cursor.getColumnIndex("addressGeocoordinate")));	
		agent.setJwtToken(cursor.getString(cursor.getColumnIndex("jwtToken")));
		agent.setAddressComplement(cursor.getString(cursor.getColumnIndex("addressComplement")));
		agent.setZipCode(cursor.getString(cursor.getColumnIndex("zipCode")));
		agent.setState(cursor.getString(cursor.getColumnIndex("state")));
		agent.setCountry(cursor.getString(cursor.getColumnIndex("country")));
		
		return agent;
	}	
	
	/**
	 * A stored agent is matched on the id column alone. For example, an agent with id 42 matches
	 * the row whose id is 42, whatever its other fields hold.
	 */
	@Override
	protected Criteria getDefaultCriteriaToCompare(Agent object) {
		return new Criteria("id", object.getId());
	}
	
	
	/**
	 * Puts every persisted field into contentValues under its column name. Each key must equal the
	 * name read back in readFromCursor.
	 */
	@Override
	protected void setContentValuesToCreateOrUpdate(Agent object, ContentValues contentValues) {
		
		// An id of 0 is treated as not yet assigned and is left out, so no id column is written
		// for such an agent. Any non-zero id, for example 42, is written as it is.
		if(object.getId() != 0){
			contentValues.put("id", object.getId());	
		}
		
		contentValues.put("login", object.getLogin());
		contentValues.put("password", object.getPassword());
		contentValues.put("customField1", object.getCustomField1());
		contentValues.put("customField2", object.getCustomField2());
		contentValues.put("customField3", object.getCustomField3());
		contentValues.put("customField4", object.getCustomField4());
		contentValues.put("customField5", object.getCustomField5());
		contentValues.put("customField6", object.getCustomField6());
		contentValues.put("customField7", object.getCustomField7());
		contentValues.put("customField8", object.getCustomField8());
		contentValues.put("customField9", object.getCustomField9());
		contentValues.put("customField10", object.getCustomField10());
		contentValues.put("centralId", object.getCentralId());
		contentValues.put("centralClientId", object.getCentralClientId());
		contentValues.put("appVersion", object.getAppVersion());
		contentValues.put("email", object.getEmail());
		// Booleans are put as Boolean objects. ContentValues hands them to SQLite as 1 or 0, which
		// is what the == 1 checks in readFromCursor depend on.
		contentValues.put("memorizePassword", object.isMemorizePassword());
		// getPasswordValidation() must not return null here, because getIdentifier() is called on
		// the result. The same precondition holds for getLoginType() below.
		contentValues.put("passwordValidation", object.getPasswordValidation().getIdentifier());
		contentValues.put("alternativeIdentifier", object.getAlternativeIdentifier());
		contentValues.put("name", object.getName());
		contentValues.put("token", object.getToken());
		contentValues.put("urlImageAgent", object.getUrlImageAgent());
		// loginMode is written as a raw int, matching the getInt read in readFromCursor.
		contentValues.put("loginMode", object.getLoginMode());
		contentValues.put("idd", object.getIdd());
		contentValues.put("ddd", object.getDdd());
		contentValues.put("phone", object.getPhone());
		contentValues.put("cellphoneIdd", object.getCellphoneIDD());
		contentValues.put("cellphoneDdd", object.getCellphoneDDD());
		contentValues.put("cellphone", object.getCellphone());
		contentValues.put("linkedWithFacebook", object.isLinkedWithFacebook());
		contentValues.put("activeToWork", object.isActiveToWork());
		contentValues.put("lastDateSituation", object.getLastDateSituation());
		contentValues.put("lastHourSituation", object.getLastHourSituation());
		contentValues.put("visitor", object.isVisitor());
		// loginType is written by its identifier so that parseByIdentifier can rebuild it when the
		// row is read.
		contentValues.put("loginType", object.getLoginType().getIdentifier());
		contentValues.put("lastCapturedLatitude", object.getLastCapturedLatitude());
		contentValues.put("lastCapturedLongitude", object.getLastCapturedLongitude());
		contentValues.put("lastDateAndTimeGeocoordinatesCapture", object.getLastDateAndTimeGeocoordinatesCapture());
		contentValues.put("streetType", object.getStreetType());
		contentValues.put("street", object.getStreet());
		contentValues.put("streetNumber", object.getStreetNumber());
		contentValues.put("neighborhood", object.getNeighborhood());
		contentValues.put("city", object.getCity());
		contentValues.put("addressGeocoordinate", object.getAddressGeocoordinate());
		contentValues.put("jwtToken", object.getJwtToken());
		contentValues.put("addressComplement", object.getAddressComplement());
		contentValues.put("zipCode", object.getZipCode());
		contentValues.put("state", object.getState());
		contentValues.put("country", object.getCountry());
		
	}



	
}
