/*
 * Builds the list of duplicated entries recorded for one item in the current activity historical
 * and section, and hands it to the action result for display. doAction first retrieves field
 * historicals for the current activity historical, section and item. For each of them it runs a
 * second query on that entry's grouping id and joins the fields flagged for the items list into a
 * display string stored on the entry. The list callback either runs a new item execution at once
 * (add) or queues one tied to the chosen entry's grouping (select). Current section and activity
 * historical come from the TaskExecutionManager singleton, so both must be set before execute.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FieldHistoricalService;

import java.util.List;

public class ActionShowListFieldHistoricalsDuplicateItems extends LinkedAction {

    private FieldHistoricalService fieldHistoricalService;
    private Item item;
    private List<FieldHistorical> historicalsDuplicateItems;

    public ActionShowListFieldHistoricalsDuplicateItems(Activity activity, Item item) {
        super(activity, true);
        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));
        this.fieldHistoricalService = new FieldHistoricalService(activity);
        this.item = item;
    }

    @Override
    public void doAction() {
        historicalsDuplicateItems = this.fieldHistoricalService
                .retrieveFieldHistoricalsFromActivityHistoricalAndItemAndSectionDistinctGroupingDuplicateItem(getCurrentActivityHistorical().getId(),
                        getCurrentSection().getId(),
                        item.getId()).getQueryResult();

        // Must run before setList so each entry already carries its display string when the list
        // is shown.
        generateHistoricalsFormattedToString();

        // The list title is the item description, and the callback built below receives the add
        // and select events.
        getResult().setList(historicalsDuplicateItems,
                item.getDescription(),
                true,
                createActionListCallback(),
                true,
                true);
    }

    private ActionList.ActionListCallback createActionListCallback() {
        return new ActionList.ActionListCallback() {
            @Override
            public void onAddItem() {
                // Adding runs the item execution immediately with no grouping id set, unlike
                // selection, which only queues the action.
                ActionExecuteItem actionExecuteItem = new ActionExecuteItem(getActivity(),
                        ActionShowListFieldHistoricalsDuplicateItems.this.item,
                        TaskExecutionManager.getInstance().getCurrentSection());

                actionExecuteItem.execute();
            }

            @Override
            public void onSelectItem(Object object) {
                ActionExecuteItem actionExecuteItem = new ActionExecuteItem(getActivity(),
                        ActionShowListFieldHistoricalsDuplicateItems.this.item,
                        TaskExecutionManager.getInstance().getCurrentSection());
                // The cast holds because the list entries are the FieldHistorical objects passed
                // to setList.
                actionExecuteItem.setGroupingDuplicatedItemId(((FieldHistorical) object).getGroupingDuplicateItem());
                // Set as the result's next action rather than executed here, so the chosen
                // grouping is opened once this action finishes.
                getResult().setNextAction(actionExecuteItem);

            }
        };
    }

    private Section getCurrentSection() {
        return TaskExecutionManager.getInstance().getCurrentSection();
    }

    private ActivityHistorical getCurrentActivityHistorical() {
        return TaskExecutionManager.getInstance().getCurrentActivityHistorical();
    }

    /**
     * Example: description "Pump" with shown fields Pressure 10 and Temp 40 builds "Pump\nPressure
     * 10 - Temp 40 - ", and deleting the char at length-2 removes the last '-', leaving
     * "Pump\nPressure 10 - Temp 40" followed by two spaces.
     */
    private void generateHistoricalsFormattedToString() {
        for (FieldHistorical fieldHistorical : historicalsDuplicateItems) {
            List<FieldHistorical> historicals = getCurrentFieldHistoricals(fieldHistorical);

            StringBuilder sb = new StringBuilder();
            sb.append(item.getDescription());

            // Ensures the newline is added only once, before the first shown field; if no field is
            // shown the string is just the description.
            boolean hasFieldHistoricalShown = false;

            for (FieldHistorical f : historicals) {

                if (f.isFieldShowAtItemsList()) {
                    if (!hasFieldHistoricalShown) {
                        hasFieldHistoricalShown = true;
                        sb.append("\n");
                    }
                    sb.append(f.getFieldDescription());
                    sb.append(" ");
                    sb
                            .append(f.getValue());
                    sb.append(" - ");
                }

            }

            // The guard keeps the deletion from removing a character of the description when
            // nothing was appended.
            if (hasFieldHistoricalShown) {
                sb.deleteCharAt(sb.length() - 2);
            }
            fieldHistorical.setToStringOfHistoricalsDuplicates(sb.toString());

        }
    }

    /**
     * Called once per listed entry, so a list of N entries costs N+1 queries in total.
     */
    private List<FieldHistorical> getCurrentFieldHistoricals(FieldHistorical fieldHistorical) {
        return this.fieldHistoricalService
                .retrieveFieldHistoricalsFromActivityHistoricalIdAndItemIdAndSectionIdAndGroupingDuplicateItem(fieldHistorical
                                .getActivityHistoricalId(),
                        fieldHistorical.getSectionId(),
                        fieldHistorical.getItemId(),
                        fieldHistorical.getGroupingDuplicateItem())
                .getQueryResult();
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {
        // Stores the item as current on the shared manager when state is saved.
        TaskExecutionManager.getInstance().setCurrentItem(item);
    }
}
