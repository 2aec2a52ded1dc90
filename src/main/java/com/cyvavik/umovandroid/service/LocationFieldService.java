/*
 * Builds the list of location form fields for the create, edit and show screens, and copies values
 * between those fields and a Location. Each screen path reads field records from LocationFieldDAO
 * and, for edit and show, fills them from a Location. loadTransientAttributesAndSort then sets
 * each field's label, length limit, numeric flag or choice list by fieldId, drops ids it does not
 * know and sorts the rest. The reverse path, populateLocationValuesWithFieldsValues, copies field
 * values into a Location, and createLocationWithDefaultValues uses it to build a new location from
 * the stored field values. Both mapping switches and loadTransientAttributes work on the same
 * fieldIds: 1 to 30 and 41 to 51, with 0 given only a label.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.LocationFieldDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.LocationField;

import java.util.Collections;
import java.util.List;

public class LocationFieldService extends CrudService<LocationField> {

    /**
     * Typed handle on the DAO for the visibility queries below; set once in the constructor.
     */
    private LocationFieldDAO locationFieldDao;

    public LocationFieldService(final Context context) {
        super(new LocationFieldDAO(context));
        // The cast relies on getDAO() returning the LocationFieldDAO passed to super on the line
        // above, and gives access to the screen-specific retrieve methods used in this class.
        locationFieldDao = (LocationFieldDAO) getDAO();
    }

    //retorna todos os campos que deverão ser exibidos na tela de inclusão de novo local
    public DataResult<LocationField> retrieveLocationFieldsToCreateNewLocation() {
        // No Location is copied in here, so each field keeps whatever value the DAO loaded with
        // it; only decoration, filtering and sorting are applied.
        final DataResult<LocationField> dataResult = locationFieldDao.retrieveVisibleLocationFieldsAndUsedOnCreateNewLocation();

        final List<LocationField> locationFields = dataResult.getQueryResult();
        return loadTransientAttributesAndSort(locationFields);
    }

    //retorna todos os campos que deverão ser exibidos na tela de edição do local
    public DataResult<LocationField> retrieveLocationFieldsToEdit(Location location) {
        // Unlike the create path, values come from the given location, so the edit form opens with
        // its current data.
        final DataResult<LocationField> dataResult = locationFieldDao.retrieveVisibleLocationFieldsAndUsedOnEditLocation();
        final List<LocationField> locationFields = dataResult.getQueryResult();

        // populateFieldsValuesWithLocationValues already runs loadTransientAttributes on every
        // field, and loadTransientAttributesAndSort runs it again. The setters overwrite, and a
        // field marked -1 on the first pass stays -1 on the second, but the choice lists for ids
        // 41 to 46 are fetched twice.
        populateFieldsValuesWithLocationValues(locationFields, location);

        return loadTransientAttributesAndSort(locationFields);
    }

    /**
     * Same flow as the edit path, but the DAO query uses visibility alone instead of the
     * edit-screen flag.
     */
    public DataResult<LocationField> retrieveLocationFieldsToShow(Location location) {
        final DataResult<LocationField> dataResult = locationFieldDao.retrieveVisibleLocationFields();
        final List<LocationField> locationFields = dataResult.getQueryResult();

        populateFieldsValuesWithLocationValues(locationFields, location);

        return loadTransientAttributesAndSort(locationFields);
    }

    /**
     * Decorates, filters and sorts the list in place, then wraps that same list in a successful
     * DataResult with an empty message, so the DAO's list must be mutable. The order matters:
     * loadTransientAttributes is what marks unknown ids with -1, so removeInvalidFields must run
     * after it, and sorting comes last so it only orders entries that are kept. An empty list
     * passes straight through and yields an empty successful result.
     */
    private DataResult<LocationField> loadTransientAttributesAndSort(List<LocationField> locationFields) {
        for (final LocationField locationField : locationFields) {
            loadTransientAttributes(locationField);
        }

        removeInvalidFields(locationFields);
        // Uses LocationField's natural ordering, which requires it to implement Comparable for
        // this call to compile; Collections.sort is stable, so entries that compare equal keep the
        // DAO's order.
        Collections.sort(locationFields);
        return new DataResult<>(true, "", locationFields);
    }

    // Cria um novo local preenchido com os valores vindos do cadastro dos campos do local
    public Location createLocationWithDefaultValues() {
        // Takes the full result of retrieveAll instead of a visibility query, so hidden field
        // records also contribute their values. Fields whose id has no case in the mapping set
        // nothing on the location.
        final Location location = new Location();

        List<LocationField> locationFields = retrieveAll().getQueryResult();
        populateLocationValuesWithFieldsValues(locationFields, location);

        return location;
    }

    // Remove os campos marcados como inválidos (fieldId -1)
    private void removeInvalidFields(List<LocationField> locationFields) {
        // The index advances only when nothing is removed, because List.remove shifts later
        // entries left. With [a(-1), b(-1), c(5)], index 0 removes a, then removes b, which has
        // moved to index 0, then keeps c and stops; an unconditional i++ would have skipped b.
        int i = 0;
        while (i < locationFields.size()) {
            final LocationField locationField = locationFields.get(i);
            if (locationField.getFieldId() == -1) {
                locationFields.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Reverse of populateFieldsValuesWithLocationValues: it copies each field's value into the
     * matching Location property. Ids with no case, including 0 and -1, are skipped. Running
     * loadTransientAttributes first also rewrites unknown ids to -1 on the caller's objects, but
     * nothing is removed from the list.
     */
    public void populateLocationValuesWithFieldsValues(List<LocationField> locationFields, Location location) {
        //força o carregamento dos campos transientes
        for (final LocationField locationField : locationFields) {
            // For ids 41 to 46 this also fetches a values list through LocationFieldValueService,
            // so each such field costs a lookup even though only its value is read below.
            loadTransientAttributes(locationField);

            final int fieldId = locationField.getFieldId();
            // Ids 1 to 30 each map one plain text property, with no description.
            switch (fieldId) {

                // Versão reduzida
                case 1:
                    location.setAlternativeId(locationField.getValue());
                    break;
                case 2:
                    location.setDescription(locationField.getValue());
                    break;
                case 3:
                    location.setCorporateName(locationField.getValue());
                    break;
                case 4:
                    location.setStreetType(locationField.getValue());
                    break;
                case 5:
                    location.setStreet(locationField.getValue());
                    break;
                case 6:
                    location.setStreetNumber(locationField.getValue());
                    break;
                case 7:
                    location.setStreetComplement(locationField.getValue());
                    break;
                case 8:
                    location.setZipCode(locationField.getValue());
                    break;
                case 9:
                    location.setDdiCellphone(locationField.getValue());
                    break;
                case 10:
                    location.setDddCellphone(locationField.getValue());
                    break;
                case 11:
                    location.setNumberCellphone(locationField.getValue());
                    break;
                case 12:
                    location.setDdiPhone(locationField.getValue());
                    break;
                case 13:
                    location.setDddPhone(locationField.getValue());
                    break;
                case 14:
                    location.setNumberPhone(locationField.getValue());
                    break;
                case 15:
                    location.setEmail(locationField.getValue());
                    break;
                case 16:
                    location.setNeighborhood(locationField.getValue());
                    break;
                case 17:
                    location.setCity(locationField.getValue());
                    break;
                case 18:
                    location.setState(locationField.getValue());
                    break;
                case 19:
                    location.setCountry(locationField.getValue());
                    break;
                case 20:
                    location.setObservation(locationField.getValue());
                    break;
                case 21:
                    location.setNumber1(locationField.getValue());
                    break;
                case 22:
                    location.setNumber2(locationField.getValue());
                    break;
                case 23:
                    location.setNumber3(locationField.getValue());
                    break;
                case 24:
                    location.setNumber4(locationField.getValue());
                    break;
                case 25:
                    location.setNumber5(locationField.getValue());
                    break;
                case 26:
                    location.setCustomField1(locationField.getValue());
                    break;
                case 27:
                    location.setCustomField2(locationField.getValue());
                    break;
                case 28:
                    location.setCustomField3(locationField.getValue());
                    break;
                case 29:
                    location.setCustomField4(locationField.getValue());
                    break;
                case 30:
                    location.setCustomField5(locationField.getValue());
                    break;

                // Versão ampliada
                case 41:
                    // For the choice ids 41 to 46, both the id and its label are copied. An empty
                    // value, such as the blank choice, forces an empty description so that no
                    // label is stored against an empty id. Example: value "7" with
                    // valueDescription "Warehouse" sets Level6Id "7" and Level6Description
                    // "Warehouse", while value "" sets both to "". getValue() must not be null for
                    // these ids, since length() is called on it.
                    location.setLevel6Id(locationField.getValue());
                    location.setLevel6Description(locationField.getValue().length() == 0 ? "" : locationField.getValueDescription());
                    break;
                case 42:
                    location.setLocationTypeId(locationField.getValue());
                    location.setLocationTypeDescription(locationField.getValue().length() == 0 ? "" : locationField.getValueDescription());
                    break;
                case 43:
                    location.setClassificationId(locationField.getValue());
                    location.setClassificationDescription(locationField.getValue().length() == 0 ? "" : locationField.getValueDescription());
                    break;
                case 44:
                    location.setDimension3Id(locationField.getValue());
                    location.setDimension3Description(locationField.getValue().length() == 0 ? "" : locationField.getValueDescription());
                    break;
                case 45:
                    location.setLevelAId(locationField.getValue());
                    location.setLevelADescription(locationField.getValue().length() == 0 ? "" : locationField.getValueDescription());
                    break;
                case 46:
                    location.setLevelXId(locationField.getValue());
                    location.setLevelXDescription(locationField.getValue().length() == 0 ? "" : locationField.getValueDescription());
                    break;
                case 47:
                    // Ids 47 to 51 are plain text custom fields with no description, like 26 to
                    // 30.
                    location.setCustomField6(locationField.getValue());
                    break;
                case 48:
                    location.setCustomField7(locationField.getValue());
                    break;
                case 49:
                    location.setCustomField8(locationField.getValue());
                    break;
                case 50:
                    location.setCustomField9(locationField.getValue());
                    break;
                case 51:
                    location.setCustomField10(locationField.getValue());
                    break;
            }
        }
    }

    /**
     * Fills each field's value from the location, and for ids 41 to 46 also its valueDescription,
     * so a form can show existing data. The description is cleared first, so after the switch a
     * null means this location supplied none, and the last step then replaces it with the value
     * itself.
     */
    public void populateFieldsValuesWithLocationValues(List<LocationField> locationFields, Location location) {
        for (final LocationField locationField : locationFields) {
            //carrega os campos padrões
            loadTransientAttributes(locationField);

            //zera descrição do valor selecionado
            locationField.setValueDescription(null);

            final int fieldId = locationField.getFieldId();
            switch (fieldId) {
                //Padrão inicial(original)
                case 1:
                    locationField.setValue(location.getAlternativeId());
                    break;
                case 2:
                    locationField.setValue(location.getDescription());
                    break;
                case 3:
                    locationField.setValue(location.getCorporateName());
                    break;
                case 4:
                    locationField.setValue(location.getStreetType());
                    break;
                case 5:
                    locationField.setValue(location.getStreet());
                    break;
                case 6:
                    locationField.setValue(location.getStreetNumber());
                    break;
                case 7:
                    locationField.setValue(location.getStreetComplement());
                    break;
                case 8:
                    locationField.setValue(location.getZipCode());
                    break;
                case 9:
                    locationField.setValue(location.getDdiCellphone());
                    break;
                case 10:
                    locationField.setValue(location.getDddCellphone());
                    break;
                case 11:
                    locationField.setValue(location.getNumberCellphone());
                    break;
                case 12:
                    locationField.setValue(location.getDdiPhone());
                    break;
                case 13:
                    locationField.setValue(location.getDddPhone());
                    break;
                case 14:
                    locationField.setValue(location.getNumberPhone());
                    break;
                case 15:
                    locationField.setValue(location.getEmail());
                    break;
                case 16:
                    locationField.setValue(location.getNeighborhood());
                    break;
                case 17:
                    locationField.setValue(location.getCity());
                    break;
                case 18:
                    locationField.setValue(location.getState());
                    break;
                case 19:
                    locationField.setValue(location.getCountry());
                    break;
                case 20:
                    locationField.setValue(location.getObservation());
                    break;
                case 21:
                    locationField.setValue(location.getNumber1());
                    break;
                case 22:
                    locationField.setValue(location.getNumber2());
                    break;
                case 23:
                    locationField.setValue(location.getNumber3());
                    break;
                case 24:
                    locationField.setValue(location.getNumber4());
                    break;
                case 25:
                    locationField.setValue(location.getNumber5());
                    break;
                case 26:
                    locationField.setValue(location.getCustomField1());
                    break;
                case 27:
                    locationField.setValue(location.getCustomField2());
                    break;
                case 28:
                    locationField.setValue(location.getCustomField3());
                    break;
                case 29:
                    locationField.setValue(location.getCustomField4());
                    break;
                case 30:
                    locationField.setValue(location.getCustomField5());
                    break;

                // Padrão ampliado
                case 41:
                    // The location's own description can be null; in that case the fallback below
                    // shows the id instead.
                    locationField.setValue(location.getLevel6Id());
                    locationField.setValueDescription(location.getLevel6Description());
                    break;
                case 42:
                    locationField.setValue(location.getLocationTypeId());
                    locationField.setValueDescription(location.getLocationTypeDescription());
                    break;
                case 43:
                    locationField.setValue(location.getClassificationId());
                    locationField.setValueDescription(location.getClassificationDescription());
                    break;
                case 44:
                    locationField.setValue(location.getDimension3Id());
                    locationField.setValueDescription(location.getDimension3Description());
                    break;
                case 45:
                    locationField.setValue(location.getLevelAId());
                    locationField.setValueDescription(location.getLevelADescription());
                    break;
                case 46:
                    locationField.setValue(location.getLevelXId());
                    locationField.setValueDescription(location.getLevelXDescription());
                    break;
                case 47:
                    locationField.setValue(location.getCustomField6());
                    break;
                case 48:
                    locationField.setValue(location.getCustomField7());
                    break;
                case 49:
                    locationField.setValue(location.getCustomField8());
                    break;
                case 50:
                    locationField.setValue(location.getCustomField9());
                    break;
                case 51:
                    locationField.setValue(location.getCustomField10());
                    break;
            }

            // Se a descrição não tiver sido carregada a partir deste local,
            // usa o próprio valor como descrição
            if (locationField.getValueDescription() == null) {
                // Example: field 17 with value "Lisbon" gets description "Lisbon", and field 42
                // with id "7" but no stored description gets "7". Fields with no case, such as 0,
                // end with a description equal to whatever value they already had.
                locationField.setValueDescription(locationField.getValue());
            }
        }
    }

    /**
     * Sets display metadata that is not part of the stored field data. Every field gets a
     * localized label from LanguageService, plus either a maximum input length or, for ids 41 to
     * 46, a list of allowed values. Any id not listed, including one that is already -1, is
     * rewritten to -1 so removeInvalidFields can drop it. The default case keeps whatever label
     * the field already had, and that label must not be null, because toUpperCase runs on it at
     * the end.
     */
    public void loadTransientAttributes(LocationField locationField) {
        // Only ids 41 to 46 use this service; it is built with this service's context.
        final LocationFieldValueService locationFieldValueService = new LocationFieldValueService(getContext());
        final int fieldId = locationField.getFieldId();
        switch (fieldId) {
            // Id 0 gets a label only, with no length or numeric flag, and is kept rather than
            // marked invalid; neither value mapping copies it to or from a Location.
            case 0:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.createsNewTask"));
                break;
            case 1:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.alternativeId"));
                locationField.setMaxLength(100);
                break;
            case 2:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.description"));
                locationField.setMaxLength(100);
                break;
            case 3:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.corporateName"));
                locationField.setMaxLength(100);
                break;
            case 4:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.streetType"));
                locationField.setMaxLength(50);
                break;
            case 5:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.street"));
                locationField.setMaxLength(100);
                break;
            case 6:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.addressNumber"));
                locationField.setMaxLength(8);
                // Numeric is set to true only for id 6, ids 9 to 14 and ids 21 to 25; the other
                // cases never touch the flag, so it stays as the field already had it.
                locationField.setNumeric(true);
                break;
            case 7:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.streetComplement"));
                locationField.setMaxLength(50);
                break;
            case 8:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.zipCode"));
                locationField.setMaxLength(10);
                break;
            case 9:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.ddiCellphone"));
                locationField.setMaxLength(3);
                locationField.setNumeric(true);
                break;
            case 10:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.dddCellphone"));
                locationField.setMaxLength(3);
                locationField.setNumeric(true);
                break;
            case 11:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.cellphoneNumber"));
                locationField.setMaxLength(12);
                locationField.setNumeric(true);
                break;
            case 12:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.ddiPhone"));
                locationField.setMaxLength(3);
                locationField.setNumeric(true);
                break;
            case 13:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.dddPhone"));
                locationField.setMaxLength(3);
                locationField.setNumeric(true);
                break;
            case 14:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.phoneNumber"));
                locationField.setMaxLength(12);
                locationField.setNumeric(true);
                break;
            case 15:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.email"));
                locationField.setMaxLength(50);
                break;
            case 16:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.neighborhood"));
                locationField.setMaxLength(50);
                break;
            case 17:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.city"));
                locationField.setMaxLength(50);
                break;
            case 18:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.state"));
                locationField.setMaxLength(50);
                break;
            case 19:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.country"));
                locationField.setMaxLength(50);
                break;
            case 20:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.obs"));
                // The observation field allows the longest text, 1000 characters.
                locationField.setMaxLength(1000);
                break;
            case 21:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.number1"));
                locationField.setMaxLength(18);
                locationField.setNumeric(true);
                break;
            case 22:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.number2"));
                locationField.setMaxLength(18);
                locationField.setNumeric(true);
                break;
            case 23:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.number3"));
                locationField.setMaxLength(18);
                locationField.setNumeric(true);
                break;
            case 24:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.number4"));
                locationField.setMaxLength(18);
                locationField.setNumeric(true);
                break;
            case 25:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.number5"));
                locationField.setMaxLength(18);
                locationField.setNumeric(true);
                break;
            case 26:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.customField1"));
                locationField.setMaxLength(100);
                break;
            case 27:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.customField2"));
                locationField.setMaxLength(100);
                break;
            case 28:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.customField3"));
                locationField.setMaxLength(100);
                break;
            case 29:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.customField4"));
                locationField.setMaxLength(100);
                break;
            case 30:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.customField5"));
                locationField.setMaxLength(100);
                break;

            //ampliado
            case 41:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.level6"));
                // Choice fields get no maximum length. Their values list begins with a blank
                // option added by LocationFieldValueService, followed by the stored values for
                // this fieldId.
                locationField.setValuesList(locationFieldValueService.retrieveValuesToLocationField(locationField).getQueryResult());
                break;
            case 42:
                locationField.setLabel(LanguageService.getValue(getContext(), "menu.serviceLocalType"));
                locationField.setValuesList(locationFieldValueService.retrieveValuesToLocationField(locationField).getQueryResult());
                break;
            case 43:
                locationField.setLabel(LanguageService.getValue(getContext(), "menu.classification"));
                locationField.setValuesList(locationFieldValueService.retrieveValuesToLocationField(locationField).getQueryResult());
                break;
            case 44:
                locationField.setLabel(LanguageService.getValue(getContext(), "menu.localGroups"));
                locationField.setValuesList(locationFieldValueService.retrieveValuesToLocationField(locationField).getQueryResult());
                break;
            case 45:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.levelA"));
                locationField.setValuesList(locationFieldValueService.retrieveValuesToLocationField(locationField).getQueryResult());
                break;
            case 46:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.levelX"));
                locationField.setValuesList(locationFieldValueService.retrieveValuesToLocationField(locationField).getQueryResult());
                break;
            case 47:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.customField6"));
                locationField.setMaxLength(100);
                break;
            case 48:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.customField7"));
                locationField.setMaxLength(100);
                break;
            case 49:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.customField8"));
                locationField.setMaxLength(100);
                break;
            case 50:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.customField9"));
                locationField.setMaxLength(100);
                break;
            case 51:
                locationField.setLabel(LanguageService.getValue(getContext(), "local.customField10"));
                locationField.setMaxLength(100);
                break;
            default:
                // marca o campo como inválido
                locationField.setFieldId(-1);
        }

        // Every case sets the label before this point, so a repeated call on the same field
        // produces the same uppercase label.
        locationField.setLabel(locationField.getLabel().toUpperCase());
    }
}
