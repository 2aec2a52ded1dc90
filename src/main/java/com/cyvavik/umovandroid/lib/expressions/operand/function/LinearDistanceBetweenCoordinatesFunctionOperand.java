/*
 * Computes the straight-line distance between two coordinate values supplied by two argument
 * operands. Each argument's value is turned into a string and parsed into a GeoPosition. When both
 * positions are valid, GeoCoordinateCalculator measures the distance, in miles when the system
 * parameter asks for it, and the number becomes the result string. Any other case yields an empty
 * string.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.geocoordinate.GeoCoordinateCalculator;
import com.cyvavik.umovandroid.model.GeoPosition;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.List;

@FormulaOperandFirstArgFilter("LINEAR_DISTANCE_BETWEEN_COORDINATES")
@FormulaOperandToken("M")
public class LinearDistanceBetweenCoordinatesFunctionOperand extends Operand{
	/**
	 * The formula's first and second arguments are bound to these two operands by their
	 * FormulaOperandArg positions.
	 */
	@FormulaOperandArg(1)
	private Operand coordinatesSource1;
	@FormulaOperandArg(2)
	private Operand coordinatesSource2;


	@Override
	public ExpressionValue calculateValue() {
		ExpressionValue result = null;
		// An empty string is the result whenever either position is invalid or the calculator
		// returns null.
		result = new ExpressionValue("");
		// The unit flag is read from the system parameters on every evaluation and passed straight
		// to the calculator.
		boolean convertKilometersToMiles = new SystemParametersService(getContext()).getSystemParameters().isConvertKilometersToMiles();
		
		// Both sources are evaluated and stringified before parsing, so any operand whose value
		// prints as a coordinate can be used.
		GeoPosition geoPosition1 = new GeoPosition(coordinatesSource1.getValue().toString());
		GeoPosition geoPosition2 = new GeoPosition(coordinatesSource2.getValue().toString());
		
		if (geoPosition1.isValid() && geoPosition2.isValid()) {
			GeoCoordinateCalculator calculator = new GeoCoordinateCalculator();
			Double distance = calculator.calculateDistance(
					geoPosition1.getLatitute(), geoPosition1.getLongitude(),
					geoPosition2.getLatitute(), geoPosition2.getLongitude(),
					convertKilometersToMiles);
			// A null distance leaves the empty default in place.
			if (distance != null) {
				// Double.toString formats the number, for example 12.5 becomes "12.5".
				result = new ExpressionValue(distance.toString());

			}
		}

	
		return result;
	}
	
	
	
	@Override
	public List<Long> getReferencedFieldIds() {
		return null;
	}

	@Override
	public String getOperandDescription() {
		// The description is the fixed filter name, not a localized message.
		return "LINEAR_DISTANCE_BETWEEN_COORDINATES";
	}

	public Operand getCoordinatesSource1() {
		return coordinatesSource1;
	}

	public void setCoordinatesSource1(Operand coordinatesSource1) {
		this.coordinatesSource1 = coordinatesSource1;
	}

	public Operand getCoordinatesSource2() {
		return coordinatesSource2;
	}

	public void setCoordinatesSource2(Operand coordinatesSource2) {
		this.coordinatesSource2 = coordinatesSource2;
	}

}
