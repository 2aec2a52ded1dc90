/*
 * Produces the current location's coordinates as a "latitude,longitude" string. Latitude and
 * longitude come from a LocationActivityExecutionGeocoordinatesManipulator, which is created
 * lazily from the operand's context and task execution manager unless one was set beforehand. A
 * missing or zero coordinate on either axis gives an empty string. The class is annotated with
 * first argument filter "LINEAR_DISTANCE" and token "M".
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.expressions.LocationActivityExecutionGeocoordinatesManipulator;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.List;

@FormulaOperandFirstArgFilter("LINEAR_DISTANCE")
@FormulaOperandToken("M")
public class LocationGeocoordinateFunctionOperand extends Operand {

	private LocationActivityExecutionGeocoordinatesManipulator locationActivityExecutionGeocoordinatesManipulator;
	
	@Override
	public String getOperandDescription() {
		// The description is the localized message under "expr.macro.linearDistance".
		return getMessage("expr.macro.linearDistance", null);
	}

	@Override
	public ExpressionValue calculateValue() {
		return new ExpressionValue(getLocationGeocoordinate());
	}

	private String getLocationGeocoordinate(){
		String result = "";
		LocationActivityExecutionGeocoordinatesManipulator manipulator	= getLocationActivityExecutionGeocoordinatesManipulator();
		Double locationLatitude = manipulator.getLocationLatitude();
		Double locationLongitude = manipulator.getLocationLongitude();
		
		// A null latitude or longitude is treated as 0, so it falls into the empty-result case
		// below.
		double latitude = 0;
		if (locationLatitude != null)
			latitude	= locationLatitude;
		double longitude = 0;
		if (locationLongitude != null)
			longitude =locationLongitude;
		
		// Zero on either axis counts as no coordinate, for example latitude -30.5 with longitude 0
		// gives "".
		if (latitude != 0 && longitude != 0){
			// String.valueOf(double) always prints a decimal point, so -30.5 and -51 give
			// "-30.5,-51.0".
			result = String.valueOf(latitude) + "," + String.valueOf(longitude);
		}else{
			result	= "";
		}
				
		return result;
	}
	
	/**
	 * The manipulator is created on first use and then reused for the life of this operand; a
	 * setter call made before that replaces it.
	 */
	public LocationActivityExecutionGeocoordinatesManipulator getLocationActivityExecutionGeocoordinatesManipulator() {
		if (locationActivityExecutionGeocoordinatesManipulator == null) {
			locationActivityExecutionGeocoordinatesManipulator = new LocationActivityExecutionGeocoordinatesManipulator(getContext(), getTaskExecutionManager());
		}
		return locationActivityExecutionGeocoordinatesManipulator;
	}

	public void setLocationActivityExecutionGeocoordinatesManipulator(
		LocationActivityExecutionGeocoordinatesManipulator locationActivityExecutionGeocoordinatesManipulator) {
		this.locationActivityExecutionGeocoordinatesManipulator = locationActivityExecutionGeocoordinatesManipulator;
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		// Null means this operand reports no referenced field ids.
		return null;
	}

}
