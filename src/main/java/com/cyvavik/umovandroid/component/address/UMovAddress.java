/*
 * Serializable value object for a postal address. It is filled either from an
 * android.location.Address or field by field, and toString renders it as one comma-separated line.
 * toString writes street, number, complement, neighborhood, city, state and country in that order
 * and skips empty parts. It puts ", " before a part only when some earlier part is non-empty, so
 * the text never starts with a comma. TTAddress serialises it to JSON as the stored answer.
 */
package com.cyvavik.umovandroid.component.address;

import android.location.Address;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class UMovAddress implements Serializable {

	private String streetNumber;

	private String street;

	private String neighborhood;

	private String zipCode;

	private String city;

	private String state;

	private String country;

	/**
	 * Latitude and longitude joined by a comma, as built in the geocoder constructor.
	 */
	private String geocoordinate;

	private String complement;

	public String getStreetNumber() {
		return streetNumber;
	}

	/**
	 * A missing sub-thoroughfare becomes "" before setStreetNumber, whose matches call needs a
	 * non-null string. The geocoordinate always gets a value, because latitude and longitude are
	 * primitives.
	 */
	public UMovAddress(Address geocoderAddress) {
		setStreet(geocoderAddress.getThoroughfare());
		setStreetNumber(geocoderAddress.getSubThoroughfare() != null ? geocoderAddress.getSubThoroughfare() : "");
		setNeighborhood(geocoderAddress.getSubLocality());
		setZipCode(geocoderAddress.getPostalCode());
		setCity(geocoderAddress.getSubAdminArea());
		setState(geocoderAddress.getAdminArea());
		setCountry(geocoderAddress.getCountryName());
		setGeocoordinate(geocoderAddress.getLatitude() + "," + geocoderAddress.getLongitude());
	}

	public UMovAddress() {
	}

	public void setStreetNumber(String streetNumber) {
		// Only all-digit values are stored. "123" is kept, while "", "12A" or "s/n" leave the
		// previous value, which is null on a new object.
		if (streetNumber.matches("\\d+")) {
			this.streetNumber = streetNumber;
		}
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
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

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	@Override
	public String toString() {

		StringBuilder stringBuilder = new StringBuilder();
		if (isNotEmpty(getStreet())) {
			stringBuilder.append(getStreet());
		}

		if (isNotEmpty(getStreetNumber())) {
			// Each separator checks every earlier part, not only the adjacent one. Example: street
			// "Rua A", no number, complement "Apto 2" and city "X" give "Rua A, Apto 2, X".
			appendCommaWhenAttributePreviousNotEmpty(Arrays.asList(getStreet()), stringBuilder);
			stringBuilder.append(getStreetNumber());

		}

		if (isNotEmpty(getComplement())) {
			appendCommaWhenAttributePreviousNotEmpty(Arrays.asList(getStreet(), getStreetNumber()), stringBuilder);
			stringBuilder.append(getComplement());

		}

		if (isNotEmpty(getNeighborhood())) {
			appendCommaWhenAttributePreviousNotEmpty(Arrays.asList(getStreet(), getStreetNumber(), getComplement()), stringBuilder);
			stringBuilder.append(getNeighborhood());

		}

		if (isNotEmpty(getCity())) {
			appendCommaWhenAttributePreviousNotEmpty(Arrays.asList(getStreet(), getStreetNumber(), getComplement(), getNeighborhood()),
					stringBuilder);
			stringBuilder.append(getCity());
		}

		if (isNotEmpty(getState())) {
			appendCommaWhenAttributePreviousNotEmpty(Arrays.asList(getStreet(), getStreetNumber(), getComplement(), getNeighborhood(),
					getCity()), stringBuilder);
			stringBuilder.append(getState());
		}

		if (isNotEmpty(getCountry())) {
			appendCommaWhenAttributePreviousNotEmpty(Arrays.asList(getStreet(), getStreetNumber(), getComplement(), getNeighborhood(),
					getCity(), getState()), stringBuilder);
			stringBuilder.append(getCountry());
		}

		return stringBuilder.toString();
	}

	private boolean isNotEmpty(String value) {
		return value != null && !TextUtils.isEmpty(value);
	}

	private void appendCommaWhenAttributePreviousNotEmpty(List<String> attributes, StringBuilder stringBuilder) {
		// Appends at most one separator: the first non-empty earlier attribute adds it and ends
		// the loop.
		for (String value : attributes) {
			if (isNotEmpty(value)) {
				stringBuilder.append(", ");
				break;
			}
		}
	}

	public String getComplement() {
		return complement;
	}

	public void setComplement(String complement) {
		this.complement = complement;
	}

	public String getGeocoordinate() {
		return geocoordinate;
	}

	public void setGeocoordinate(String geocoordinate) {
		this.geocoordinate = geocoordinate;
	}
}
