package com.cyvavik.umovandroid.service.retroalimentation;

import com.cyvavik.umovandroid.model.ActivityHistorical;

import java.util.List;

/**
 * What RetroalimentationService asks of each entity handler: a start and an end around the rule's
 * fields, one property update per field, and the records whose custom field values are written.
 */
public interface EntityUpdater {

    void onRetroalimentationFieldsStart();

    void updateProperty(String propertyName, long fromSectionFieldId, ActivityHistorical activityHistorical, boolean mustDeleteToFieldValueWhenFromSectionFieldIsNull);

    void onRetroalimentationFieldsEnd();

    List<RecordIdAndItemId> getRecordIds(ActivityHistorical activityHistorical);
}
