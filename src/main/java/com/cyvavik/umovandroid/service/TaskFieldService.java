/*
 * Turns the stored task-field rows into a display list for one task: each row's id picks a
 * translated label, the matching value from the task and a display index. Rows with unmapped ids
 * or blank values are then dropped, and the rest are sorted by TaskField's natural ordering. Two
 * helpers also turn a stored default end date or time string into a Date, where a placeholder
 * means the current moment.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.dao.TaskFieldDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskField;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TaskFieldService extends CrudService<TaskField> {

    public TaskFieldService(Context ctx){
        super(new TaskFieldDAO(ctx));
    }

    /**
     * Works in place on the list from retrieveAll, so the steps must run in this order: attributes
     * are filled first because the removal step reads the id and value they set, and sorting runs
     * last over the fields that remain. The returned DataResult is always built as successful with
     * an empty message.
     */
    public DataResult<TaskField> retrieveTaskFieldsToShow(Task task){
        DataResult<TaskField> result = retrieveAll();
        List<TaskField> fields = result.getQueryResult();

        for(TaskField field : fields){
            loadTransientAttributes(field, task);
        }

        removeInvalidAndEmptyFields(fields);
        Collections.sort(fields);

        return new DataResult<TaskField>(true, "", fields);
    }

    private void loadTransientAttributes(TaskField field, Task task){

        // Each mapped id sets a label key, a task value and a display index; for example id 12
        // gets the observation label, the task's observation text and index 1, while id 9 gets the
        // alternative id and index 12.
        switch (field.getFieldId()){
            case 9:
                field.setLabel(LanguageService.getValue(getContext(), "task.alternativeId"));
                field.setValue(task.getAlternativeId());
                field.setExhibitionIndex(12);
                break;
            case 12:
                field.setLabel(LanguageService.getValue(getContext(), "task.observation"));
                field.setValue(task.getObservation());
                field.setExhibitionIndex(1);
                break;
            case 15:
                field.setLabel(LanguageService.getValue(getContext(), "task.customField1"));
                field.setValue(task.getCustomField1());
                field.setExhibitionIndex(2);
                break;
            case 16:
                field.setLabel(LanguageService.getValue(getContext(), "task.customField2"));
                field.setValue(task.getCustomField2());
                field.setExhibitionIndex(3);
                break;
            case 17:
                field.setLabel(LanguageService.getValue(getContext(), "task.customField3"));
                field.setValue(task.getCustomField3());
                field.setExhibitionIndex(4);
                break;
            case 18:
                field.setLabel(LanguageService.getValue(getContext(), "task.customField4"));
                field.setValue(task.getCustomField4());
                field.setExhibitionIndex(5);
                break;
            case 19:
                field.setLabel(LanguageService.getValue(getContext(), "task.customField5"));
                field.setValue(task.getCustomField5());
                field.setExhibitionIndex(6);
                break;
            case 20:
                field.setLabel(LanguageService.getValue(getContext(), "task.customField6"));
                field.setValue(task.getCustomField6());
                field.setExhibitionIndex(7);
                break;
            case 21:
                field.setLabel(LanguageService.getValue(getContext(), "task.customField7"));
                field.setValue(task.getCustomField7());
                field.setExhibitionIndex(8);
                break;
            case 22:
                field.setLabel(LanguageService.getValue(getContext(), "task.customField8"));
                field.setValue(task.getCustomField8());
                field.setExhibitionIndex(9);
                break;
            case 23:
                field.setLabel(LanguageService.getValue(getContext(), "task.customField9"));
                field.setValue(task.getCustomField9());
                field.setExhibitionIndex(10);
                break;
            case 24:
                field.setLabel(LanguageService.getValue(getContext(), "task.customField10"));
                field.setValue(task.getCustomField10());
                field.setExhibitionIndex(11);
                break;
            default:
                // Unknown field ids are marked as invalid to be removed later
                field.setFieldId(-1);
        }

        // Upper-casing runs after the switch for every field, including fields whose id was just
        // set to -1.
        field.setLabel(field.getLabel().toUpperCase());
    }

    private void removeInvalidAndEmptyFields(List<TaskField> fields){

        //Used a simpler cycle to avoid java.util.ConcurrentModificationException when removing fields.
        for (int i = 0; i < fields.size(); ){
            // A field is dropped when its id is -1 or its value is empty after trimming; for
            // values "  " then "x", index 0 is removed, i stays 0, and the "x" field is then kept.
            if (fields.get(i).getFieldId() == -1 || fields.get(i).getValue().trim().length() == 0)
                fields.remove(i);
            else //When remove an item the cycle must stay in the same index to check again.
                i++;
        }
    }

    /**
     * Returns null for a null or empty string and the current date and time for the "[today]"
     * placeholder; any other string is parsed by DateFormatter from database format with the flags
     * (true, false).
     */
    public Date getDefaultProvidedEndTaskDate(String fieldValue) {

        if (TextUtils.isEmpty(fieldValue)) {
            return null;

        } else if (fieldValue.equals("[today]")) {
            return new Date();
        }

        return new DateFormatter().convertStringDBFormatToDate(fieldValue, true, false);
    }

    /**
     * Follows the same pattern as the date helper, but the placeholder is "[now]" and the parser
     * gets the flags (false, true).
     */
    public Date getDefaultProvidedEndTaskTime(String fieldValue) {
        if (TextUtils.isEmpty(fieldValue)) {
            return null;

        } else if (fieldValue.equals("[now]")) {
            return new Date();
        }

        return new DateFormatter().convertStringDBFormatToDate(fieldValue, false, true);
    }
}
