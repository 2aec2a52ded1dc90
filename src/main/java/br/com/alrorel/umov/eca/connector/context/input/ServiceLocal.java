/*
 * Holds one service-location record as a mutable bean whose fields are read and written only
 * through matching getters and setters, with no checks or conversions. Every field has a reference
 * type, so null marks a value that was never set, and no primitive zero or false is ever filled
 * in. Linked objects such as the type, classification, agents and custom-field list are stored by
 * reference, so a change made through a returned object also shows in this record.
 */
package br.com.alrorel.umov.eca.connector.context.input;

import java.util.List;

public class ServiceLocal {
	
	/**
	 * Boxed Long, so a new instance holds null here; unboxing it into a long before it is set
	 * throws a NullPointerException.
	 */
	private Long id;
	/**
	 * Kept as free text beside id; nothing in this class ties the two together or requires either
	 * one to be present.
	 */
	private String alternativeIdentifier;
	private String description;
	/**
	 * Kept as one unparsed String; any split into parts or range check has to happen in the code
	 * that reads it.
	 */
	private String geoCoordinate;
	private String corporateName;
	private String streetType;
	private String street;
	/**
	 * Numeric, so only whole numbers fit and leading zeros are lost; the value 007 is held as 7.
	 */
	private Long streetNumber;
	private String streetComplement;
	private String zipCode;
	/**
	 * Each phone is split into three separate Long parts; as numbers they drop leading zeros, so a
	 * part written 051 is held as 51, and joining the parts back into one number is left to
	 * callers.
	 */
	private Long cellphoneIdd;
	private Long cellphoneStd;
	private Long cellphoneNumber;
	private Long phoneIdd;
	private Long phoneStd;
	private Long phoneNumber;
	private String email;
	/**
	 * Address parts are independent Strings with no format or consistency rules applied between
	 * them.
	 */
	private String cityNeighborhood;
	private String city;
	private String state;
	private String country;
	private String observation;
	/**
	 * Linked objects are held by reference and may be null; setting one leaves the others
	 * unchanged.
	 */
	private ServiceLocalType serviceLocalType;
	private ServiceLocalClassification serviceLocalClassification;
	private Local3Dimension local3Dimension;
	/**
	 * Generic numbered slots: five Longs, ten String complements, five String dates and five
	 * Doubles. This class gives no meaning to any slot and does not link slots that share an
	 * index.
	 */
	private Long recordNumber1;
	private Long recordNumber2;
	private Long recordNumber3;
	private Long recordNumber4;
	private Long recordNumber5;
	private String recordComplement1;
	private String recordComplement2;
	private String recordComplement3;
	private String recordComplement4;
	private String recordComplement5;
	private String recordComplement6;
	private String recordComplement7;
	private String recordComplement8;
	private String recordComplement9;
	private String recordComplement10;
	/**
	 * Dates are stored as raw Strings and never parsed, so their format and validity are whatever
	 * the producer sent; comparing them as text sorts correctly only if the format is fixed-width
	 * and starts with the largest unit.
	 */
	private String recordDate1;
	private String recordDate2;
	private String recordDate3;
	private String recordDate4;
	private String recordDate5;
	/**
	 * Double carries binary rounding, for example 0.1 + 0.2 gives 0.30000000000000004, so exact
	 * decimal amounts may shift under arithmetic.
	 */
	private Double recordValue1;
	private Double recordValue2;
	private Double recordValue3;
	private Double recordValue4;
	private Double recordValue5;
	/**
	 * Three states: TRUE, FALSE and null when unset; writing if (getActive()) throws on null, so
	 * compare with Boolean.TRUE instead.
	 */
	private Boolean active;
	/**
	 * A single Character, or null when unset.
	 */
	private Character origin;
	/**
	 * Audit timestamps are raw Strings like the record dates, with no parsing or ordering check
	 * between insert and last update.
	 */
	private String insertDateTime;
	/**
	 * Agent references for insert, last update and the accountable agent may all be null and are
	 * not checked against each other.
	 */
	private Agent agentInsert;
	private String lastUpdateDateTime;
	private Agent agentLastUpdate;
	private Agent accountable;
	/**
	 * Null until set; callers must check for null before iterating.
	 */
	private List<CustomField> customFields;
	
	/**
	 * May return null for a new or partly filled record.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAlternativeIdentifier() {
		return alternativeIdentifier;
	}

	public void setAlternativeIdentifier(String alternativeIdentifier) {
		this.alternativeIdentifier = alternativeIdentifier;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGeoCoordinate() {
		return geoCoordinate;
	}

	public void setGeoCoordinate(String geoCoordinate) {
		this.geoCoordinate = geoCoordinate;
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

	public Long getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(Long streetNumber) {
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

	public Long getCellphoneIdd() {
		return cellphoneIdd;
	}

	public void setCellphoneIdd(Long cellphoneIdd) {
		this.cellphoneIdd = cellphoneIdd;
	}

	public Long getCellphoneStd() {
		return cellphoneStd;
	}

	public void setCellphoneStd(Long cellphoneStd) {
		this.cellphoneStd = cellphoneStd;
	}

	public Long getCellphoneNumber() {
		return cellphoneNumber;
	}

	public void setCellphoneNumber(Long cellphoneNumber) {
		this.cellphoneNumber = cellphoneNumber;
	}

	public Long getPhoneIdd() {
		return phoneIdd;
	}

	public void setPhoneIdd(Long phoneIdd) {
		this.phoneIdd = phoneIdd;
	}

	public Long getPhoneStd() {
		return phoneStd;
	}

	public void setPhoneStd(Long phoneStd) {
		this.phoneStd = phoneStd;
	}

	public Long getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(Long phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCityNeighborhood() {
		return cityNeighborhood;
	}

	public void setCityNeighborhood(String cityNeighborhood) {
		this.cityNeighborhood = cityNeighborhood;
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

	public ServiceLocalType getServiceLocalType() {
		return serviceLocalType;
	}

	public void setServiceLocalType(ServiceLocalType serviceLocalType) {
		this.serviceLocalType = serviceLocalType;
	}

	public ServiceLocalClassification getServiceLocalClassification() {
		return serviceLocalClassification;
	}

	public void setServiceLocalClassification(ServiceLocalClassification serviceLocalClassification) {
		this.serviceLocalClassification = serviceLocalClassification;
	}

	public Local3Dimension getLocal3Dimension() {
		return local3Dimension;
	}

	public void setLocal3Dimension(Local3Dimension local3Dimension) {
		this.local3Dimension = local3Dimension;
	}

	public Long getRecordNumber1() {
		return recordNumber1;
	}

	public void setRecordNumber1(Long recordNumber1) {
		this.recordNumber1 = recordNumber1;
	}

	public Long getRecordNumber2() {
		return recordNumber2;
	}

	public void setRecordNumber2(Long recordNumber2) {
		this.recordNumber2 = recordNumber2;
	}

	public Long getRecordNumber3() {
		return recordNumber3;
	}

	public void setRecordNumber3(Long recordNumber3) {
		this.recordNumber3 = recordNumber3;
	}

	public Long getRecordNumber4() {
		return recordNumber4;
	}

	public void setRecordNumber4(Long recordNumber4) {
		this.recordNumber4 = recordNumber4;
	}

	public Long getRecordNumber5() {
		return recordNumber5;
	}

	public void setRecordNumber5(Long recordNumber5) {
		this.recordNumber5 = recordNumber5;
	}

	public String getRecordComplement1() {
		return recordComplement1;
	}

	public void setRecordComplement1(String recordComplement1) {
		this.recordComplement1 = recordComplement1;
	}

	public String getRecordComplement2() {
		return recordComplement2;
	}

	public void setRecordComplement2(String recordComplement2) {
		this.recordComplement2 = recordComplement2;
	}

	public String getRecordComplement3() {
		return recordComplement3;
	}

	public void setRecordComplement3(String recordComplement3) {
		this.recordComplement3 = recordComplement3;
	}

	public String getRecordComplement4() {
		return recordComplement4;
	}

	public void setRecordComplement4(String recordComplement4) {
		this.recordComplement4 = recordComplement4;
	}

	public String getRecordComplement5() {
		return recordComplement5;
	}

	public void setRecordComplement5(String recordComplement5) {
		this.recordComplement5 = recordComplement5;
	}

	public String getRecordComplement6() {
		return recordComplement6;
	}

	public void setRecordComplement6(String recordComplement6) {
		this.recordComplement6 = recordComplement6;
	}

	public String getRecordComplement7() {
		return recordComplement7;
	}

	public void setRecordComplement7(String recordComplement7) {
		this.recordComplement7 = recordComplement7;
	}

	public String getRecordComplement8() {
		return recordComplement8;
	}

	public void setRecordComplement8(String recordComplement8) {
		this.recordComplement8 = recordComplement8;
	}

	public String getRecordComplement9() {
		return recordComplement9;
	}

	public void setRecordComplement9(String recordComplement9) {
		this.recordComplement9 = recordComplement9;
	}

	public String getRecordComplement10() {
		return recordComplement10;
	}

	public void setRecordComplement10(String recordComplement10) {
		this.recordComplement10 = recordComplement10;
	}

	public String getRecordDate1() {
		return recordDate1;
	}

	public void setRecordDate1(String recordDate1) {
		this.recordDate1 = recordDate1;
	}

	public String getRecordDate2() {
		return recordDate2;
	}

	public void setRecordDate2(String recordDate2) {
		this.recordDate2 = recordDate2;
	}

	public String getRecordDate3() {
		return recordDate3;
	}

	public void setRecordDate3(String recordDate3) {
		this.recordDate3 = recordDate3;
	}

	public String getRecordDate4() {
		return recordDate4;
	}

	public void setRecordDate4(String recordDate4) {
		this.recordDate4 = recordDate4;
	}

	public String getRecordDate5() {
		return recordDate5;
	}

	public void setRecordDate5(String recordDate5) {
		this.recordDate5 = recordDate5;
	}

	public Double getRecordValue1() {
		return recordValue1;
	}

	public void setRecordValue1(Double recordValue1) {
		this.recordValue1 = recordValue1;
	}

	public Double getRecordValue2() {
		return recordValue2;
	}

	public void setRecordValue2(Double recordValue2) {
		this.recordValue2 = recordValue2;
	}

	public Double getRecordValue3() {
		return recordValue3;
	}

	public void setRecordValue3(Double recordValue3) {
		this.recordValue3 = recordValue3;
	}

	public Double getRecordValue4() {
		return recordValue4;
	}

	public void setRecordValue4(Double recordValue4) {
		this.recordValue4 = recordValue4;
	}

	public Double getRecordValue5() {
		return recordValue5;
	}

	public void setRecordValue5(Double recordValue5) {
		this.recordValue5 = recordValue5;
	}

	/**
	 * Returns the Boolean object itself, so a null result reaches the caller unchanged.
	 */
	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	/**
	 * Returns null when no origin was set.
	 */
	public Character getOrigin() {
		return origin;
	}

	public void setOrigin(Character origin) {
		this.origin = origin;
	}

	public String getInsertDateTime() {
		return insertDateTime;
	}

	public void setInsertDateTime(String insertDateTime) {
		this.insertDateTime = insertDateTime;
	}

	public Agent getAgentInsert() {
		return agentInsert;
	}

	public void setAgentInsert(Agent agentInsert) {
		this.agentInsert = agentInsert;
	}

	public String getLastUpdateDateTime() {
		return lastUpdateDateTime;
	}

	public void setLastUpdateDateTime(String lastUpdateDateTime) {
		this.lastUpdateDateTime = lastUpdateDateTime;
	}

	public Agent getAgentLastUpdate() {
		return agentLastUpdate;
	}

	public void setAgentLastUpdate(Agent agentLastUpdate) {
		this.agentLastUpdate = agentLastUpdate;
	}

	/**
	 * Returns the stored Agent itself, not a copy.
	 */
	public Agent getAccountable() {
		return accountable;
	}

	public void setAccountable(Agent accountable) {
		this.accountable = accountable;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from it changes this record.
	 */
	public List<CustomField> getCustomFields() {
		return customFields;
	}

	/**
	 * Keeps the caller's list reference: later changes the caller makes to that list show here,
	 * and passing null clears the field.
	 */
	public void setCustomFields(List<CustomField> customFields) {
		this.customFields = customFields;
	}

}
