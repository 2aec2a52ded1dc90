/*
 * Checks the address parts passed to the constructor against the mandatory flags in
 * AdditionalSettingsAddressField, can geocode them, and on success hands the resulting UMovAddress
 * back to the calling activity. doAction runs the checks. createUmovAddress copies the parts into
 * uMovAddress, and storeAddressContextPreferences records city, state and country in AppRuntime
 * and in the suggestion adapter and then sets success. onActionFinishAfterRunOnBackgroundThread
 * reads success and uMovAddress, so it depends on doAction having run first.
 */
package com.cyvavik.umovandroid.component.address;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.Log;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsAddressField;
import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsFactory;
import com.cyvavik.umovandroid.util.AppRuntime;

import java.util.List;

public class ActionConfirmAddress extends LinkedAction {

    private String street;
    private String number;
    private String complement;
    private String neighborhood;
    private String zipcode;
    private String city;
    private String state;
    private String country;
    private String geocoordinate;
    private UMovAddress uMovAddress;
    private SuggestedAddressAdapter suggestedAddressAdapter;
    private Geocoder geocoder;
    private AdditionalSettingsAddressField additionalSettingsAddressField;

    /**
     * Field initializers run right after super(activity, true) returns and before the constructor
     * body, so getActivity() is called at that point.
     */
    private AppRuntime appRuntime = new AppRuntime(getActivity());

    /**
     * Starts false and is set only by storeAddressContextPreferences; it decides whether the
     * result intent is sent and the activity finished.
     */
    private boolean success;

    /**
     * The String parameters are the address part values themselves, stored as they are. The JSON
     * string becomes the settings object through AdditionalSettingsFactory, and a single Geocoder
     * is built here for doAction to reuse.
     */
    public ActionConfirmAddress(Activity activity, String fieldStreetName, String fieldNumberName,
                                String fieldComplementName, String fieldNeighborhoodName, String fieldZipCodeName, String fieldCityName, String fieldStateName,
                                String fieldCountryName, String fieldGeocoordinateName,
                                SuggestedAddressAdapter suggestedAddressAdapter, String endUserDataJSONForAdditionalSettings) {
        super(activity, true);
        this.street = fieldStreetName;
        this.number = fieldNumberName;
        this.complement = fieldComplementName;
        this.neighborhood = fieldNeighborhoodName;
        this.zipcode = fieldZipCodeName;
        this.city = fieldCityName;
        this.state = fieldStateName;
        this.country = fieldCountryName;
        this.geocoordinate = fieldGeocoordinateName;
        this.suggestedAddressAdapter = suggestedAddressAdapter;
        geocoder = new Geocoder(getActivity());
        additionalSettingsAddressField = AdditionalSettingsFactory.INSTANCE.createAdditionalSettings(AdditionalSettingsAddressField.class, endUserDataJSONForAdditionalSettings);
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void doAction() {

        // The checks run in a fixed order and stop at the first part that is empty (null or
        // zero-length) and flagged mandatory. That branch only sets the message, so success stays
        // false and the activity stays open. Example with the defaults: street "Main" with an
        // empty number passes because mandatoryNumber is false, but an empty city then stops at
        // its check.
        if (TextUtils.isEmpty(street) && additionalSettingsAddressField.isMandatoryStreet() == true) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
        } else if (TextUtils.isEmpty(number) && additionalSettingsAddressField.isMandatoryNumber() == true) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
        } else if (TextUtils.isEmpty(complement) && additionalSettingsAddressField.isMandatoryComplement() == true) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
        } else if (TextUtils.isEmpty(neighborhood) && additionalSettingsAddressField.isMandatoryNeighborhood() == true) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
        } else if (TextUtils.isEmpty(zipcode) && additionalSettingsAddressField.isMandatoryZipcode() == true) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
        } else if (TextUtils.isEmpty(city) && additionalSettingsAddressField.isMandatoryCity() == true) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
        } else if (TextUtils.isEmpty(state) && additionalSettingsAddressField.isMandatoryState() == true) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
        } else if (TextUtils.isEmpty(country) && additionalSettingsAddressField.isMandatoryCountry() == true) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
        } else if (TextUtils.isEmpty(geocoordinate) && additionalSettingsAddressField.isMandatoryGeocoordinate() == true) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));

        } else {

            // uMovAddress is built only once validation passes, so it stays null when a check
            // fails.
            createUmovAddress();

            if (additionalSettingsAddressField.isGetAndValidateGecoordinatesOnSave()) {

                String strAddress = uMovAddress.toString();

                boolean findCoordenate = false;

                try {

                    // Asks for at most one match. An empty list makes get(0) throw, and that
                    // exception, an I/O failure or any other exception lands in the catch with
                    // findCoordenate still false.
                    List<Address> addresses = geocoder.getFromLocationName(strAddress, 1);
                    Address location = addresses.get(0);
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();

                    // A latitude or longitude of exactly 0 counts as no result, so the address is
                    // not stored and the coordinates message is shown.
                    if (lat != 0 && lng != 0) {

                        // Replaces any geocoordinate the user entered with "lat,lng" text; for
                        // example, -30.03 and -51.23 become "-30.03,-51.23".
                        uMovAddress.setGeocoordinate(location.getLatitude() + "," + location.getLongitude());
                        storeAddressContextPreferences(uMovAddress);
                        findCoordenate = true;
                    }

                } catch (Exception e) {
                    // geocoding failed; reported as missing coordinates below
                }

                // Reaching this leaves success false, so the screen stays open and shows the
                // message.
                if (!findCoordenate) {
                    getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryGeocoordinatesOnAddressField));
                }

            } else {
                storeAddressContextPreferences(uMovAddress);
            }
        }


    }

    /**
     * Copies every stored part, including the user-entered geocoordinate, into a new UMovAddress;
     * the geocoding branch may later replace that coordinate.
     */
    private void createUmovAddress() {

        uMovAddress = new UMovAddress();
        uMovAddress.setStreet(street);
        uMovAddress.setStreetNumber(number);
        uMovAddress.setComplement(complement);
        uMovAddress.setNeighborhood(neighborhood);
        uMovAddress.setZipCode(zipcode);
        uMovAddress.setCity(city);
        uMovAddress.setState(state);
        uMovAddress.setCountry(country);
        uMovAddress.setGeocoordinate(geocoordinate);

    }

    private void storeAddressContextPreferences(UMovAddress uMovAddress) {

        try {

            // If any call here throws, the exception is logged and the remaining calls in the try
            // are skipped, but success is still set below.
            appRuntime.setAddressSectionFieldCityContext(uMovAddress.getCity());
            appRuntime.setAddressSectionFieldStateContext(uMovAddress.getState());
            appRuntime.setAddressSectionFieldCountryContext(uMovAddress.getCountry());

            suggestedAddressAdapter.setCityContext(uMovAddress.getCity());
            suggestedAddressAdapter.setStateContext(uMovAddress.getState());
            suggestedAddressAdapter.setCountryContext(uMovAddress.getCountry());

        } catch (Exception ex) {
            Log.i("FieldApp", ex.toString());

        }

        success = true;

    }


    @Override
    public void undoAction() {

    }

    @Override
    public void onActionFinishAfterRunOnBackgroundThread() {

        // Only a stored address ends the screen: it is returned under the
        // UMOVADDRESS_TO_SEND_FOR_ADDRESS_FIELD extra with RESULT_OK and the activity finishes.
        // Otherwise nothing happens here.
        if (success) {
            Intent intent = new Intent();
            intent.putExtra("UMOVADDRESS_TO_SEND_FOR_ADDRESS_FIELD", uMovAddress);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

}
