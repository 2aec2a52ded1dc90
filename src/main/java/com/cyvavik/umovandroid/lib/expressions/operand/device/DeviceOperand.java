/*
 * Evaluates a device-attribute operand. calculateValue maps the attribute argument to the device
 * id, the platform name, the build version or the chip id, and returns an invalid value for
 * anything else. The phone parameters service is built lazily from the operand's context unless
 * one was set beforehand.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.device;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.service.PhoneParametersService;

import java.util.List;

@FormulaOperandToken("D")
public class DeviceOperand extends Operand {

	@FormulaOperandArg(0)
	private String attribute;
	
	private PhoneParametersService phoneParametersService;

	@Override
	public List<Long> getReferencedFieldIds() {
		return null;
	}

	public String getAttribute() {
		return attribute;
	}
	
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	@Override
	public ExpressionValue calculateValue() {
		// A missing attribute or any unmatched name gives an invalid value. Matching is
		// case-sensitive, so "DeviceId" is not recognised.
		if(attribute==null) {
			return ExpressionValue.createInvalidValue();
		} else if(attribute.equals("deviceId")) {
			return new ExpressionValue(getPhoneParametersService().getDeviceId());
		} else if(attribute.equals("platform")) {
			// This is a fixed string, and no service call is made.
			return new ExpressionValue("android");
		} else if(attribute.equals("platformVersion")) {
			return new ExpressionValue(String.valueOf(getPhoneParametersService().getBuildVersion()));
		} else if(attribute.equals("chipId")) {
			return new ExpressionValue(String.valueOf(getPhoneParametersService().getChipId()));
		} else {
			return ExpressionValue.createInvalidValue();
		}
	}

	@Override
	public String getOperandDescription() {
		return getValue().getDescription();
	}

	public PhoneParametersService getPhoneParametersService() {
		// The service is created once on first use and reused afterwards.
		if(phoneParametersService==null) {
			phoneParametersService = new PhoneParametersService(getContext());
		}
		return phoneParametersService;
	}

	/**
	 * Setting a service before evaluation skips the lazy creation.
	 */
	public void setPhoneParametersService(
			PhoneParametersService phoneParametersService) {
		this.phoneParametersService = phoneParametersService;
	}
	
}
