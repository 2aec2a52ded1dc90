/*
 * Copies a local location record field by field into the ECA connector ServiceLocal that a
 * schedule uses as its service location. Text fields pass straight through, and the five dates go
 * through formatToEcaDate. Phone numbers, dialing codes, record numbers and the street number
 * become Long, and the five record values become Double, all through the GenericEcaBinder helpers.
 */
package com.cyvavik.umovandroid.model.eca.binder;

import br.com.alrorel.umov.eca.connector.context.input.ServiceLocal;

import com.cyvavik.umovandroid.model.Location;

public class LocationBinder extends GenericEcaBinder {

	/**
	 * A null location throws NullPointerException at the first getter; no field is checked for
	 * null beyond what the helpers do.
	 */
	public static ServiceLocal createBinder(Location domain) {
		
		ServiceLocal binder = new ServiceLocal();
		
		binder.setAlternativeIdentifier(domain.getAlternativeId());
		binder.setId(domain.getCentralId());
		binder.setCity(domain.getCity());
		binder.setCorporateName(domain.getCorporateName());
		binder.setCountry(domain.getCountry());

		binder.setRecordComplement1(domain.getCustomField1());
		binder.setRecordComplement2(domain.getCustomField2());
		binder.setRecordComplement3(domain.getCustomField3());
		binder.setRecordComplement4(domain.getCustomField4());
		binder.setRecordComplement5(domain.getCustomField5());
		binder.setRecordComplement6(domain.getCustomField6());
		binder.setRecordComplement7(domain.getCustomField7());
		binder.setRecordComplement8(domain.getCustomField8());
		binder.setRecordComplement9(domain.getCustomField9());
		binder.setRecordComplement10(domain.getCustomField10());

		// Empty or null dates become empty strings rather than null, so the connector always
		// receives a string here.
		binder.setRecordDate1(formatToEcaDate(domain.getDate1()));
		binder.setRecordDate2(formatToEcaDate(domain.getDate2()));
		binder.setRecordDate3(formatToEcaDate(domain.getDate3()));
		binder.setRecordDate4(formatToEcaDate(domain.getDate4()));
		binder.setRecordDate5(formatToEcaDate(domain.getDate5()));

		// Through toLong, a string value that does not parse becomes 0, and an int value is only
		// boxed.
		binder.setCellphoneStd(toLong(domain.getDddCellphone()));
		binder.setPhoneStd(toLong(domain.getDddPhone()));
		binder.setCellphoneIdd(toLong(domain.getDdiCellphone()));
		binder.setPhoneIdd(toLong(domain.getDdiPhone()));

		binder.setDescription(domain.getDescription());
		binder.setEmail(domain.getEmail());
		binder.setCityNeighborhood(domain.getNeighborhood());

		binder.setRecordNumber1(toLong(domain.getNumber1()));
		binder.setRecordNumber2(toLong(domain.getNumber2()));
		binder.setRecordNumber3(toLong(domain.getNumber3()));
		binder.setRecordNumber4(toLong(domain.getNumber4()));
		binder.setRecordNumber5(toLong(domain.getNumber5()));
		binder.setCellphoneNumber(toLong(domain.getNumberCellphone()));

		binder.setPhoneNumber(toLong(domain.getNumberPhone()));
		binder.setObservation(domain.getObservation());
		binder.setState(domain.getState());

		binder.setStreet(domain.getStreet());
		binder.setStreetComplement(domain.getStreetComplement());
		binder.setStreetNumber(toLong(domain.getStreetNumber()));
		binder.setStreetType(domain.getStreetType());

		binder.setRecordValue1(toDouble(domain.getValue1()));
		binder.setRecordValue2(toDouble(domain.getValue2()));
		binder.setRecordValue3(toDouble(domain.getValue3()));
		binder.setRecordValue4(toDouble(domain.getValue4()));
		binder.setRecordValue5(toDouble(domain.getValue5()));

		binder.setZipCode(domain.getZipCode());

		return binder;

	}
}
