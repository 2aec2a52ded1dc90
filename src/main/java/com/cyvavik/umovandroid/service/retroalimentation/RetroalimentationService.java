/*
 * Parses an activity's JSON list of retroalimentation rules and applies those marked for mobile
 * whose execution moment matches the caller's. Each rule gets a fresh entity handler from the
 * factory, receives the rule and the task execution manager, and is then dispatched by operation:
 * insert, update, or insert-then-update. The update path brackets its field loop with the
 * handler's start and end hooks. Any exception stops the remaining rules and is written to the
 * error log file.
 */
package com.cyvavik.umovandroid.service.retroalimentation;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.retroalimentation.Retroalimentation;
import com.cyvavik.umovandroid.model.retroalimentation.RetroalimentationFields;
import com.cyvavik.umovandroid.service.UMovTroublesOnExecutionLogService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RetroalimentationService {

    private Context context;

    public RetroalimentationService(Context context) {
        this.context = context;
    }

    public List<Retroalimentation> getRetroalimentations(String retroalimentationJsonData) {
        List<Retroalimentation> retroalimentations;
        // A TypeToken is needed so that Gson builds Retroalimentation elements rather than generic
        // maps.
        Type retroalimentationListType = new TypeToken<ArrayList<Retroalimentation>>(){}.getType();
        Gson gson = new Gson();
        // Gson can yield null here, for example for the JSON literal null, which the caller checks
        // for.
        retroalimentations = gson.fromJson(retroalimentationJsonData, retroalimentationListType);
        return retroalimentations;
    }

    public void executeRetroalimentations(ActivityTask activityTask, ActivityHistorical activityHistorical, int executionMoment, TaskExecutionManager taskExecutionManager) {

        try {

            String retroalimentationApplied = activityTask.getRetroalimentation();

            if (TextUtils.isEmpty(retroalimentationApplied)) {
                return;
            }

            List<Retroalimentation> retroalimentationList = getRetroalimentations(retroalimentationApplied);

            if (retroalimentationList == null) {
                return;
            }

            EntityRetroalimentationFactory entityRetroalimentationFactory = new EntityRetroalimentationFactory();

            // Rules are applied in list order, and a rule is skipped unless it is marked for
            // mobile and its execution moment equals the given one.
            for (Retroalimentation retroalimentation : retroalimentationList) {
                if (retroalimentation.mustExecuteOnMobile()) {
                    if (executionMoment == retroalimentation.getExecutionMoment()) {

                        EntityRetroalimentation entityRetroalimentation = entityRetroalimentationFactory.getEntityRetroalimentation(this.context, retroalimentation.getEntity());
                        if (entityRetroalimentation == null) {
                            continue;
                        }
                        // Both setters must run before dispatch, because record lookups and
                        // current-item access read these fields.
                        entityRetroalimentation.setRetroalimentation(retroalimentation);
                        entityRetroalimentation.setTaskExecutionManager(taskExecutionManager);

                        // An operation that is none of the three kinds does nothing.
                        if (retroalimentation.getOperation().isInsertOperation()) {
                            doInsertOperationOnCustomEntityEntry(retroalimentation, activityHistorical, entityRetroalimentation);
                        } else if (retroalimentation.getOperation().isUpdateOperation()) {
                            doUpdateOperation(retroalimentation, activityHistorical, entityRetroalimentation, true);
                        } else if (retroalimentation.getOperation().isInsertOrUpdateOperation()) {
                            doInsertOrUpdateOperationOnCustomEntityEntry(retroalimentation, activityHistorical, entityRetroalimentation);
                        }

                    }
                }
            }

        }catch (Exception ex) {
            // Catching here means one bad rule, such as a non-numeric custom field id, also stops
            // every later rule in this activity.
            UMovTroublesOnExecutionLogService troublesOnExecutionLogService = new UMovTroublesOnExecutionLogService(context);
            troublesOnExecutionLogService.saveErrorLogFile("Erro na retroalimentação offline (revisar json da atividade "+activityTask.getDescription()+"): "+ex.toString());
        }


    }

    public void doInsertOperationOnCustomEntityEntry(Retroalimentation retroalimentation, ActivityHistorical activityHistorical, EntityRetroalimentation entityRetroalimentation) {
        // Only custom entity entries support inserts, so for other entities this does nothing. The
        // cast relies on the handler being a CustomEntityEntryRetroalimentation.
        if (retroalimentation.isEntityCustomEntityEntry()) {
            CustomEntityEntryRetroalimentation customEntityEntryRetroalimentation = (CustomEntityEntryRetroalimentation) entityRetroalimentation;
            customEntityEntryRetroalimentation.insertCustomEntityEntry(activityHistorical);
        }
    }

    public void doUpdateOperation(Retroalimentation retroalimentation, ActivityHistorical activityHistorical, EntityRetroalimentation entityRetroalimentation, boolean mustLoadCustomEntityEntries) {

        if (entityRetroalimentation != null) {

            // The insert-or-update path passes false because it has already loaded the entries
            // itself.
            if (mustLoadCustomEntityEntries) {
                if (retroalimentation.isEntityCustomEntityEntry()) {
                    CustomEntityEntryRetroalimentation customEntityEntryRetroalimentation = (CustomEntityEntryRetroalimentation) entityRetroalimentation;
                    customEntityEntryRetroalimentation.loadCustomEntityEntriesToBeUpdated(activityHistorical, false);
                }
            }

            List<RetroalimentationFields> retroalimentationFields = retroalimentation.getRetroalimentationFields();

            entityRetroalimentation.onRetroalimentationFieldsStart();

            for (RetroalimentationFields retroalimentationField : retroalimentationFields) {

                // "property" targets use toFieldId as the property name, "customField" targets
                // parse it as a long id, and any other type is ignored.
                switch (retroalimentationField.getToFieldIdType()) {
                    case "property":
                        entityRetroalimentation.updateProperty(
                                retroalimentationField.getToFieldId(),
                                retroalimentationField.getFromSectionFieldId(),
                                activityHistorical,
                                retroalimentationField.isMustDeleteToFieldValueWhenFromSectionFieldIsNull()
                        );
                        break;
                    case "customField":
                        entityRetroalimentation.createOrUpdateCustomFieldValue(
                                Long.parseLong(retroalimentationField.getToFieldId()),
                                retroalimentationField.getFromSectionFieldId(),
                                activityHistorical,
                                retroalimentationField.isMustDeleteToFieldValueWhenFromSectionFieldIsNull()
                        );
                        break;
                }

            }

            // The end hook runs after every field, so subclasses can persist the entity once.
            entityRetroalimentation.onRetroalimentationFieldsEnd();

        }

    }

    /**
     * The entries are loaded first with true. Existing ones are updated, and then whatever remains
     * is inserted, so an entry is never inserted before the update pass.
     */
    public void doInsertOrUpdateOperationOnCustomEntityEntry(Retroalimentation retroalimentation, ActivityHistorical activityHistorical, EntityRetroalimentation entityRetroalimentation) {
        if (retroalimentation.isEntityCustomEntityEntry()) {

            CustomEntityEntryRetroalimentation customEntityEntryRetroalimentation = (CustomEntityEntryRetroalimentation) entityRetroalimentation;

            customEntityEntryRetroalimentation.loadCustomEntityEntriesToBeUpdated(activityHistorical, true);

            if (customEntityEntryRetroalimentation.thereAreRecordsToBeUpdated()) {
                doUpdateOperation(retroalimentation,activityHistorical, entityRetroalimentation, false);
            }

            if (customEntityEntryRetroalimentation.thereAreRecordsToBeInsertedAfterUpdateOperation()) {
                doInsertOperationOnCustomEntityEntry(retroalimentation, activityHistorical, entityRetroalimentation);
            }

        }
    }



}
