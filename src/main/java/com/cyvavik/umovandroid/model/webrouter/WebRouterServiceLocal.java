/*
 * Plain holder of a place's id, description, address and geoposition for the web router. The id is
 * a primitive long, so an id that was never set reads as 0 rather than null.
 */
package com.cyvavik.umovandroid.model.webrouter;

/**
 * The place of a schedule as sent to the web router.
 */
public class WebRouterServiceLocal {

	private long id;
	private String description;
	private String address;
	private String geoposition;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGeoposition() {
		return geoposition;
	}

	public void setGeoposition(String geoposition) {
		this.geoposition = geoposition;
	}
}
