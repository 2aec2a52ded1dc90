/*
 * Creates or updates Task rows from sync records, reading each record positionally and deriving
 * search columns from the location and observation text through
 * CleanerAccentsAndCedilla.getCleanAndLowerCase. onExtractBegin resets the new-task flag on
 * SystemParameters, clears the tasks-to-show list and loads the stored task ids into a set.
 * extractRecord needs that set, so it relies on onExtractBegin having run first. Every extracted
 * id is remembered, and onExtractEnd creates one TaskConferenceService entry per id.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskConferenceService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.util.CleanerAccentsAndCedilla;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TaskExtractor extends EntityExtractor {

    private TaskService taskService;
    /**
     * Ids of tasks already stored, loaded in onExtractBegin and extended as tasks are created; it
     * decides between update and create.
     */
    private HashSet<Long> ids;
    /**
     * Every id extracted in this run, in order and including repeats; consumed by onExtractEnd.
     */
    private List<Long> confirmTasks;
    private Context context;
    private SystemParameters systemParameters;
    /**
     * Read once at construction; together with shouldUpdate it decides whether customField10 is
     * taken from the record.
     */
    private boolean isStemacEnvironment;
    private CleanerAccentsAndCedilla cleanerAccentsAndCedilla;

    public TaskExtractor(Context context) {
        this.context = context;
        confirmTasks = new ArrayList<Long>();
        taskService = new TaskService(context);
        systemParameters = new SystemParametersService(context).getSystemParameters();
        AgentService agentService = new AgentService(context);
        isStemacEnvironment = agentService.isStemacEnvironment();
        cleanerAccentsAndCedilla = new CleanerAccentsAndCedilla();
    }

    @Override
    public CrudService getService() {
        return taskService;
    }

    @Override
    public void onExtractBegin() {
        //clean system parameters flag to hold information about new tasks
        systemParameters.setHasCreateLeastOneTask(false);
        taskService.clearTasksToShowOnActivityTasks();
        // Must run before any extractRecord call, because shouldUpdate dereferences this set.
        ids = taskService.retrieveAllIds();
    }

    @Override
    public void extractRecord(RecordData record) {
        Task task = new Task();

        task.setId(record.getNextLong());
        task.setLocationId(record.getNextLong());
        task.setDateAndTime(record.getNextString());
        task.setObservation(record.getNextString());
        task.setPriority(record.getNextInt());

        task.setCustomField1(record.getNextString());
        task.setCustomField2(record.getNextString());
        task.setCustomField3(record.getNextString());
        task.setCustomField4(record.getNextString());
        task.setCustomField5(record.getNextString());
        task.setCustomField6(record.getNextString());
        task.setCustomField7(record.getNextString());
        task.setCustomField8(record.getNextString());
        task.setCustomField9(record.getNextString());

        // The column is always consumed. Its value is stored for a task not yet known, or for any
        // task outside the Stemac environment. For a known task in the Stemac environment it is
        // skipped, so the Task passed to update has no customField10 set.
        if(!shouldUpdate(task.getId()) || !isStemacEnvironment){
            task.setCustomField10(record.getNextString());
        }else{
            record.skip();
        }

        task.setDescription(record.getNextString());
        // Upper-cased on the way in; for example, "a1" is stored as "A1".
        task.setOrdination(record.getNextString().toUpperCase());
        task.setExpectedEndingDateAndTime(record.getNextString());
        task.setMinutesOfToleranceBeforeDateTime(record.getNextString());
        task.setMinutesOfToleranceAfterDateTime(record.getNextString());

        // These skips discard columns between the tolerance fields and the recreate flag; together
        // they must stay aligned with the record layout, or every later field shifts.
        record.skip(6);

        record.skip();
        record.skip();
        task.setRecreateTaskAfterFinish(record.getNextBooleanAs1Or0());
        task.setAcceleratedActivityTaskId(record.getNextLong());
        record.skip();
        record.skip();
        record.skip();
        record.skip();

        task.setLocationDescription(record.getNextString());
        task.setLocationAddress(record.getNextString());
        task.setLocationAlternativeId(record.getNextString());

        task.setUrlIconDownload(record.getNextString());
        task.setValidateDateTime(record.getNextBooleanAs1Or0());
        task.setGroupingField(record.getNextString());
        record.skip();
        task.setTaskTypeId(record.getNextLong());
        task.setAlternativeId(record.getNextString());
        task.setLocationCorporateName(record.getNextString());

        // Combined search column: the four cleaned values joined with " | ", so cleaned values a,
        // b, c and d give "a | b | c | d". It is built from the getters, so it must stay after the
        // location fields and the observation are set.
        task.setSearchableColumnWithoutAccentsAndCedilla(getValueForSearchableColumnWithoutAccentsAndCedilla(
                task.getLocationAlternativeId(), task.getLocationDescription(), task.getLocationAddress(), task.getObservation()));

        task.setSearchableLocationAlternativeIdColumn(getTextWithoutAccentsAndCedilla(task.getLocationAlternativeId()));
        task.setSearchableLocationDescriptionColumn(getTextWithoutAccentsAndCedilla(task.getLocationDescription()));
        task.setSearchableLocationAddressColumn(getTextWithoutAccentsAndCedilla(task.getLocationAddress()));
        task.setSearchableObservationColumn(getTextWithoutAccentsAndCedilla(task.getObservation()));

        createOrUpdate(task);
        // Recorded for both created and updated tasks.
        confirmTasks.add(task.getId());
    }

    private void createOrUpdate(Task task) {

        if (shouldUpdate(task.getId())) {
            taskService.update(task);
        } else {
            // Only a newly created task sets the flag, so after a run the flag shows whether at
            // least one record was new.
            systemParameters.setHasCreateLeastOneTask(true);
            taskService.create(task);
            // Registering the id means a repeated id later in the same run is updated instead of
            // created again.
            ids.add(task.getId());
        }
    }

    private boolean shouldUpdate(Long id) {
        return ids.contains(id);
    }

    public String getTextWithoutAccentsAndCedilla(String text) {
        return cleanerAccentsAndCedilla.getCleanAndLowerCase(text);
    }

    public String getValueForSearchableColumnWithoutAccentsAndCedilla(String alternativeId, String locationDescription,
                                                                      String address, String observation) {
        String clearedAltenativeId = cleanerAccentsAndCedilla.getCleanAndLowerCase(alternativeId);
        String clearedLocationDescription = cleanerAccentsAndCedilla.getCleanAndLowerCase(locationDescription);
        String clearedAddress = cleanerAccentsAndCedilla.getCleanAndLowerCase(address);
        String clearedObservation = cleanerAccentsAndCedilla.getCleanAndLowerCase(observation);

        return clearedAltenativeId + " | " + clearedLocationDescription + " | " + clearedAddress + " | " + clearedObservation;
    }


    @Override
    public void onExtractEnd() {
        // One service instance handles all confirmations; a task id repeated in the run is passed
        // to create once per occurrence.
        TaskConferenceService service = new TaskConferenceService(context);

        for (Long confirmTaskId : confirmTasks) {
            service.create(confirmTaskId);
        }
    }
}
