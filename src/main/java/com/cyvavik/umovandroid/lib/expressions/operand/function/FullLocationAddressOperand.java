/*
 * Builds a JSON address string from the current task's location. Each address part of the
 * Location, plus its geocoordinate, is copied into a new UMovAddress, which Gson serializes into
 * the expression's string value. The class is annotated with first argument filter
 * "FULL_LOCATION_ADDRESS" and token "M".
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.google.gson.Gson;
import com.cyvavik.umovandroid.component.address.UMovAddress;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.model.Location;

import java.util.List;

@FormulaOperandFirstArgFilter("FULL_LOCATION_ADDRESS")
@FormulaOperandToken("M")
public class FullLocationAddressOperand extends Operand {

	@Override
	public String getOperandDescription() {
		return "";
	}

	@Override
	public ExpressionValue calculateValue() {
		// The location is read fresh from the task the task execution manager holds as current, so
		// the value follows whichever task is active at evaluation time.
		Location location = getTaskExecutionManager().getCurrentTask().getLocation();
		UMovAddress address = new UMovAddress();
		address.setStreet(location.getStreet());
		address.setStreetNumber(location.getStreetNumber());
		// The location's street complement goes into the address's complement field.
		address.setComplement(location.getStreetComplement());
		address.setNeighborhood(location.getNeighborhood());
		address.setZipCode(location.getZipCode());
		address.setState(location.getState());
		address.setCity(location.getCity());
		address.setCountry(location.getCountry());
		address.setGeocoordinate(location.getGeoCoordinate());
		
		Gson gson = new Gson();
		// Passing UMovAddress.class serializes by that declared type, and Gson leaves out null
		// fields by default.
		String jsonString = gson.toJson(address, UMovAddress.class);
		return new ExpressionValue(jsonString);
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		// Returns null rather than a list, so this operand reports no referenced field ids.
		return null;
	}
	
}
