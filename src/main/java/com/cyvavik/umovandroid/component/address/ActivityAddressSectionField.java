/*
 * Lets the user fill an address form by typing it, by picking a geocoder suggestion from a search
 * box, or by loading it from the device location. On creation it reads field settings and a
 * starting mode from the launching intent and builds one text box per address part. It then either
 * copies in an address passed as JSON, or starts a location lookup once GPS permission is granted.
 * Search mode and the city, state and country context persist in AppRuntime and are mirrored into
 * the suggestion adapter, so the two are always updated together. Confirming hands every box's
 * value to ActionConfirmAddress.
 */
package com.cyvavik.umovandroid.component.address;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.component.TTTextBoxNew;
import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsAddressField;
import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsFactory;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

public class ActivityAddressSectionField extends TTActionBarActivity {

    /**
     * Intent extra keys: the received key holds a UMovAddress as JSON, read in manual mode; MODE
     * holds one of the mode constants below; the settings key holds the JSON for
     * AdditionalSettingsAddressField.
     */
    public static final String UMOVADDRESS_TO_SEND_FOR_ADDRESS_FIELD = "UMOVADDRESS_TO_SEND_FOR_ADDRESS_FIELD";
    public static final String UMOVADDRESS_RECEIVED_BY_ADDRESS_FIELD = "UMOVADDRESS_RECEIVED_BY_ADDRESS_FIELD";
    public static final String MODE = "MODE";
    public static final String UMOVADDRESS_ADDITIONAL_SETTINGS = "UMOVADDRESS_ADDITIONAL_SETTINGS";

    /**
     * Values for the MODE extra; any other value makes onCreateBusiness load nothing.
     */
    public static final int MANUAL_MODE = 0;
    public static final int LOAD_ADDRESS_FROM_GEOCOORDINATE_MODE = 1;
    public static final int LOAD_LOCATION_CONTEXT_MODE = 2;

    private ImageView clearLocationContext;
    private TextView locationContextDescription;
    private LinearLayout locationContextContainer;

    private RadioButton searchByAddressOption;
    private RadioButton searchByZipCodeOption;
    private RadioButton loadCurrentLocation;
    private SegmentedGroup searchOptionsContainer;
    private AutoCompleteTextView searchCriteria;
    /**
     * Supplies search suggestions and keeps its own copy of search mode and location context, so
     * every change written to AppRuntime is also written here.
     */
    private SuggestedAddressAdapter suggestedAddressAdapter;

    private TTTextBoxNew street;
    private TTTextBoxNew number;
    private TTTextBoxNew complement;
    private TTTextBoxNew neighborhood;
    private TTTextBoxNew zipcode;
    private TTTextBoxNew city;
    private TTTextBoxNew state;
    private TTTextBoxNew country;
    private TTTextBoxNew geocoordinate;

    private UMovUtils uMovUtils;
    private AppRuntime appRuntime;
    private Gson gson;

    private InputMethodManager imm;

    /**
     * Starts as the MODE extra and becomes LOAD_ADDRESS_FROM_GEOCOORDINATE_MODE when the
     * current-location option is picked; the permission runnable reads it only when it runs.
     */
    private int mode;

    /**
     * Raw settings JSON, kept so it can be passed on unchanged when the address is confirmed.
     */
    private String additionalSettingsAsJson;
    private AdditionalSettingsAddressField additionalSettingsAddressField;

    /**
     * Order matters here: settings are loaded before addAddressFields reads them, the search box
     * is set up before manageSearchOptions replaces its hint and limit, and the boxes exist before
     * the mode switch fills them.
     */
    @Override
    public void onCreateBusiness(Bundle save) {
        setContentView(R.layout.activity_address_section_field);
        setActionBarBackButton(LanguageService.getValue(this, "general.back"), new ActionBack(this));

        appRuntime = new AppRuntime(this);

        uMovUtils = new UMovUtils(this);

        // Kept so the keyboard can be closed each time the search mode changes.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        suggestedAddressAdapter = new SuggestedAddressAdapter(this);
        // The adapter starts with the location context saved in AppRuntime from earlier use of
        // this screen.
        suggestedAddressAdapter.setCityContext(appRuntime.getAddressSectionFieldCityContext());
        suggestedAddressAdapter.setStateContext(appRuntime.getAddressSectionFieldStateContext());
        suggestedAddressAdapter.setCountryContext(appRuntime.getAddressSectionFieldCountryContext());

        gson = new Gson();

        searchByAddressOption = (RadioButton) findViewById(R.id.searchByAddressOption);
        searchByZipCodeOption = (RadioButton) findViewById(R.id.searchByZipcodeOption);
        loadCurrentLocation = (RadioButton) findViewById(R.id.loadCurrentLocation2);
        searchOptionsContainer = (SegmentedGroup) findViewById(R.id.searchOptionsContainer);
        searchOptionsContainer.setTintColor(ContextCompat.getColor(this, R.color.gray_3));
        searchCriteria = (AutoCompleteTextView) findViewById(R.id.searchCriteria);

        locationContextContainer = (LinearLayout) findViewById(R.id.locationContextContainer);
        locationContextDescription = (TextView) findViewById(R.id.locationContextDescription);

        clearLocationContext = (ImageView) findViewById(R.id.clearLocationContext);
        clearLocationContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLocationContext();
            }
        });

        loadAdditionalSettings();

        doSearchCriteriaInitialSettings();
        manageSearchOptions();
        addAddressFields();

        super.configureFloatingActionButtonOnView(R.id.confirmAddress, "icon_check");

        // A missing MODE extra defaults to manual mode; an unknown value loads nothing.
        mode = getIntent().getIntExtra(MODE, MANUAL_MODE);
        switch (mode) {
            case MANUAL_MODE:
                loadAddresFromAddressField();
                break;
            case LOAD_ADDRESS_FROM_GEOCOORDINATE_MODE:
                loadAddressFromGeocoordinate();
                break;
            case LOAD_LOCATION_CONTEXT_MODE:
                loadLocationContext();
                break;
        }
    }

    /**
     * The factory turns the settings JSON into the visibility, editability and mandatory flags
     * that addAddressFields reads for each box.
     */
    private void loadAdditionalSettings() {
        additionalSettingsAsJson = getIntent().getStringExtra(UMOVADDRESS_ADDITIONAL_SETTINGS);
        additionalSettingsAddressField = AdditionalSettingsFactory.INSTANCE.createAdditionalSettings(AdditionalSettingsAddressField.class,
                additionalSettingsAsJson);
    }

    /**
     * Shows only the most specific non-empty context: with city "A" and state "B" saved, the label
     * is the at-caption, "A" and the city caption. State appears only when city is empty, and
     * country only when both are empty. The bar hides when all three are empty or when show is
     * false.
     */
    private void showLocationContext(boolean show) {
        if (show) {
            String city = appRuntime.getAddressSectionFieldCityContext();
            String state = appRuntime.getAddressSectionFieldStateContext();
            String country = appRuntime.getAddressSectionFieldCountryContext();

            if (!TextUtils.isEmpty(city)) {
                locationContextContainer.setVisibility(View.VISIBLE);
                locationContextDescription.setText(getString(R.string.atCapital) + " " + city + " (" + getString(R.string.city) + ")");
            } else if (!TextUtils.isEmpty(state)) {
                locationContextContainer.setVisibility(View.VISIBLE);
                locationContextDescription.setText(getString(R.string.atCapital) + " " + state + " (" + getString(R.string.state) + ")");
            } else if (!TextUtils.isEmpty(country)) {
                locationContextContainer.setVisibility(View.VISIBLE);
                locationContextDescription.setText(getString(R.string.atCapital) + " " + country);
            } else {
                locationContextContainer.setVisibility(View.GONE);
            }
        } else {
            locationContextContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Clears only the most specific saved level, in AppRuntime and the adapter together, then
     * redraws the bar. With city, state and country all set, three taps clear city, then state,
     * then country, and the bar then hides.
     */
    private void clearLocationContext() {
        String city = appRuntime.getAddressSectionFieldCityContext();
        String state = appRuntime.getAddressSectionFieldStateContext();
        String country = appRuntime.getAddressSectionFieldCountryContext();

        if (!TextUtils.isEmpty(city)) {
            appRuntime.setAddressSectionFieldCityContext("");
            suggestedAddressAdapter.setCityContext("");
        } else if (!TextUtils.isEmpty(state)) {
            appRuntime.setAddressSectionFieldStateContext("");
            suggestedAddressAdapter.setStateContext("");
        } else if (!TextUtils.isEmpty(country)) {
            appRuntime.setAddressSectionFieldCountryContext("");
            suggestedAddressAdapter.setCountryContext("");
        }

        this.showLocationContext(true);
    }

    /**
     * Used in manual mode: the address the form already held arrives as JSON and is copied into
     * the boxes, with its zipcode taken as is rather than checked against a typed one.
     */
    private void loadAddresFromAddressField() {
        String umovAddressJson = getIntent().getStringExtra(UMOVADDRESS_RECEIVED_BY_ADDRESS_FIELD);
        if (!TextUtils.isEmpty(umovAddressJson)) {
            UMovAddress address = gson.fromJson(umovAddressJson, UMovAddress.class);
            fillFieldsFromUMovAddress(address, false);
        }
    }

    /**
     * Restores the saved search mode before the listeners are attached, so this initial setChecked
     * does not run the handlers and write the mode back. With a saved mode other than 0 or 1, no
     * option is checked.
     */
    private void manageSearchOptions() {
        switch (appRuntime.getAddressSectionFieldSearchMode()) {
            case 0:
                searchByAddressOption.setChecked(true);
                manageSearchCriteriaOnChangeSearchMode(0);

                this.showLocationContext(true);

                break;
            case 1:
                searchByZipCodeOption.setChecked(true);
                manageSearchCriteriaOnChangeSearchMode(1);

                this.showLocationContext(false);

                break;
        }

        searchByAddressOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSelectAddressOption(isChecked);
            }
        });

        searchByZipCodeOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSelectZipcodeOption(isChecked);
            }
        });

        loadCurrentLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSelectLoadCurrentLocationOption(isChecked);
            }
        });
    }

    /**
     * Each option handler unchecks the others itself; those unchecks call the other handlers with
     * false, which do nothing. Mode 0 is address search, saved in AppRuntime and the adapter and
     * shown together with the location context.
     */
    private void onSelectAddressOption(boolean isChecked) {
        if (isChecked) {
            searchCriteria.setVisibility(View.VISIBLE);
            searchByZipCodeOption.setChecked(false);
            loadCurrentLocation.setChecked(false);
            appRuntime.setAddressSectionFieldSearchMode(0);
            suggestedAddressAdapter.setSearchMode(0);
            manageSearchCriteriaOnChangeSearchMode(0);

            this.showLocationContext(true);
        }
    }

    /**
     * Mode 1 is zipcode search, which hides the location context bar.
     */
    private void onSelectZipcodeOption(boolean isChecked) {
        if (isChecked) {
            searchCriteria.setVisibility(View.VISIBLE);
            searchByAddressOption.setChecked(false);
            loadCurrentLocation.setChecked(false);
            appRuntime.setAddressSectionFieldSearchMode(1);
            suggestedAddressAdapter.setSearchMode(1);
            manageSearchCriteriaOnChangeSearchMode(1);

            this.showLocationContext(false);
        }
    }

    /**
     * Hides the search box and the context bar, and sets mode so the permission runnable loads the
     * address from the device location; the saved search mode stays as it was.
     */
    private void onSelectLoadCurrentLocationOption(boolean isChecked) {
        if (isChecked) {
            searchCriteria.setVisibility(View.GONE);
            locationContextContainer.setVisibility(View.GONE);

            this.mode = LOAD_ADDRESS_FROM_GEOCOORDINATE_MODE;
            loadAddressFromGeocoordinate();
        }
    }

    /**
     * All nine boxes are built whatever their visibility, so later reads and writes on hidden ones
     * still work; only visible ones join the layout, in street-to-geocoordinate order. The fifth
     * argument is the negated mandatory flag. Length limits are 200 for street, 5 for number, 8
     * for zipcode and 100 for the rest.
     */
    private void addAddressFields() {
        LinearLayout addressFieldsContainer = (LinearLayout) findViewById(R.id.addressFieldsContainer);

        street = new TTTextBoxNew(getString(R.string.address),
                additionalSettingsAddressField.isEditableStreet(), 200, "A", !additionalSettingsAddressField.isMandatoryStreet(), this, null);
        number = new TTTextBoxNew(getString(R.string.number),
                additionalSettingsAddressField.isEditableNumber(), 5, "N", !additionalSettingsAddressField.isMandatoryNumber(), this, null);
        // The number box gets a reload action that geocodes the whole form again with the typed
        // number.
        number.setMustShowReloadValue(true);
        number.setReloadValueRunnable(new Runnable() {
            @Override
            public void run() {
                reloadAddressWithNumber();
            }
        });
        complement = new TTTextBoxNew(getString(R.string.complement),
                additionalSettingsAddressField.isEditableComplement(), 100, "A", !additionalSettingsAddressField.isMandatoryComplement(), this, null);
        neighborhood = new TTTextBoxNew(getString(R.string.neighborhood),
                additionalSettingsAddressField.isEditableNeighborhood(), 100, "A", !additionalSettingsAddressField.isMandatoryNeighborhood(), this, null);
        zipcode = new TTTextBoxNew(getString(R.string.zipcode),
                additionalSettingsAddressField.isEditableZipcode(), 8, "A", !additionalSettingsAddressField.isMandatoryZipcode(), this, null);
        city = new TTTextBoxNew(getString(R.string.city),
                additionalSettingsAddressField.isEditableCity(), 100, "A", !additionalSettingsAddressField.isMandatoryCity(), this, null);
        state = new TTTextBoxNew(getString(R.string.state),
                additionalSettingsAddressField.isEditableState(), 100, "A", !additionalSettingsAddressField.isMandatoryState(), this, null);
        country = new TTTextBoxNew(getString(R.string.country),
                additionalSettingsAddressField.isEditableCountry(), 100, "A", !additionalSettingsAddressField.isMandatoryCountry(), this, null);
        geocoordinate = new TTTextBoxNew(getString(R.string.geocoordinate),
                additionalSettingsAddressField.isEditableGeocoordinate(), 100, "A", !additionalSettingsAddressField.isMandatoryGeocoordinate(), this, null);

        if (additionalSettingsAddressField.isVisibleStreet()) {
            addressFieldsContainer.addView(street.createView(this, false));
        }

        if (additionalSettingsAddressField.isVisibleNumber()) {
            addressFieldsContainer.addView(number.createView(this, false));
        }

        if (additionalSettingsAddressField.isVisibleComplement()) {
            addressFieldsContainer.addView(complement.createView(this, false));
        }

        if (additionalSettingsAddressField.isVisibleNeighborhood()) {
            addressFieldsContainer.addView(neighborhood.createView(this, false));
        }

        if (additionalSettingsAddressField.isVisibleZipcode()) {
            addressFieldsContainer.addView(zipcode.createView(this, false));
            // The digits-only filter is set only when the zipcode box is shown, and after its view
            // has been created.
            zipcode.setDigitsAllowedOfEditText("0123456789");
        }

        if (additionalSettingsAddressField.isVisibleCity()) {
            addressFieldsContainer.addView(city.createView(this, false));
        }

        if (additionalSettingsAddressField.isVisibleState()) {
            addressFieldsContainer.addView(state.createView(this, false));
        }

        if (additionalSettingsAddressField.isVisibleCountry()) {
            addressFieldsContainer.addView(country.createView(this, false));
        }

        if (additionalSettingsAddressField.isVisibleGeocoordinate()) {
            addressFieldsContainer.addView(geocoordinate.createView(this, false));
        }
    }

    /**
     * Joins street, number, neighborhood, city, state and country with commas, as in "Main
     * St,12,Centre,Town,ST,Land", leaving out complement and zipcode.
     */
    private void reloadAddressWithNumber() {
        String address = this.street.getAnswer() + ","
                + this.number.getAnswer() + ","
                + this.neighborhood.getAnswer() + ","
                + this.city.getAnswer() + ","
                + this.state.getAnswer() + ","
                + this.country.getAnswer();

        try {
            GeocoderAsyncTaskByAddress asyncTask = new GeocoderAsyncTaskByAddress(this);
            // get() waits for the task, so the calling thread blocks until geocoding ends; any
            // error from the wait or the task leaves the form as it was.
            List<UMovAddress> umovAddresses = asyncTask.execute(address).get();
            if (umovAddresses != null && !umovAddresses.isEmpty()) {
                // Only the first match is used, and only when there is at least one. The typed
                // complement is copied onto it so the fill writes it back, and true routes the
                // zipcode through validateZipcode.
                UMovAddress address1 = umovAddresses.get(0);
                address1.setComplement(this.complement.getAnswer());
                fillFieldsFromUMovAddress(address1, true);
            }
        } catch (Exception ex) {
            // We've tried the best we could... Do nothing
        }
    }

    /**
     * Sets the search box's hint, icon and length limit from the saved mode when that mode is 0 or
     * 1. Picking a suggestion fills every box with its values, zipcode included, via
     * fillFieldsFromUMovAddress with false. The hint set here is replaced by manageSearchOptions
     * right after in onCreateBusiness.
     */
    public void doSearchCriteriaInitialSettings() {
        searchCriteria.setHint(this.getResources().getString(R.string.search));
        searchCriteria.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_hint_gray, 0, 0, 0);
        searchCriteria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UMovAddress address = (UMovAddress) parent.getItemAtPosition(position);
                fillFieldsFromUMovAddress(address, false);
            }
        });

        switch (appRuntime.getAddressSectionFieldSearchMode()) {
            case 0:
                defineSearchCriteriaMaxLenght(200);
                suggestedAddressAdapter.setSearchMode(0);
                break;
            case 1:
                defineSearchCriteriaMaxLenght(8);
                suggestedAddressAdapter.setSearchMode(1);
                break;
        }

        searchCriteria.setAdapter(suggestedAddressAdapter);
    }

    /**
     * Runs on every mode change and once at start: it empties the box and hides the keyboard, then
     * allows 200 characters of text for address search, or 8 characters with a numeric keyboard
     * for zipcode search.
     */
    public void manageSearchCriteriaOnChangeSearchMode(int searchMode) {
        searchCriteria.setText("");

        this.uMovUtils.closeKeyboard(searchCriteria, imm);

        switch (searchMode) {
            case 0:
                defineSearchCriteriaMaxLenght(200);
                searchCriteria.setInputType(InputType.TYPE_CLASS_TEXT);
                searchCriteria.setHint(getString(R.string.searchByAddressHint));
                break;
            case 1:
                defineSearchCriteriaMaxLenght(8);
                searchCriteria.setInputType(InputType.TYPE_CLASS_NUMBER);
                searchCriteria.setHint(getString(R.string.searchByZipcodeHint));
                break;
        }
    }

    /**
     * setFilters replaces any earlier filters, so only this length limit remains on the box.
     */
    private void defineSearchCriteriaMaxLenght(int maxLenght) {
        InputFilter[] maxLenghtFilter = new InputFilter[1];
        maxLenghtFilter[0] = new InputFilter.LengthFilter(maxLenght);
        searchCriteria.setFilters(maxLenghtFilter);
    }

    /**
     * Empty or null parts become empty strings. One try covers every box, so a failure partway,
     * such as a null address, leaves earlier boxes updated and later ones untouched. When called
     * from the number reload, the zipcode goes through validateZipcode instead of being replaced
     * outright.
     */
    public void fillFieldsFromUMovAddress(UMovAddress address, boolean editingFromNumberField) {
        searchCriteria.setText("");

        try {
            this.street.setAnswer(TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet());
            this.number.setAnswer(TextUtils.isEmpty(address.getStreetNumber()) ? "" : address.getStreetNumber());
            this.complement.setAnswer(TextUtils.isEmpty(address.getComplement()) ? "" : address.getComplement());
            this.neighborhood.setAnswer(TextUtils.isEmpty(address.getNeighborhood()) ? "" : address.getNeighborhood());

            if (editingFromNumberField) {
                validateZipcode(address);
            } else {
                this.zipcode.setAnswer(TextUtils.isEmpty(address.getZipCode()) ? "" : getZipcodeWithOnlyNumbers(address.getZipCode()));
            }

            this.city.setAnswer(TextUtils.isEmpty(address.getCity()) ? "" : address.getCity());
            this.state.setAnswer(TextUtils.isEmpty(address.getState()) ? "" : address.getState());
            this.country.setAnswer(TextUtils.isEmpty(address.getCountry()) ? "" : address.getCountry());
            this.geocoordinate.setAnswer(TextUtils.isEmpty(address.getGeocoordinate()) ? "" : address.getGeocoordinate());
        } catch (Exception e) {
            // We've tried the best we could... Do nothing
        }
    }

    private void validateZipcode(UMovAddress address) {
        String zipcodeFromZipcodeField = zipcode.getAnswer();
        // With five or more characters the typed value is kept unless the geocoded zipcode starts
        // with the same five characters and has more digits.
        if (!TextUtils.isEmpty(zipcodeFromZipcodeField) && zipcodeFromZipcodeField.length() >= 5) {
            String zipcodePrefix = zipcodeFromZipcodeField.substring(0, 5);
            String zipcodePrefixFromUMovAddress = "";

            if (!TextUtils.isEmpty(address.getZipCode()) && address.getZipCode().length() >= 5) {
                zipcodePrefixFromUMovAddress = address.getZipCode().substring(0, 5);
            }

            // Typed "90000" and geocoded "90000-123" share the prefix, and the hyphen-free
            // "90000123" has 8 digits against 5, so it replaces the box. Typed "90000123" with
            // geocoded "90000-456" stays, since 8 is not greater than 8. The prefix test runs
            // first, so getZipcodeWithOnlyNumbers only sees zipcodes of five or more characters.
            if (zipcodePrefix.equals(zipcodePrefixFromUMovAddress)
                    && getZipcodeWithOnlyNumbers(address.getZipCode()).length() > zipcodeFromZipcodeField.length()) {
                try {
                    this.zipcode.setAnswer(TextUtils.isEmpty(address.getZipCode()) ? ""
                            : getZipcodeWithOnlyNumbers(address.getZipCode()));
                } catch (Exception e) {
                    // We've tried the best we could... Do nothing
                }
            }
        } else {
            // A box that is empty or holds fewer than five characters always takes the geocoded
            // zipcode, or an empty string when that is empty.
            try {
                this.zipcode.setAnswer(TextUtils.isEmpty(address.getZipCode()) ? ""
                        : getZipcodeWithOnlyNumbers(address.getZipCode()));
            } catch (Exception e) {
                // We've tried the best we could... Do nothing
            }
        }
    }

    /**
     * Removes only the first hyphen: "12345-678" becomes "12345678", while "1-2-3" becomes "12-3".
     * A null argument throws.
     */
    public String getZipcodeWithOnlyNumbers(String zipcode) {
        if (zipcode.contains("-")) {
            return zipcode.substring(0, zipcode.indexOf("-")) +
                    zipcode.substring(zipcode.indexOf("-") + 1, zipcode.length());
        }

        return zipcode;
    }

    /**
     * Ignores requestCode and chooses the action from mode only when run, so a mode change before
     * then alters what it does; in manual mode it does nothing. The flag given to
     * ActionLoadAddressFromGeocoordinates is true for the geocoordinate mode and false for
     * location context.
     */
    @Override
    public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission(int requestCode) {
        return new Runnable() {
            @Override
            public void run() {
                switch (mode) {
                    case LOAD_ADDRESS_FROM_GEOCOORDINATE_MODE:
                        new ActionLoadAddressFromGeocoordinates(ActivityAddressSectionField.this,
                                true, suggestedAddressAdapter).executeOnCurrentThread();
                        break;
                    case LOAD_LOCATION_CONTEXT_MODE:
                        new ActionLoadAddressFromGeocoordinates(ActivityAddressSectionField.this,
                                false, suggestedAddressAdapter).executeOnCurrentThread();
                        break;
                }
            }
        };
    }

    /**
     * Checks GPS permission with request code 0 and runs the action at once only when it is
     * already granted; otherwise nothing runs here.
     */
    private void loadAddressFromGeocoordinate() {
        MarshmallowOrHigherVersionDangerousPermissionsService dangerousPermissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(this);
        boolean granted = dangerousPermissionsService.verifyGpsPermissions(0);
        if (granted) {
            getComponentRunnableToExecuteAfterAllowAndroidPermission(0).run();
        }
    }

    /**
     * Takes the same permission path as loadAddressFromGeocoordinate; the different outcome comes
     * only from mode being LOAD_LOCATION_CONTEXT_MODE when the runnable runs.
     */
    private void loadLocationContext() {
        MarshmallowOrHigherVersionDangerousPermissionsService dangerousPermissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(this);
        boolean granted = dangerousPermissionsService.verifyGpsPermissions(0);
        if (granted) {
            getComponentRunnableToExecuteAfterAllowAndroidPermission(0).run();
        }
    }

    /**
     * Reads all nine boxes, hidden ones included, and passes them with the adapter and the raw
     * settings JSON to ActionConfirmAddress.
     */
    public void onConfirmAddress(View view) {
        String street = this.street.getAnswer();
        String number = this.number.getAnswer();
        String compl = this.complement.getAnswer();
        String neig = this.neighborhood.getAnswer();
        String zip = this.zipcode.getAnswer();
        String city = this.city.getAnswer();
        String state = this.state.getAnswer();
        String country = this.country.getAnswer();
        String geocoordinate = this.geocoordinate.getAnswer();

        new ActionConfirmAddress(this,
                street,
                number,
                compl,
                neig,
                zip,
                city,
                state,
                country,
                geocoordinate,
                suggestedAddressAdapter,
                additionalSettingsAsJson).execute();
    }

}
