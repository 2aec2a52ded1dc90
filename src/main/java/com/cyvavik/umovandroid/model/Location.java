/*
 * Keeps the data of a client location row as plain values: its address, contact, custom,
 * classification and coordinate fields. It also builds display text from them. The two
 * formatted-address methods nest joinAddress calls, so empty parts and the separators around them
 * drop out at each level. getLatitude and getLongitude both parse geoCoordinate through
 * getCoordinate and answer null instead of throwing on missing or malformed text. Every other
 * member is a plain accessor, and cloning comes from BaseEntity as a shallow copy.
 */
package com.cyvavik.umovandroid.model;

/**
 * The place where a task is executed (the task's client). centralId is the server's id, id the
 * local row id.
 */
public class Location extends BaseEntity {

	/**
	 * Java serialization checks this value when reading, so a stored Location can be read back
	 * only by a build that uses the same value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 0 until set and is independent of the inherited getId; setting one does not change
	 * the other.
	 */
	private long centralId;
	private String alternativeId;
	private String description;
	private String corporateName;
	private String streetType;
	private String street;
	private String streetNumber;
	private String streetComplement;
	private String zipCode;
	private String ddiCellphone;
	private String dddCellphone;
	private String numberCellphone;
	private String ddiPhone;
	private String dddPhone;
	private String numberPhone;
	private String email;
	private String neighborhood;
	private String city;
	private String state;
	private String country;
	private String observation;
	/**
	 * The numbered number, date and value fields are all held as text; nothing in this class
	 * parses or checks them.
	 */
	private String number1;
	private String number2;
	private String number3;
	private String number4;
	private String number5;
	private String customField1;
	private String customField2;
	private String customField3;
	private String customField4;
	private String customField5;
	private String customField6;
	private String customField7;
	private String customField8;
	private String customField9;
	private String customField10;
	private String date1;
	private String date2;
	private String date3;
	private String date4;
	private String date5;
	private String value1;
	private String value2;
	private String value3;
	private String value4;
	private String value5;
	/**
	 * Each of these ids is kept next to its description; neither is derived from the other here.
	 */
	private String level6Id;
	private String level6Description;
	private String locationTypeId;
	private String locationTypeDescription;
	private String classificationId;
	private String classificationDescription;
	private String dimension3Id;
	private String dimension3Description;
	private String levelAId;
	private String levelADescription;
	private String levelXId;
	private String levelXDescription;
	private String customFieldsUniqueField;
	/**
	 * Kept as text and parsed again on every getLatitude or getLongitude call, so a malformed
	 * value is not rejected when set and only shows up later as a null coordinate.
	 */
	private String geoCoordinate;
	private boolean denyEdition;
	private String urlIconDownload;

	public long getCentralId() {
		return centralId;
	}

	public void setCentralId(long centralId) {
		this.centralId = centralId;
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCorporateName() {
		return corporateName;
	}

	public void setCorporateName(String corporateName) {
		this.corporateName = corporateName;
	}

	public String getStreetType() {
		return streetType;
	}

	public void setStreetType(String streetType) {
		this.streetType = streetType;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getStreetComplement() {
		return streetComplement;
	}

	public void setStreetComplement(String streetComplement) {
		this.streetComplement = streetComplement;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getDdiCellphone() {
		return ddiCellphone;
	}

	public void setDdiCellphone(String ddiCellphone) {
		this.ddiCellphone = ddiCellphone;
	}

	public String getDddCellphone() {
		return dddCellphone;
	}

	public void setDddCellphone(String dddCellphone) {
		this.dddCellphone = dddCellphone;
	}

	public String getNumberCellphone() {
		return numberCellphone;
	}

	public void setNumberCellphone(String numberCellphone) {
		this.numberCellphone = numberCellphone;
	}

	public String getDdiPhone() {
		return ddiPhone;
	}

	public void setDdiPhone(String ddiPhone) {
		this.ddiPhone = ddiPhone;
	}

	public String getDddPhone() {
		return dddPhone;
	}

	public void setDddPhone(String dddPhone) {
		this.dddPhone = dddPhone;
	}

	public String getNumberPhone() {
		return numberPhone;
	}

	public void setNumberPhone(String numberPhone) {
		this.numberPhone = numberPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public void setNeighborhood(String neighborhood) {
		this.neighborhood = neighborhood;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public String getNumber1() {
		return number1;
	}

	public void setNumber1(String number1) {
		this.number1 = number1;
	}

	public String getNumber2() {
		return number2;
	}

	public void setNumber2(String number2) {
		this.number2 = number2;
	}

	public String getNumber3() {
		return number3;
	}

	public void setNumber3(String number3) {
		this.number3 = number3;
	}

	public String getNumber4() {
		return number4;
	}

	public void setNumber4(String number4) {
		this.number4 = number4;
	}

	public String getNumber5() {
		return number5;
	}

	public void setNumber5(String number5) {
		this.number5 = number5;
	}

	public String getCustomField1() {
		return customField1;
	}

	public void setCustomField1(String customField1) {
		this.customField1 = customField1;
	}

	public String getCustomField2() {
		return customField2;
	}

	public void setCustomField2(String customField2) {
		this.customField2 = customField2;
	}

	public String getCustomField3() {
		return customField3;
	}

	public void setCustomField3(String customField3) {
		this.customField3 = customField3;
	}

	public String getCustomField4() {
		return customField4;
	}

	public void setCustomField4(String customField4) {
		this.customField4 = customField4;
	}

	public String getCustomField5() {
		return customField5;
	}

	public void setCustomField5(String customField5) {
		this.customField5 = customField5;
	}

	public String getCustomField6() {
		return customField6;
	}

	public void setCustomField6(String customField6) {
		this.customField6 = customField6;
	}

	public String getCustomField7() {
		return customField7;
	}

	public void setCustomField7(String customField7) {
		this.customField7 = customField7;
	}

	public String getCustomField8() {
		return customField8;
	}

	public void setCustomField8(String customField8) {
		this.customField8 = customField8;
	}

	public String getCustomField9() {
		return customField9;
	}

	public void setCustomField9(String customField9) {
		this.customField9 = customField9;
	}

	public String getCustomField10() {
		return customField10;
	}

	public void setCustomField10(String customField10) {
		this.customField10 = customField10;
	}

	public String getDate1() {
		return date1;
	}

	public void setDate1(String date1) {
		this.date1 = date1;
	}

	public String getDate2() {
		return date2;
	}

	public void setDate2(String date2) {
		this.date2 = date2;
	}

	public String getDate3() {
		return date3;
	}

	public void setDate3(String date3) {
		this.date3 = date3;
	}

	public String getDate4() {
		return date4;
	}

	public void setDate4(String date4) {
		this.date4 = date4;
	}

	public String getDate5() {
		return date5;
	}

	public void setDate5(String date5) {
		this.date5 = date5;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getValue3() {
		return value3;
	}

	public void setValue3(String value3) {
		this.value3 = value3;
	}

	public String getValue4() {
		return value4;
	}

	public void setValue4(String value4) {
		this.value4 = value4;
	}

	public String getValue5() {
		return value5;
	}

	public void setValue5(String value5) {
		this.value5 = value5;
	}

	public String getLevel6Id() {
		return level6Id;
	}

	public void setLevel6Id(String level6Id) {
		this.level6Id = level6Id;
	}

	public String getLevel6Description() {
		return level6Description;
	}

	public void setLevel6Description(String level6Description) {
		this.level6Description = level6Description;
	}

	public String getLocationTypeId() {
		return locationTypeId;
	}

	public void setLocationTypeId(String locationTypeId) {
		this.locationTypeId = locationTypeId;
	}

	public String getLocationTypeDescription() {
		return locationTypeDescription;
	}

	public void setLocationTypeDescription(String locationTypeDescription) {
		this.locationTypeDescription = locationTypeDescription;
	}

	public String getClassificationId() {
		return classificationId;
	}

	public void setClassificationId(String classificationId) {
		this.classificationId = classificationId;
	}

	public String getClassificationDescription() {
		return classificationDescription;
	}

	public void setClassificationDescription(String classificationDescription) {
		this.classificationDescription = classificationDescription;
	}

	public String getDimension3Id() {
		return dimension3Id;
	}

	public void setDimension3Id(String dimension3Id) {
		this.dimension3Id = dimension3Id;
	}

	public String getDimension3Description() {
		return dimension3Description;
	}

	public void setDimension3Description(String dimension3Description) {
		this.dimension3Description = dimension3Description;
	}

	public String getLevelAId() {
		return levelAId;
	}

	public void setLevelAId(String levelAId) {
		this.levelAId = levelAId;
	}

	public String getLevelADescription() {
		return levelADescription;
	}

	public void setLevelADescription(String levelADescription) {
		this.levelADescription = levelADescription;
	}

	public String getLevelXId() {
		return levelXId;
	}

	public void setLevelXId(String levelXId) {
		this.levelXId = levelXId;
	}

	public String getLevelXDescription() {
		return levelXDescription;
	}

	public void setLevelXDescription(String levelXDescription) {
		this.levelXDescription = levelXDescription;
	}

	public String getCustomFieldsUniqueField() {
		return customFieldsUniqueField;
	}

	public void setCustomFieldsUniqueField(String customFieldsUniqueField) {
		this.customFieldsUniqueField = customFieldsUniqueField;
	}

	public String getGeoCoordinate() {
		return geoCoordinate;
	}

	public void setGeoCoordinate(String geoCoordinate) {
		this.geoCoordinate = geoCoordinate;
	}

	public boolean isDenyEdition() {
		return denyEdition;
	}

	public void setDenyEdition(boolean denyEdition) {
		this.denyEdition = denyEdition;
	}

	public String getUrlIconDownload() {
		return urlIconDownload;
	}

	public void setUrlIconDownload(String urlIconDownload) {
		this.urlIconDownload = urlIconDownload;
	}

	/**
	 * The address on one line, leaving out empty parts: "<type> <street>, <number> <complement> -
	 * <neighborhood> - <city> - <state>". Empty when the location has no address.
	 */
	public String getFormattedAddress() {
		// Builds in three levels: type and street joined by a space, and number and complement
		// joined by a space; those two are joined by a comma; then that result, neighborhood, city
		// and state are joined by " - ". For example, streetType "Av", street "Central",
		// streetNumber "10", no complement, empty neighborhood, city "X" and state "Y" give "Av
		// Central, 10 - X - Y"; the empty neighborhood adds no separator. With no street data the
		// text starts with the neighborhood or city.
		return joinAddress(" - ", joinAddress(", ", joinAddress(" ", streetType, street),
				joinAddress(" ", streetNumber, streetComplement)), neighborhood, city, state);
	}

	/**
	 * The shorter address shown under a task: "<type> <street>, <number> - <city>".
	 */
	public String getFormattedAddressToShowAtTaskList() {
		// Leaves out complement, neighborhood and state. With the same example values it gives "Av
		// Central, 10 - X"; with only a city set it gives just the city, and with none of these
		// fields set it gives an empty string.
		return joinAddress(" - ", joinAddress(", ", joinAddress(" ", streetType, street), streetNumber), city);
	}

	/**
	 * The latitude of geoCoordinate ("<latitude>,<longitude>"), or null when it has none.
	 */
	public Double getLatitude() {
		// Index 0 of the split text is the latitude.
		return getCoordinate(0);
	}

	public Double getLongitude() {
		// Index 1 of the split text; gives null in the same cases as getLatitude.
		return getCoordinate(1);
	}

	private Double getCoordinate(int index) {
		if (geoCoordinate == null) {
			return null;
		}
		// String.split drops trailing empty parts, so "12.5," yields one element and "" yields one
		// empty element; both then fail the length check and give null.
		String[] coordinates = geoCoordinate.split(",");
		// Exactly two parts are required: "1,2,3" or a value without a comma gives null for both
		// coordinates.
		if (coordinates.length != 2) {
			return null;
		}
		try {
			// Trimming lets "12.5, -48.1" parse, since the space after the comma is removed before
			// Double.valueOf.
			return Double.valueOf(coordinates[index].trim());
		} catch (NumberFormatException exception) {
			// Non-numeric text gives null for that coordinate only; the other may still parse, as
			// "abc,5" gives a null latitude and a longitude of 5.
			return null;
		}
	}

	/**
	 * Joins the non-empty parts with the separator; null parts and parts of only spaces are
	 * skipped.
	 */
	private static String joinAddress(String separator, String... parts) {
		StringBuilder address = new StringBuilder();
		for (String part : parts) {
			// A part that is only spaces counts as empty, so it adds neither text nor separator.
			if (part != null && part.trim().length() > 0) {
				// The separator goes only between kept parts, never before the first one or after
				// the last.
				if (address.length() > 0) {
					address.append(separator);
				}
				// Parts are appended trimmed, so outer spaces in stored fields do not reach the
				// result.
				address.append(part.trim());
			}
		}
		// Returns an empty string, not null, when every part is empty or null.
		return address.toString();
	}
}
