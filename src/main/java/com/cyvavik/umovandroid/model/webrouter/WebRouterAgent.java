/*
 * Plain holder of the agent's id, name, address and positions for the web router. The id is a
 * boxed Long, so it can stay null, unlike the primitive id of WebRouterServiceLocal, which
 * defaults to 0.
 */
package com.cyvavik.umovandroid.model.webrouter;

/**
 * The agent as sent to the web router.
 */
public class WebRouterAgent {

	private Long id;
	private String name;
	private String address;
	private String geoposition;
	private String last_known_position;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getLast_known_position() {
		return last_known_position;
	}

	public void setLast_known_position(String last_known_position) {
		this.last_known_position = last_known_position;
	}
}
