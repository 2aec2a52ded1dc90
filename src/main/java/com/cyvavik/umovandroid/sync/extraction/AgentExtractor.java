/*
 * Copies the server's agent record onto the agent stored on the device and saves it. The current
 * agent is loaded once when extraction starts. Each record then overwrites fields of that same
 * object before createOrUpdate persists it, so with several records the last one wins. Fields are
 * read by position: ten custom fields, credentials, central ids, contact data, status, then
 * address.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.type.PasswordValidation;

public class AgentExtractor extends EntityExtractor {

	private AgentService agentService;
	private Agent agent;

	public AgentExtractor(Context context){
		agentService = new AgentService(context);
	}

	@Override
    public CrudService getService() {
        return agentService;
    }

	@Override
    public void onExtractBegin() {
		// extractRecord writes into this object, so it depends on this call having run first.
		agent = agentService.getCurrentAgent();
	}

    @Override
	public void extractRecord(RecordData recordData) {
		agent.setCustomField1(recordData.getNextString());
		agent.setCustomField2(recordData.getNextString());
		agent.setCustomField3(recordData.getNextString());
		agent.setCustomField4(recordData.getNextString());
		agent.setCustomField5(recordData.getNextString());
		agent.setCustomField6(recordData.getNextString());
		agent.setCustomField7(recordData.getNextString());
		agent.setCustomField8(recordData.getNextString());
		agent.setCustomField9(recordData.getNextString());
		agent.setCustomField10(recordData.getNextString());
        // Unused field between the custom fields and the login.
        recordData.skip();
		String login = recordData.getNextString();
		String password = recordData.getNextString();
		// Login ("user.workspace") and password are read in that order.
		agent.setLogin(login);
		agent.setPassword(password);
        // Unused field between the password and the central ids.
        recordData.skip();
		agent.setCentralId(recordData.getNextLong());//CENTRALID
		agent.setCentralClientId(recordData.getNextLong());//CENTRALCLIENTID
		agent.setAppVersion(recordData.getNextString());
		agent.setEmail(recordData.getNextString());
		agent.setMemorizePassword(recordData.getNextBooleanAs1Or0());
        // The validation mode is sent as an int identifier and parsed into the enum.
        PasswordValidation passwordValidation = PasswordValidation.parseByIdentifier(recordData.getNextInt());
        agent.setPasswordValidation(passwordValidation);
		agent.setAlternativeIdentifier(recordData.getNextString());
		agent.setName(recordData.getNextString());
		agent.setUrlImageAgent(recordData.getNextString());
		agent.setCellphoneIDD(recordData.getNextString());
		agent.setCellphoneDDD(recordData.getNextString());
		agent.setCellphone(recordData.getNextString());
		agent.setIdd(recordData.getNextString());
		agent.setDdd(recordData.getNextString());
		agent.setPhone(recordData.getNextString());
        // The active flag is followed by the last situation date and hour, both read as strings.
        agent.setActiveToWork(recordData.getNextBooleanAs1Or0());
        agent.setLastDateSituation(recordData.getNextString());
        agent.setLastHourSituation(recordData.getNextString());

        // Address block: ten string fields, ending with the country.
        agent.setStreetType(recordData.getNextString());
        agent.setStreet(recordData.getNextString());
        agent.setStreetNumber(recordData.getNextString());
        agent.setNeighborhood(recordData.getNextString());
        agent.setCity(recordData.getNextString());
        agent.setAddressGeocoordinate(recordData.getNextString());
        agent.setAddressComplement(recordData.getNextString());
        agent.setZipCode(recordData.getNextString());
        agent.setState(recordData.getNextString());
        agent.setCountry(recordData.getNextString());

        // Saves the whole agent once per record. Any field this record does not carry keeps the
        // value that was loaded.
        agentService.createOrUpdate(agent);
	}

}
