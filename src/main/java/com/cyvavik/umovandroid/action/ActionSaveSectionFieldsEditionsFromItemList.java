/*
 * Applies the edit-text and logic section-field values entered on one row of the item list to that
 * item, then runs automatic activity execution for the item and rolls back on failure. doAction
 * closes the keyboard and refuses when the current section's item mode is 1. Otherwise it backs up
 * the item's current field historicals, saves a historical for each non-null field through a
 * component built by ComponentsFactory, reloads the item and hands the built components to the
 * manager before executing. On success the pending values for the item are cleared. On failure the
 * backup is re-created and the message returned. Either way the adapter is refreshed on the UI
 * thread.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.adapter.materialdesign.ItemsAdapterForRecyclerViewMD;
import com.cyvavik.umovandroid.component.ComponentsFactory;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.service.AutomaticActivityExecutionService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActionSaveSectionFieldsEditionsFromItemList extends LinkedAction {
    private Item item;
    private Field editTextSectionFieldFromListItems;
    /**
     * Raw value entered for the edit-text field; it is ignored when the matching field is null.
     */
    private String editTextSectionFieldValueFromListItems;
    private Field logicSectionFieldFromListItems;
    private String logicSectionFieldValueFromListItems;
    private AutomaticActivityExecutionService automaticActivityExecutionService;
    private ItemService itemService;
    private FieldHistoricalService fieldHistoricalService;
    private TaskExecutionManager taskExecutionManager;
    /**
     * Holds one component per non-null field, so zero to two, and becomes the manager's current
     * component list before execution.
     */
    private List<TTComponent> editableComponents;
    /**
     * Clones of the item's field historicals taken before saving; they are used only to restore
     * after a failed execution.
     */
    private List<FieldHistorical> fieldHistoricalsBackup;
    private ItemsAdapterForRecyclerViewMD.ViewHolderItem viewHolderItem;
    private ItemsAdapterForRecyclerViewMD itemsAdapterForRecyclerView;
    /**
     * Handed to the component before its answer is set, as the last value written by value
     * expressions.
     */
    private String editTextComponentLastValueSettedByValueExpressions;
    private String logicComponentLastValueSettedByValueExpressions;
    private EditText editText;

    public ActionSaveSectionFieldsEditionsFromItemList(Activity activity, Item item, Field editTextSectionFieldFromListItems, String editTextSectionFieldValueFromListItems, Field logicSectionFieldFromListItems, String logicSectionFieldValueFromListItems, ItemsAdapterForRecyclerViewMD.ViewHolderItem viewHolderItem,
                                                       ItemsAdapterForRecyclerViewMD itemsAdapterForRecyclerView, String editTextComponentLastValueSettedByValueExpressions, String logicComponentLastValueSettedByValueExpressions, EditText editText) {
        super(activity);
        this.item = item;
        this.automaticActivityExecutionService = new AutomaticActivityExecutionService(getActivity());
        this.itemService = new ItemService(getActivity());
        this.editTextSectionFieldFromListItems = editTextSectionFieldFromListItems;
        this.editTextSectionFieldValueFromListItems = editTextSectionFieldValueFromListItems;
        this.logicSectionFieldFromListItems = logicSectionFieldFromListItems;
        this.logicSectionFieldValueFromListItems = logicSectionFieldValueFromListItems;
        this.viewHolderItem = viewHolderItem;
        this.itemsAdapterForRecyclerView = itemsAdapterForRecyclerView;
        this.fieldHistoricalService = new FieldHistoricalService(getActivity());
        this.taskExecutionManager = TaskExecutionManager.getInstance();
        this.fieldHistoricalsBackup = new ArrayList<>();
        this.editableComponents = new ArrayList<>();
        this.editTextComponentLastValueSettedByValueExpressions = editTextComponentLastValueSettedByValueExpressions;
        this.logicComponentLastValueSettedByValueExpressions = logicComponentLastValueSettedByValueExpressions;
        this.editText = editText;
    }

    @Override
    public void doAction() {
        closeKeyboard();

        // mode 1: items may only be inserted through search
        if (taskExecutionManager.getCurrentSection().getModeExecuteItem() == 1) {
            getResult().setMessage(getActivity().getString(R.string.denySaveFieldsOnItemScreenWhenItemsInsertModeIsOnlyBySearch));
        } else {
            TaskExecutionManager.getInstance().clearCurrentItemForExpression();

            // Taken before the two saves below, so the backup holds the values from before this
            // edit.
            doItemFieldHistoricalsBackup();
            saveFieldHistoricalFromItemsListSectionFields(item, editTextSectionFieldFromListItems, editTextSectionFieldValueFromListItems, editTextComponentLastValueSettedByValueExpressions);
            saveFieldHistoricalFromItemsListSectionFields(item, logicSectionFieldFromListItems, logicSectionFieldValueFromListItems, logicComponentLastValueSettedByValueExpressions);
            // Reloaded by id so the execution below works on the item as stored after the saves.
            item = itemService.retrieveById(item.getId());

            // The manager's current components are replaced by the ones just built before the
            // manager is passed to executeItem.
            taskExecutionManager.setCurrentComponents(editableComponents);
            GeneralStatusAndMessage automaticExecutionResult = automaticActivityExecutionService.executeItem(item, taskExecutionManager, true);

            if (automaticExecutionResult.isOk()) {
                // The section-field values pending for this item are removed only on success; on
                // failure they remain.
                taskExecutionManager.removeSectionFieldValuesNotAppliedYetOnItemsList(item.getId());
            } else {
                // Each backed-up clone is created again and re-registered as current before the
                // failure message is set.
                doFieldHistoricalsRestore();
                getResult().setMessage(automaticExecutionResult.getMessage());
            }

            // Runs on both branches, so the list is refreshed even when execution fails.
            showResult(automaticExecutionResult.isOk());
        }
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        new UMovUtils(getActivity()).closeKeyboard(editText, imm);
    }

    /**
     * On success the row's editable-field buttons are reset with false and a snackbar confirms the
     * change; the whole adapter is then notified in either case.
     */
    private void showResult(final boolean success) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    itemsAdapterForRecyclerView.manageEditableSectionFieldsButtons(item, viewHolderItem, false);
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getString(R.string.itemAddedSuccessfully), Snackbar.LENGTH_SHORT).show();
                }
                itemsAdapterForRecyclerView.notifyDataSetChanged();
            }
        });
    }

    /**
     * A null field means this row has no such section field, so nothing is saved or added.
     * Failures from setAnswer are swallowed, so the historical is still saved with whatever answer
     * the component holds.
     */
    private void saveFieldHistoricalFromItemsListSectionFields(Item item, Field field, String fieldValue, String fieldLastValueSettedByValueExpression) {
        if (field != null) {
            TTComponent component = ComponentsFactory.getInstance().makeComponent(field, getActivity(), taskExecutionManager);
            component.setLastValueSettedByValueExpressions(fieldLastValueSettedByValueExpression);
            try {
                component.setAnswer(fieldValue);
            } catch (Exception e) {
            }

            fieldHistoricalService.saveFieldHistoricalToCurrentActivity(component, item, taskExecutionManager.getCurrentSection(), taskExecutionManager);

            editableComponents.add(component);
        }
    }


    private void doItemFieldHistoricalsBackup() {
        // Historicals are keyed first by an item and grouping key, then by field id. Only the
        // entry with grouping duplicate id 0 is backed up; for example, item 42 uses the key built
        // from (42, 0).
        Map<String, Map<Long, FieldHistorical>> fieldHistoricalsFromCurrentSection = FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(taskExecutionManager.getCurrentSection().getId(), taskExecutionManager);
        if (fieldHistoricalsFromCurrentSection != null && !fieldHistoricalsFromCurrentSection.isEmpty()) {
            String keyItem = FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(item.getId(), 0L);
            if (fieldHistoricalsFromCurrentSection.containsKey(keyItem)) {
                Map<Long, FieldHistorical> fieldHistoricalsFromCurrentItem = fieldHistoricalsFromCurrentSection.get(keyItem);
                for (Long fieldId : fieldHistoricalsFromCurrentItem.keySet()) {
                    FieldHistorical field = fieldHistoricalsFromCurrentItem.get(fieldId);
                    try {
                        // Cloned so that later changes to the live objects do not alter the
                        // backup; a historical that cannot be cloned is skipped silently.
                        fieldHistoricalsBackup.add(field.clone());
                    } catch (CloneNotSupportedException e) {
                    }
                }
            }
        }
    }

    private void doFieldHistoricalsRestore() {
        // An empty backup, meaning the item had no earlier historicals, restores nothing.
        if (!fieldHistoricalsBackup.isEmpty()) {
            for (FieldHistorical fieldHistorical : fieldHistoricalsBackup) {
                fieldHistoricalService.create(fieldHistorical);
                fieldHistoricalService.addCurrentFieldHistorical(fieldHistorical, taskExecutionManager);
            }
        }
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }
}
