/*
 * One location row returned by a location search, with id, description, details, address,
 * observation and a start and end date. It is Serializable and implements Listable with a fixed
 * task icon.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.twi.R;

import java.io.Serializable;
import java.util.Date;

/**
 * Classe para retornar uma lista de locations de acordo com uma query
 * 
 */
public class LocationQueryResult implements Listable, Serializable {
	private static final long serialVersionUID = 1L;
	private String description;
	private long locationId;
	private String locationDetails;
	/**
	 * Start and end are separate Date references stored as given; nothing here checks their order.
	 */
	private Date startDate;
	private Date endDate;
	private String observation;
	private String locationAddress;

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public long getLocationId() {
		return locationId;
	}

	/**
	 * Turns each '#' in the description into a line break, so "Store 12#Main St" prints on two
	 * lines. It requires the description to be set, since that field has no default.
	 */
	public String toString() {
		return getDescription().replace('#', '\n');
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getLocationDetails() {
		return locationDetails;
	}

	public void setLocationDetails(String locationDetails) {
		this.locationDetails = locationDetails;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}

	public String getLocationAddress() {
		return locationAddress;
	}

	/**
	 * Returns true, telling Listable callers to take the icon from getDrawableResourceId, which
	 * always returns the task drawable.
	 */
	@Override
	public boolean mustReturnIconThroughGetDrawableResourceId() {
		return true;
	}

	@Override
	public int getDrawableResourceId() {
		return R.drawable.icon_task;
	}

	/**
	 * No per-record icon is loaded, and the matching URL getter returns null.
	 */
	@Override
	public boolean mustLoadIconByRecordOnAlertDialogList() {

		return false;
	}

	@Override
	public String getUrlIconDownloadForAlertDialogList() {
		return null;
	}
}
