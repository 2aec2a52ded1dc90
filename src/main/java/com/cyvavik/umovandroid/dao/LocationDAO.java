/*
 * Persists task locations in the LOCATION table. Each Location field is written to and read from
 * the column of the same name, and rows are matched, retrieved and deleted by centralId. A reduced
 * reader fills only the id, names and street fields. Updating through update(def, criteria) first
 * writes the row through the base DAO. It then sets the new Location on each task that TaskService
 * returns for it and passes each task to updateTaskDescriptionAndOrdination.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.TaskService;

/**
 * Classe para fazer acesso aos dados do local da tarefa
 */
public class LocationDAO extends DAO<Location> {

    public LocationDAO(Context context) {
        super("LOCATION", context);
    }

    public DataResult<Location> retrieveByCentralId(long centralId) {
        // Queries by centralId, the same column getDefaultCriteriaToCompare uses, not by the local
        // id.
        return retrieve(new Criteria("centralId", Long.valueOf(centralId)));
    }

    public DataResult<Location> deleteByCentralId(long centralId) {
        // Deletes every row that has this centralId.
        return delete(new Criteria("centralId", Long.valueOf(centralId)));
    }

    @Override
    protected Location readFromCursor(Cursor c) {

        // Every listed column is looked up by name, so the query feeding this reader must select
        // all of them. Narrower queries go through readSimplifiedFromCursor.
        Location location = new Location();

        location.setId(c.getLong(c.getColumnIndex("id")));
        location.setCentralId(c.getLong(c.getColumnIndex("centralId")));
        location.setAlternativeId(c.getString(c.getColumnIndex("alternativeId")));
        location.setDescription(c.getString(c.getColumnIndex("description")));
        location.setCorporateName(c.getString(c.getColumnIndex("corporateName")));
        location.setStreetType(c.getString(c.getColumnIndex("streetType")));
        location.setStreet(c.getString(c.getColumnIndex("street")));
        location.setStreetNumber(c.getString(c.getColumnIndex("streetNumber")));
        location.setStreetComplement(c.getString(c.getColumnIndex("streetComplement")));
        location.setZipCode(c.getString(c.getColumnIndex("zipCode")));
        location.setDdiCellphone(c.getString(c.getColumnIndex("ddiCellphone")));
        location.setDddCellphone(c.getString(c.getColumnIndex("dddCellphone")));
        location.setNumberCellphone(c.getString(c.getColumnIndex("numberCellphone")));
        location.setDdiPhone(c.getString(c.getColumnIndex("ddiPhone")));
        location.setDddPhone(c.getString(c.getColumnIndex("dddPhone")));
        location.setNumberPhone(c.getString(c.getColumnIndex("numberPhone")));
        location.setEmail(c.getString(c.getColumnIndex("email")));
        location.setNeighborhood(c.getString(c.getColumnIndex("neighborhood")));
        location.setCity(c.getString(c.getColumnIndex("city")));
        location.setState(c.getString(c.getColumnIndex("state")));
        location.setCountry(c.getString(c.getColumnIndex("country")));
        location.setObservation(c.getString(c.getColumnIndex("observation")));
        // The number, date and value fields are all read as strings, so no parsing or conversion
        // happens here.
        location.setNumber1(c.getString(c.getColumnIndex("number1")));
        location.setNumber2(c.getString(c.getColumnIndex("number2")));
        location.setNumber3(c.getString(c.getColumnIndex("number3")));
        location.setNumber4(c.getString(c.getColumnIndex("number4")));
        location.setNumber5(c.getString(c.getColumnIndex("number5")));
        location.setCustomField1(c.getString(c.getColumnIndex("customField1")));
        location.setCustomField2(c.getString(c.getColumnIndex("customField2")));
        location.setCustomField3(c.getString(c.getColumnIndex("customField3")));
        location.setCustomField4(c.getString(c.getColumnIndex("customField4")));
        location.setCustomField5(c.getString(c.getColumnIndex("customField5")));
        location.setCustomField6(c.getString(c.getColumnIndex("customField6")));
        location.setCustomField7(c.getString(c.getColumnIndex("customField7")));
        location.setCustomField8(c.getString(c.getColumnIndex("customField8")));
        location.setCustomField9(c.getString(c.getColumnIndex("customField9")));
        location.setCustomField10(c.getString(c.getColumnIndex("customField10")));
        location.setDate1(c.getString(c.getColumnIndex("date1")));
        location.setDate2(c.getString(c.getColumnIndex("date2")));
        location.setDate3(c.getString(c.getColumnIndex("date3")));
        location.setDate4(c.getString(c.getColumnIndex("date4")));
        location.setDate5(c.getString(c.getColumnIndex("date5")));
        location.setValue1(c.getString(c.getColumnIndex("value1")));
        location.setValue2(c.getString(c.getColumnIndex("value2")));
        location.setValue3(c.getString(c.getColumnIndex("value3")));
        location.setValue4(c.getString(c.getColumnIndex("value4")));
        location.setValue5(c.getString(c.getColumnIndex("value5")));
        // The classification fields come in id and description string pairs, each read as is.
        location.setLevel6Id(c.getString(c.getColumnIndex("level6Id")));
        location.setLevel6Description(c.getString(c.getColumnIndex("level6Description")));
        location.setLocationTypeId(c.getString(c.getColumnIndex("locationTypeId")));
        location.setLocationTypeDescription(c.getString(c.getColumnIndex("locationTypeDescription")));
        location.setClassificationId(c.getString(c.getColumnIndex("classificationId")));
        location.setClassificationDescription(c.getString(c.getColumnIndex("classificationDescription")));
        location.setDimension3Id(c.getString(c.getColumnIndex("dimension3Id")));
        location.setDimension3Description(c.getString(c.getColumnIndex("dimension3Description")));
        location.setLevelAId(c.getString(c.getColumnIndex("levelAId")));
        location.setLevelADescription(c.getString(c.getColumnIndex("levelADescription")));
        location.setLevelXId(c.getString(c.getColumnIndex("levelXId")));
        location.setLevelXDescription(c.getString(c.getColumnIndex("levelXDescription")));
        location.setCustomFieldsUniqueField(c.getString(c.getColumnIndex("customFieldsUniqueField")));
        location.setGeoCoordinate(c.getString(c.getColumnIndex("geoCoordinate")));
        // denyEdition is read as an integer, and only 1 gives true, so 0 or any other number gives
        // false.
        location.setDenyEdition(c.getInt(c.getColumnIndex("denyEdition")) == 1);
        location.setUrlIconDownload(c.getString(c.getColumnIndex("urlIconDownload")));

        return location;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(Location def) {
        // Matching uses centralId, so two Location objects with the same centralId address the
        // same row even when their local ids differ.
        return new Criteria("centralId", Long.valueOf(def.getCentralId()));
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(Location def, ContentValues cv) {
        // The local id is added only when it is non-zero. A Location with id 0 leaves the id
        // column out of the values, so a 0 is never written into it.
        if (def.getId() != 0) {
            cv.put("id", def.getId());
        }
        // centralId is put unconditionally, which keeps the row reachable by the compare criterion
        // and by retrieveByCentralId.
        cv.put("centralId", def.getCentralId());
        cv.put("alternativeId", def.getAlternativeId());
        cv.put("description", def.getDescription());
        cv.put("corporateName", def.getCorporateName());
        cv.put("streetType", def.getStreetType());
        cv.put("street", def.getStreet());
        cv.put("streetNumber", def.getStreetNumber());
        cv.put("streetComplement", def.getStreetComplement());
        cv.put("zipCode", def.getZipCode());
        cv.put("ddiCellphone", def.getDdiCellphone());
        cv.put("dddCellphone", def.getDddCellphone());
        cv.put("numberCellphone", def.getNumberCellphone());
        cv.put("ddiPhone", def.getDdiPhone());
        cv.put("dddPhone", def.getDddPhone());
        cv.put("numberPhone", def.getNumberPhone());
        cv.put("email", def.getEmail());
        cv.put("neighborhood", def.getNeighborhood());
        cv.put("city", def.getCity());
        cv.put("state", def.getState());
        cv.put("country", def.getCountry());
        cv.put("observation", def.getObservation());
        cv.put("number1", def.getNumber1());
        cv.put("number2", def.getNumber2());
        cv.put("number3", def.getNumber3());
        cv.put("number4", def.getNumber4());
        cv.put("number5", def.getNumber5());
        cv.put("customField1", def.getCustomField1());
        cv.put("customField2", def.getCustomField2());
        cv.put("customField3", def.getCustomField3());
        cv.put("customField4", def.getCustomField4());
        cv.put("customField5", def.getCustomField5());
        cv.put("customField6", def.getCustomField6());
        cv.put("customField7", def.getCustomField7());
        cv.put("customField8", def.getCustomField8());
        cv.put("customField9", def.getCustomField9());
        cv.put("customField10", def.getCustomField10());
        cv.put("date1", def.getDate1());
        cv.put("date2", def.getDate2());
        cv.put("date3", def.getDate3());
        cv.put("date4", def.getDate4());
        cv.put("date5", def.getDate5());
        cv.put("value1", def.getValue1());
        cv.put("value2", def.getValue2());
        cv.put("value3", def.getValue3());
        cv.put("value4", def.getValue4());
        cv.put("value5", def.getValue5());
        cv.put("level6Id", def.getLevel6Id());
        cv.put("level6Description", def.getLevel6Description());
        cv.put("locationTypeId", def.getLocationTypeId());
        cv.put("locationTypeDescription", def.getLocationTypeDescription());
        cv.put("classificationId", def.getClassificationId());
        cv.put("classificationDescription", def.getClassificationDescription());
        cv.put("dimension3Id", def.getDimension3Id());
        cv.put("dimension3Description", def.getDimension3Description());
        cv.put("levelAId", def.getLevelAId());
        cv.put("levelADescription", def.getLevelADescription());
        cv.put("levelXId", def.getLevelXId());
        cv.put("levelXDescription", def.getLevelXDescription());
        cv.put("customFieldsUniqueField", def.getCustomFieldsUniqueField());
        cv.put("geoCoordinate", def.getGeoCoordinate());
        // Put as a Boolean; readFromCursor turns it back by comparing the stored integer with 1.
        cv.put("denyEdition", def.isDenyEdition());
        cv.put("urlIconDownload", def.getUrlIconDownload());
    }

    @Override
    protected Location readSimplifiedFromCursor(Cursor c) {
        // Reads only id, alternativeId, corporateName, description and the four street fields.
        // centralId and the contact, custom, date, value and flag fields stay as the new Location
        // had them. Passing such an object to setContentValuesToCreateOrUpdate would write those
        // unset values into the row.
        Location location = new Location();

        location.setId(c.getLong(c.getColumnIndex("id")));
        location.setAlternativeId(c.getString(c.getColumnIndex("alternativeId")));
        location.setCorporateName(c.getString(c.getColumnIndex("corporateName")));
        location.setDescription(c.getString(c.getColumnIndex("description")));
        location.setStreetType(c.getString(c.getColumnIndex("streetType")));
        location.setStreet(c.getString(c.getColumnIndex("street")));
        location.setStreetNumber(c.getString(c.getColumnIndex("streetNumber")));
        location.setStreetComplement(c.getString(c.getColumnIndex("streetComplement")));

        return location;
    }

    @Override
    protected DataResult<Location> update(Location def, Criteria criteria) {
        // The row is written before the tasks are touched, and the base result is returned
        // unchanged.
        DataResult<Location> updateResult = super.update(def, criteria);
        // Runs after every update through this method, whatever updateResult holds.
        updateTasks(def);
        return updateResult;
    }

    private void updateTasks(Location def) {
        // A new TaskService is built on each call, using this DAO's context.
        TaskService taskService = new TaskService(getContext());
        // Linked tasks are looked up from the Location object passed in, not from the stored row.
        DataResult<Task> taskLinked = taskService.getTasksForLocation(def);

        for (Task task : taskLinked.getQueryResult()) {
            // Each task receives the updated Location first, so the call below gets the task with
            // the new location attached.
            task.setLocation(def);
            taskService.updateTaskDescriptionAndOrdination(task);
        }
    }
}
