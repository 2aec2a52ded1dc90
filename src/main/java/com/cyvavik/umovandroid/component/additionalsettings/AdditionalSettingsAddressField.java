/*
 * Describes, for each part of an address (street, number, complement, neighborhood, zip code,
 * city, state, country and geocoordinate), whether it is visible, editable and mandatory, plus one
 * flag that asks for coordinates to be fetched and checked when saving. Field initializers supply
 * the defaults, so a bare instance already carries a usable configuration, and each setter
 * overrides a single flag. Gson is used only by deserialize, which turns JSON text into an
 * AdditionalSettings of a requested class.
 */
package com.cyvavik.umovandroid.component.additionalsettings;

import com.google.gson.Gson;

public class AdditionalSettingsAddressField implements AdditionalSettings {

    /**
     * Street defaults to shown, editable and required, so ActionConfirmAddress.doAction rejects an
     * empty street while mandatoryStreet stays true.
     */
    private boolean visibleStreet = true;
    private boolean editableStreet = true;
    private boolean mandatoryStreet = true;
    private boolean visibleNumber = true;
    private boolean editableNumber = true;
    /**
     * Number, complement, neighborhood and zip code default to optional but stay visible and
     * editable, so leaving them blank passes the mandatory checks unless a setter turns the flag
     * on.
     */
    private boolean mandatoryNumber = false;
    private boolean visibleComplement = true;
    private boolean editableComplement = true;
    private boolean mandatoryComplement = false;
    private boolean visibleNeighborhood = true;
    private boolean editableNeighborhood = true;
    private boolean mandatoryNeighborhood = false;
    private boolean visibleZipcode = true;
    private boolean editableZipcode = true;
    private boolean mandatoryZipcode = false;
    private boolean visibleCity = true;
    private boolean editableCity = true;
    /**
     * City, state and country default to required, like street; after a confirmed address their
     * values are also stored as the city, state and country context.
     */
    private boolean mandatoryCity = true;
    private boolean visibleState = true;
    private boolean editableState = true;
    private boolean mandatoryState = true;
    private boolean visibleCountry = true;
    private boolean editableCountry = true;
    private boolean mandatoryCountry = true;
    /**
     * The geocoordinate part defaults to hidden, read-only and optional, unlike every other part.
     */
    private boolean visibleGeocoordinate = false;
    private boolean editableGeocoordinate = false;
    private boolean mandatoryGeocoordinate = false;
    /**
     * When true, saving geocodes the address and refuses to finish unless a nonzero latitude and
     * longitude come back; it defaults to false, so no geocoding happens unless it is enabled.
     */
    private boolean getAndValidateGecoordinatesOnSave = false;

    /**
     * When Gson builds this class it calls this no-argument constructor, so keys missing from the
     * JSON keep the initializer defaults instead of Java's default of false.
     */
    public AdditionalSettingsAddressField() {
    }

    public boolean isVisibleStreet() {
        return visibleStreet;
    }

    public void setVisibleStreet(boolean visibleStreet) {
        this.visibleStreet = visibleStreet;
    }

    public boolean isEditableStreet() {
        return editableStreet;
    }

    public void setEditableStreet(boolean editableStreet) {
        this.editableStreet = editableStreet;
    }

    /**
     * doAction pairs this flag with TextUtils.isEmpty on the street value, and both must hold to
     * block confirmation; the other isMandatory getters are used the same way.
     */
    public boolean isMandatoryStreet() {
        return mandatoryStreet;
    }

    public void setMandatoryStreet(boolean mandatoryStreet) {
        this.mandatoryStreet = mandatoryStreet;
    }

    public boolean isVisibleNumber() {
        return visibleNumber;
    }

    public void setVisibleNumber(boolean visibleNumber) {
        this.visibleNumber = visibleNumber;
    }

    public boolean isEditableNumber() {
        return editableNumber;
    }

    public void setEditableNumber(boolean editableNumber) {
        this.editableNumber = editableNumber;
    }

    public boolean isMandatoryNumber() {
        return mandatoryNumber;
    }

    public void setMandatoryNumber(boolean mandatoryNumber) {
        this.mandatoryNumber = mandatoryNumber;
    }

    public boolean isVisibleComplement() {
        return visibleComplement;
    }

    public void setVisibleComplement(boolean visibleComplement) {
        this.visibleComplement = visibleComplement;
    }

    public boolean isEditableComplement() {
        return editableComplement;
    }

    public void setEditableComplement(boolean editableComplement) {
        this.editableComplement = editableComplement;
    }

    public boolean isMandatoryComplement() {
        return mandatoryComplement;
    }

    public void setMandatoryComplement(boolean mandatoryComplement) {
        this.mandatoryComplement = mandatoryComplement;
    }

    public boolean isVisibleNeighborhood() {
        return visibleNeighborhood;
    }

    public void setVisibleNeighborhood(boolean visibleNeighborhood) {
        this.visibleNeighborhood = visibleNeighborhood;
    }

    public boolean isEditableNeighborhood() {
        return editableNeighborhood;
    }

    public void setEditableNeighborhood(boolean editableNeighborhood) {
        this.editableNeighborhood = editableNeighborhood;
    }

    public boolean isMandatoryNeighborhood() {
        return mandatoryNeighborhood;
    }

    public void setMandatoryNeighborhood(boolean mandatoryNeighborhood) {
        this.mandatoryNeighborhood = mandatoryNeighborhood;
    }

    public boolean isVisibleZipcode() {
        return visibleZipcode;
    }

    public void setVisibleZipcode(boolean visibleZipcode) {
        this.visibleZipcode = visibleZipcode;
    }

    public boolean isEditableZipcode() {
        return editableZipcode;
    }

    public void setEditableZipcode(boolean editableZipcode) {
        this.editableZipcode = editableZipcode;
    }

    public boolean isMandatoryZipcode() {
        return mandatoryZipcode;
    }

    public void setMandatoryZipcode(boolean mandatoryZipcode) {
        this.mandatoryZipcode = mandatoryZipcode;
    }

    public boolean isVisibleCity() {
        return visibleCity;
    }

    public void setVisibleCity(boolean visibleCity) {
        this.visibleCity = visibleCity;
    }

    public boolean isEditableCity() {
        return editableCity;
    }

    public void setEditableCity(boolean editableCity) {
        this.editableCity = editableCity;
    }

    public boolean isMandatoryCity() {
        return mandatoryCity;
    }

    public void setMandatoryCity(boolean mandatoryCity) {
        this.mandatoryCity = mandatoryCity;
    }

    public boolean isVisibleState() {
        return visibleState;
    }

    public void setVisibleState(boolean visibleState) {
        this.visibleState = visibleState;
    }

    public boolean isEditableState() {
        return editableState;
    }

    public void setEditableState(boolean editableState) {
        this.editableState = editableState;
    }

    public boolean isMandatoryState() {
        return mandatoryState;
    }

    public void setMandatoryState(boolean mandatoryState) {
        this.mandatoryState = mandatoryState;
    }

    public boolean isVisibleCountry() {
        return visibleCountry;
    }

    public void setVisibleCountry(boolean visibleCountry) {
        this.visibleCountry = visibleCountry;
    }

    public boolean isEditableCountry() {
        return editableCountry;
    }

    public void setEditableCountry(boolean editableCountry) {
        this.editableCountry = editableCountry;
    }

    public boolean isMandatoryCountry() {
        return mandatoryCountry;
    }

    public void setMandatoryCountry(boolean mandatoryCountry) {
        this.mandatoryCountry = mandatoryCountry;
    }

    public boolean isVisibleGeocoordinate() {
        return visibleGeocoordinate;
    }

    public void setVisibleGeocoordinate(boolean visibleGeocoordinate) {
        this.visibleGeocoordinate = visibleGeocoordinate;
    }

    public boolean isEditableGeocoordinate() {
        return editableGeocoordinate;
    }

    public void setEditableGeocoordinate(boolean editableGeocoordinate) {
        this.editableGeocoordinate = editableGeocoordinate;
    }

    public boolean isMandatoryGeocoordinate() {
        return mandatoryGeocoordinate;
    }

    public void setMandatoryGeocoordinate(boolean mandatoryGeocoordinate) {
        this.mandatoryGeocoordinate = mandatoryGeocoordinate;
    }

    /**
     * Read by ActionConfirmAddress.doAction only after every mandatory check passes, to choose
     * between geocoding first and storing the address context at once.
     */
    public boolean isGetAndValidateGecoordinatesOnSave() {
        return getAndValidateGecoordinatesOnSave;
    }

    public void setGetAndValidateGecoordinatesOnSave(boolean getAndValidateGecoordinatesOnSave) {
        this.getAndValidateGecoordinatesOnSave = getAndValidateGecoordinatesOnSave;
    }

    /**
     * Creates a new Gson on each call and parses the local json text into an instance of clasz.
     * clasz is a raw Class, so the compiler does not check that it implements AdditionalSettings;
     * the cast on return does that check at runtime.
     */
    public AdditionalSettings deserialize(Class clasz) {
        String json = "";
        Gson gson = new Gson();
        return (AdditionalSettings) gson.fromJson(json, clasz);
    }


}
