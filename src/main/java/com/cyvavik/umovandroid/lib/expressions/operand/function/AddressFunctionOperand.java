/*
 * Extracts one part of an address stored as JSON in a form field. calculateValue reads the field
 * value and turns its simple model's internal value into a UMovAddress with Gson. It then returns
 * the getter chosen by the part argument. An unreadable field, an unparsed address or an unknown
 * part gives an empty string. getReferencedFieldIds and getOperandDescription both use the same
 * field id, so dependency tracking and labels point at the address field.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.google.gson.Gson;
import com.cyvavik.umovandroid.component.address.UMovAddress;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;

import java.util.Arrays;
import java.util.List;

@FormulaOperandFirstArgFilter(value = "ADDRESS")
@FormulaOperandToken("M")
public class AddressFunctionOperand extends Operand {

	/**
	 * Formula argument 1 is the id of the field that holds the address JSON.
	 */
	@FormulaOperandArg(1)
	private long fieldId;

	/**
	 * Formula argument 2 is the part name. It is compared case-insensitively against the key
	 * constants below, so "city" and "CITY" both select the city.
	 */
	@FormulaOperandArg(2)
	private String partOfAddress;

	private Gson gson;

	/**
	 * These are the part names accepted in the formula. Each one has its own is...ToPartToAddress
	 * check.
	 */
	protected static String streetKey = "STREET";
	protected static String numberKey = "NUMBER";
	protected static String complementKey = "COMPLEMENT";
	protected static String neighborhoodKey = "NEIGHBORHOOD";
	protected static String zipCodeKey = "ZIPCODE";
	protected static String cityKey = "CITY";
	protected static String stateKey = "STATE";
	protected static String countryKey = "COUNTRY";
	protected static String geocoordinateKey = "GEOCOORDINATE";

	@Override
	public ExpressionValue calculateValue(){
		ExpressionValue value = null;
		try {
			// On failure the stack trace is printed and value stays null, which falls through to
			// the empty result.
			value = getActivityFieldManipulator().getFieldValue(fieldId, false);
		} catch (FieldManipulationException e) {
			e.printStackTrace();
		}

		if (value != null) {
			// A malformed JSON string makes Gson throw, and that exception leaves this method.
			UMovAddress addressModel = parseJsonToAddress(value.toSimpleModel().getInternalValue());

			if (addressModel != null) {
				// The checks run in key order and the first match wins. A null part matches none
				// of them, because equalsIgnoreCase returns false for null. A null getter result
				// becomes "", so a matched part always yields a string.
				if (isStreetToPartToAddress(partOfAddress)) {
					return new ExpressionValue(addressModel.getStreet() != null ? addressModel.getStreet() : "");
				} else if (isNumberToPartToAddress(partOfAddress)) {
					return new ExpressionValue(addressModel.getStreetNumber() != null ? addressModel.getStreetNumber() : "");
				} else if (isComplementToPartToAddress(partOfAddress)) {
					return new ExpressionValue(addressModel.getComplement() != null ? addressModel.getComplement() : "");
				} else if (isNeighborhoodToPartToAddress(partOfAddress)) {
					return new ExpressionValue(addressModel.getNeighborhood() != null ? addressModel.getNeighborhood() : "");
				} else if (isZipCodeToPartToAddress(partOfAddress)) {
					return new ExpressionValue(addressModel.getZipCode() != null ? addressModel.getZipCode() : "");
				} else if (isCityToPartToAddress(partOfAddress)) {
					return new ExpressionValue(addressModel.getCity() != null ? addressModel.getCity() : "");
				} else if (isStateToPartToAddress(partOfAddress)) {
					return new ExpressionValue(addressModel.getState() != null ? addressModel.getState() : "");
				} else if (isCountryToPartToAddress(partOfAddress)) {
					return new ExpressionValue(addressModel.getCountry() != null ? addressModel.getCountry() : "");
				} else if (isGeocoordinateToPartToAddress(partOfAddress)) {
					return new ExpressionValue(addressModel.getGeocoordinate() != null ? addressModel.getGeocoordinate() : "");
				}
			}

		}
		return new ExpressionValue("");
	}

	public UMovAddress parseJsonToAddress(String json) {
		// A new Gson is built on every call and kept in the field.
		gson = new Gson();
		UMovAddress addressModel = gson.fromJson(json, UMovAddress.class);
		return addressModel;
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		// This is always a one-element list, even if the id was never set and is still 0.
		return Arrays.asList(fieldId);
	}

	@Override
	public String getOperandDescription() {
		try {
			return getActivityFieldManipulator().getFieldDescription(fieldId);
		} catch (FieldManipulationException e) {
			e.printStackTrace();
            // Falls back to a localized unknown-field label when the field cannot be described.
            return this.getMessage("expressions.fieldOperand.unknowFieldLabel",null);
		}
	}

	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public String getPartOfAddress() {
		return partOfAddress;
	}

	public void setPartOfAddress(String partOfAddress) {
		this.partOfAddress = partOfAddress;
	}

	private boolean isStreetToPartToAddress (String partOfAddress) {
		return streetKey.equalsIgnoreCase(partOfAddress);
	}

	private boolean isNumberToPartToAddress (String partOfAddress) {
		return numberKey.equalsIgnoreCase(partOfAddress);
	}

	private boolean isComplementToPartToAddress (String partOfAddress) {
		return complementKey.equalsIgnoreCase(partOfAddress);
	}

	private boolean isNeighborhoodToPartToAddress (String partOfAddress) {
		return neighborhoodKey.equalsIgnoreCase(partOfAddress);
	}

	private boolean isZipCodeToPartToAddress (String partOfAddress) {
		return zipCodeKey.equalsIgnoreCase(partOfAddress);
	}

	private boolean isCityToPartToAddress (String partOfAddress) {
		return cityKey.equalsIgnoreCase(partOfAddress);
	}

	private boolean isStateToPartToAddress (String partOfAddress) {
		return stateKey.equalsIgnoreCase(partOfAddress);
	}

	private boolean isCountryToPartToAddress (String partOfAddress) {
		return countryKey.equalsIgnoreCase(partOfAddress);
	}

	private boolean isGeocoordinateToPartToAddress (String partOfAddress) {
		return geocoordinateKey.equalsIgnoreCase(partOfAddress);
	}

}
