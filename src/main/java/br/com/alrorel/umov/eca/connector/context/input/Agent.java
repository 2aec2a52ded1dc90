/*
 * Holds the agent's data for a connector's input context, each value boxed so it can be null when
 * not given. Only id, workspaceId and login have setters; every other field has just a getter, so
 * this class itself offers no way to change it. Getters hand back the stored reference, so the
 * customFields list a caller gets is the agent's own list.
 */
package br.com.alrorel.umov.eca.connector.context.input;

import java.util.List;

/**
 * The agent (who) of an input context. Record dates are text in yyyy-mm-dd form, checked by
 * AgentXmlSerializer.
 */
public class Agent {

	private Long id;
	private Long workspaceId;
	private String name;
	/**
	 * A Boolean wrapper: null is a third state besides true and false, and unboxing a null one in
	 * an if statement throws a NullPointerException.
	 */
	private Boolean active;
	private String alternativeIdentifier;
	private String observation;
	private AgentType agentType;
	private String city;
	private String neighborhood;
	private String country;
	private String state;
	private String street;
	private String streetType;
	private String zipCode;
	private String email;
	/**
	 * Held as a Long, so only whole numbers fit here; text such as a suffix letter has no place in
	 * this field.
	 */
	private Long streetNumber;
	private String streetComplement;
	/**
	 * Phone numbers are split into international code, area code and number, each a Long; a Long
	 * keeps no leading zeros, so an area code typed as 051 is held as 51.
	 */
	private Long cellphoneIdd;
	private Long cellphoneStd;
	private Long cellphone;
	private Long phoneIdd;
	private Long phoneStd;
	private Long phone;
	/**
	 * Generic record slots come in fixed numbered sets with no list behind them: five whole
	 * numbers, ten texts, five dates and five decimal values.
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
	 * Dates are kept as String, so nothing in this class rejects text that is not a valid date.
	 */
	private String recordDate1;
	private String recordDate2;
	private String recordDate3;
	private String recordDate4;
	private String recordDate5;
	/**
	 * Double is binary floating point, so a decimal value such as 0.1 is held only approximately.
	 */
	private Double recordValue1;
	private Double recordValue2;
	private Double recordValue3;
	private Double recordValue4;
	private Double recordValue5;
	private String login;
	/**
	 * centerwebUser, mobileUser and biUser are separate Boolean flags, so any mix of them,
	 * including all null, can be held at once.
	 */
	private Boolean centerwebUser;
	private Boolean mobileUser;
	private Boolean biUser;
	private String biUserRole;
	private Boolean inputWebAsAnotherUser;
	private String centerwebUserRole;
	private Boolean validateClient;
	/**
	 * A single-character code; no meaning for its values is given here.
	 */
	private Character exportStatus;
	/**
	 * May be null as well as empty; getCustomFields returns this same list, not a copy.
	 */
	private List<CustomField> customFields;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getWorkspaceId() {
		return workspaceId;
	}

	public void setWorkspaceId(Long workspaceId) {
		this.workspaceId = workspaceId;
	}

	public String getName() {
		return name;
	}

	public Boolean getActive() {
		return active;
	}

	public String getAlternativeIdentifier() {
		return alternativeIdentifier;
	}

	public String getObservation() {
		return observation;
	}

	public AgentType getAgentType() {
		return agentType;
	}

	public String getCity() {
		return city;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public String getCountry() {
		return country;
	}

	public String getState() {
		return state;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetType() {
		return streetType;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getEmail() {
		return email;
	}

	public Long getStreetNumber() {
		return streetNumber;
	}

	public String getStreetComplement() {
		return streetComplement;
	}

	public Long getCellphoneIdd() {
		return cellphoneIdd;
	}

	public Long getCellphoneStd() {
		return cellphoneStd;
	}

	public Long getCellphone() {
		return cellphone;
	}

	public Long getPhoneIdd() {
		return phoneIdd;
	}

	public Long getPhoneStd() {
		return phoneStd;
	}

	public Long getPhone() {
		return phone;
	}

	public Long getRecordNumber1() {
		return recordNumber1;
	}

	public Long getRecordNumber2() {
		return recordNumber2;
	}

	public Long getRecordNumber3() {
		return recordNumber3;
	}

	public Long getRecordNumber4() {
		return recordNumber4;
	}

	public Long getRecordNumber5() {
		return recordNumber5;
	}

	public String getRecordComplement1() {
		return recordComplement1;
	}

	public String getRecordComplement2() {
		return recordComplement2;
	}

	public String getRecordComplement3() {
		return recordComplement3;
	}

	public String getRecordComplement4() {
		return recordComplement4;
	}

	public String getRecordComplement5() {
		return recordComplement5;
	}

	public String getRecordComplement6() {
		return recordComplement6;
	}

	public String getRecordComplement7() {
		return recordComplement7;
	}

	public String getRecordComplement8() {
		return recordComplement8;
	}

	public String getRecordComplement9() {
		return recordComplement9;
	}

	public String getRecordComplement10() {
		return recordComplement10;
	}

	public String getRecordDate1() {
		return recordDate1;
	}

	public String getRecordDate2() {
		return recordDate2;
	}

	public String getRecordDate3() {
		return recordDate3;
	}

	public String getRecordDate4() {
		return recordDate4;
	}

	public String getRecordDate5() {
		return recordDate5;
	}

	public Double getRecordValue1() {
		return recordValue1;
	}

	public Double getRecordValue2() {
		return recordValue2;
	}

	public Double getRecordValue3() {
		return recordValue3;
	}

	public Double getRecordValue4() {
		return recordValue4;
	}

	public Double getRecordValue5() {
		return recordValue5;
	}

	public String getLogin() {
		return login;
	}

	/**
	 * Stores the login as given, with no trimming or checks.
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	public Boolean getCenterwebUser() {
		return centerwebUser;
	}

	public Boolean getMobileUser() {
		return mobileUser;
	}

	public Boolean getBiUser() {
		return biUser;
	}

	public String getBiUserRole() {
		return biUserRole;
	}

	public Boolean getInputWebAsAnotherUser() {
		return inputWebAsAnotherUser;
	}

	public String getCenterwebUserRole() {
		return centerwebUserRole;
	}

	public Boolean getValidateClient() {
		return validateClient;
	}

	public Character getExportStatus() {
		return exportStatus;
	}

	public List<CustomField> getCustomFields() {
		return customFields;
	}

}
