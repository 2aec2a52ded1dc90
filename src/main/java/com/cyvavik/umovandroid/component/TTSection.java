/*
 * Shows the items of a referenced section as a RecyclerView list, for a field whose input method
 * is 1. loadElementsToShowOnSectionListElements fetches the section and its items for the current
 * activity historical and location. createView then builds the list from whatever those fields
 * hold at that moment, so loading has to come first. The component carries no answer of its own
 * and writes no extra Parcel state.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.adapter.materialdesign.ItemsAdapterForRecyclerViewMD;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.SectionService;

import java.util.List;

public class TTSection extends TTComponent {

    /**
     * Filled only by loadElementsToShowOnSectionListElements and null until it runs with input
     * method 1.
     */
    private Section section;
    private List<Item> items;
    private RecyclerView recyclerView;

    private SectionService sectionService;
    private ItemService itemService;

    /**
     * Both services are built from the given context; the Parcel constructor does not create them.
     */
    public TTSection(Field field, Context context, TaskExecutionManager taskExecutionManager) {
        super(field, R.layout.ttsection, taskExecutionManager);

        this.sectionService = new SectionService(context);
        this.itemService = new ItemService(context);
    }

    @Override
    public View createView(Activity activity) {
        View mContainer = super.createView(activity);

        recyclerView = (RecyclerView) mContainer.findViewById(R.id.sectionListElements);
        configureSectionItemsElements(activity);
        loadAdapaterForSectionItemsElements(activity);

        return mContainer;
    }

    /**
     * A vertical LinearLayoutManager with auto-measure lets the list size itself to its items.
     */
    private void configureSectionItemsElements(Activity activity) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setAutoMeasureEnabled(true);

        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Passes the current items and section to the adapter, so both are null if loading has not
     * run.
     */
    private void loadAdapaterForSectionItemsElements(Activity activity) {
        ItemsAdapterForRecyclerViewMD adapter = new ItemsAdapterForRecyclerViewMD(activity, items, section, true, null, taskExecutionManager.getCurrentSection(), null, null, null, false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refreshContent() {

    }

    /**
     * Valid only once loading has found at least one item.
     */
    @Override
    public boolean hasValidContent() {

        return items != null && !items.isEmpty();
    }

    @Override
    public void setAnswer(String answer) {

    }

    /**
     * This component has no answer: getAnswer returns an empty string, and getAnswerExternalValue
     * returns null.
     */
    @Override
    public String getAnswer() {
        return "";
    }

    @Override
    public String getAnswerExternalValue() {

        return null;
    }

    @Override
    public boolean isMediaType() {
        return false;
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {

        //Do nothing
    }

    @Override
    public void onEditingEnded() {
        // do nothing
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel dest) {

        dest.writeInt(ComponentBaseType.SECTION_BASE_COMPONENT.getType());
    }

    /**
     * Restores only base state; section, items and services are not read from the Parcel.
     */
    public TTSection(Parcel in) {
        super(in);
    }

    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent destination) {

        super.copyPropertiesFromRestauredComponent(destination);
    }

    @Override
    protected void doBackupComponentProperties(Parcel dest) {

    }

    /**
     * Only for input method 1: looks up the section the field references and its items that still
     * have an incomplete field historical for the current activity historical and the current
     * task's location. Any other input method leaves section and items as they were.
     */
    public void loadElementsToShowOnSectionListElements() {

        if (field.getInputMethod() == 1) {

            long activityHistoricalId = taskExecutionManager.getCurrentActivityHistorical().getId();
            section = sectionService.retrieveById(field.getReferenceSectionForSectionFieldType());
            items = itemService.getItemsWithSomeIncompletedFieldHistoricalByActivityHistoricalAndSection(activityHistoricalId, section, taskExecutionManager.getCurrentTask().getLocationId());
        }
    }
}
