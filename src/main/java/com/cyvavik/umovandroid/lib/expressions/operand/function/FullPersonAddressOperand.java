/*
 * Builds a JSON address string for the current agent. It reads the agent through AgentService,
 * copies the agent's address parts and address geocoordinate into a new UMovAddress, and
 * serializes that with Gson into the expression's value. It is annotated with first argument
 * filter "FULL_PERSON_ADDRESS" and token "M".
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.google.gson.Gson;
import com.cyvavik.umovandroid.component.address.UMovAddress;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.AgentService;

import java.util.List;

@FormulaOperandFirstArgFilter("FULL_PERSON_ADDRESS")
@FormulaOperandToken("M")
public class FullPersonAddressOperand extends Operand {

	@Override
	public String getOperandDescription() {
		return "";
	}

	@Override
	public ExpressionValue calculateValue() {
		// A new AgentService is built from the operand's context on every evaluation, so the agent
		// that is current at that moment is used.
		Agent currentAgent = new AgentService(getContext()).getCurrentAgent();
		UMovAddress address = new UMovAddress();
		address.setStreet(currentAgent.getStreet());
		address.setStreetNumber(currentAgent.getStreetNumber());
		// The agent keeps its complement and coordinates under address-specific getters, which map
		// onto the plain complement and geocoordinate fields of UMovAddress.
		address.setComplement(currentAgent.getAddressComplement());
		address.setNeighborhood(currentAgent.getNeighborhood());
		address.setZipCode(currentAgent.getZipCode());
		address.setState(currentAgent.getState());
		address.setCity(currentAgent.getCity());
		address.setCountry(currentAgent.getCountry());
		address.setGeocoordinate(currentAgent.getAddressGeocoordinate());
		
		Gson gson = new Gson();
		// The JSON layout matches FullLocationAddressOperand's output because both serialize the
		// same UMovAddress type.
		String jsonString = gson.toJson(address, UMovAddress.class);
		return new ExpressionValue(jsonString);
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		// Null means this operand reports no referenced field ids.
		return null;
	}
}
