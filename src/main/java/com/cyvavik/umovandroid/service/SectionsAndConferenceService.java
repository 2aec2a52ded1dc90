/*
 * Builds the conference view of recorded answers. For each visible section it finds the distinct
 * item and duplicate-grouping pairs that have answers, makes one item entry per pair, and attaches
 * that pair's recorded field answers. Media answers are also given their file path and field
 * definition. The readyToBeSent flag, fixed at construction, decides at every lookup whether
 * answers and media come from the ready-to-be-sent services or the regular historical ones.
 * getSectionsConference is the entry point; the public add methods fill the objects passed to them
 * in place.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemIdAndGroupingDuplicatedItem;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.sectionsandconference.ItemConference;
import com.cyvavik.umovandroid.model.sectionsandconference.SectionConference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SectionsAndConferenceService {
    private SectionService sectionService;
    private FieldHistoricalService fieldHistoricalService;
    private FieldHistoricalReadyToBeSentService fieldHistoricalReadyToBeSentService;
    private ItemService itemService;
    /**
     * Id of the conference whose recorded answers are read; every answer lookup is filtered by it.
     */
    private long conferenceId;
    private List<Section> sections;
    private MediaHistoricalService mediaHistoricalService;
    private MediaHistoricalReadyToBeSentService mediaHistoricalReadyToBeSentService;
    private FieldService fieldService;
    /**
     * Switches every answer and media lookup between the ready-to-be-sent services and the regular
     * ones.
     */
    private boolean readyToBeSent;
    private SystemParameters systemParameters;

    public SectionsAndConferenceService(Context context, long conferenceId, List<Section> sections, boolean readyToBeSent) {
        sectionService = new SectionService(context);
        fieldHistoricalService =  new FieldHistoricalService(context);
        fieldHistoricalReadyToBeSentService =  new FieldHistoricalReadyToBeSentService(context);
        itemService = new ItemService(context);
        this.conferenceId = conferenceId;
        this.sections = sections;
        mediaHistoricalService = new MediaHistoricalService(context);
        mediaHistoricalReadyToBeSentService =  new MediaHistoricalReadyToBeSentService(context);
        fieldService = new FieldService(context);
        SystemParametersService systemParametersService = new SystemParametersService(context);
        // Read once here; the default item id is used later for sections answered without items.
        systemParameters = systemParametersService.getSystemParameters();
        this.readyToBeSent = readyToBeSent;
    }


    public ArrayList<SectionConference> getSectionsConference() {
        // Only visible sections are included, in the order getVisibleSections returns them.
        List<Section> visibleSections = sectionService.getVisibleSections(this.sections);

        ArrayList<SectionConference> listSectionConference = new ArrayList<SectionConference>(visibleSections.size());

        for(Section section : visibleSections) {
            SectionConference sectionConference = new SectionConference();
            sectionConference.setSection(section);
            // The entry is added before its items are filled, so a section with no recorded
            // answers still appears, with no item entries added.
            listSectionConference.add(sectionConference);

            this.addItemsOnSectionConference(sectionConference);

        }

        return listSectionConference;
    }

    public void addItemsOnSectionConference(SectionConference sectionConference) {

        List<ItemIdAndGroupingDuplicatedItem> itemIdAndGroupingDuplicatedItems = null;

        if (this.readyToBeSent) {

            itemIdAndGroupingDuplicatedItems = this.fieldHistoricalReadyToBeSentService.getDistinctByItemIdAndGroupingDuplicatedId(this.conferenceId,
                    sectionConference.getSection().getId());

        } else {

            itemIdAndGroupingDuplicatedItems = this.fieldHistoricalService.getDistinctByItemIdAndGroupingDuplicatedId(this.conferenceId,
                sectionConference.getSection().getId());
        }

        // With no recorded pairs nothing is added, and sectionWithoutItems is not set.
        if (itemIdAndGroupingDuplicatedItems.size() > 0) {
            HashMap<Long, Item> items = this.itemService.getItemsByIds(itemIdAndGroupingDuplicatedItems);

            // When none of the recorded item ids matches a stored item, the section's answers are
            // gathered under one placeholder item that carries the default item id.
            if (sectionWithoutItems(items)) {
                sectionConference.setSectionWithoutItems(true);

                ItemConference itemConference = new ItemConference();
                Item item = new Item();
                item.setId(this.systemParameters.getDefaultItemId());
                itemConference.setItem(item);
                sectionConference.getItemsConferences().add(itemConference);

                this.addFieldHistoricalsOnItemsConference(sectionConference.getSection().getId(), itemConference);

            } else {
                sectionConference.setSectionWithoutItems(false);

                for (ItemIdAndGroupingDuplicatedItem itemIdAndGroupingDuplicatedItem : itemIdAndGroupingDuplicatedItems) {
                    Item sourceItem = items.get(itemIdAndGroupingDuplicatedItem.getItemId());
                    // Pairs whose item id is not among the loaded items are skipped, so only
                    // answers with a known item are listed.
                    if (sourceItem == null) {
                        continue;
                    }
                    ItemConference itemConference = new ItemConference();
                    // The item is cloned because one item can appear under several duplicate
                    // groupings, and each entry needs its own grouping id. Example: pairs (7, 1)
                    // and (7, 2) give two entries cloned from item 7, with grouping ids 1 and 2.
                    Item item = (Item) sourceItem.clone();
                    item.setGroupingDuplicateItemId(itemIdAndGroupingDuplicatedItem.getGroupingDuplicatedItem());
                    itemConference.setItem(item);
                    sectionConference.getItemsConferences().add(itemConference);

                    this.addFieldHistoricalsOnItemsConference(sectionConference.getSection().getId(), itemConference);
                }
            }
        }
    }

    private boolean sectionWithoutItems(HashMap<Long, Item> items) {
        return items.isEmpty();
    }

    /**
     * Loads the answers for the section, item id and grouping id already set on the entry, and
     * stores them on that entry.
     */
    public void addFieldHistoricalsOnItemsConference(long sectionId, ItemConference itemConference) {
        List<FieldHistorical> fieldHistoricals = null;

        if (this.readyToBeSent) {

            fieldHistoricals = this.fieldHistoricalReadyToBeSentService.retrieveFieldHistoricalsToShowOnConference(
                    this.conferenceId, sectionId, itemConference.getItem().getId(), itemConference.getItem().getGroupingDuplicateItemId()).getQueryResult();

        } else {
            fieldHistoricals = this.fieldHistoricalService.retrieveFieldHistoricalsToShowOnConference(
                    this.conferenceId, sectionId, itemConference.getItem().getId(), itemConference.getItem().getGroupingDuplicateItemId()).getQueryResult();
        }

        for (FieldHistorical fieldHistorical : fieldHistoricals) {
            // Only media answers are enriched; their stored value is the id of a media record.
            if (fieldHistorical.isMediaAnswer()) {

                this.setFileNameWithPathOnFieldHistorical(fieldHistorical);

                this.setFieldOnFieldHistorical(fieldHistorical);
            }
        }

        itemConference.setFieldHistoricals(fieldHistoricals);
    }

    private void setFileNameWithPathOnFieldHistorical(FieldHistorical fieldHistorical) {
        String fileNameWithPath = "";

        MediaHistorical filter = new MediaHistorical();
        // The answer value must parse as a long, or NumberFormatException propagates.
        filter.setId(Long.parseLong(fieldHistorical.getValue()));

        if (this.readyToBeSent) {

            // At least one media record must match the id, because the first result is taken
            // without a check.
            MediaHistorical mediaHistorical = this.mediaHistoricalReadyToBeSentService.retrieve(filter).getQueryResult().get(0);
            fileNameWithPath = mediaHistorical.getFileNameWithPath();

        } else {
            MediaHistorical mediaHistorical = this.mediaHistoricalService.retrieve(filter).getQueryResult().get(0);
            fileNameWithPath = mediaHistorical.getFileNameWithPath();
        }

        fieldHistorical.setMediaAnswerFileNameWithPath(fileNameWithPath);
    }

    private void setFieldOnFieldHistorical(FieldHistorical fieldHistorical) {
        // Attaches the field definition found by the answer's field id.
        fieldHistorical.setField(this.fieldService.retrieveById(fieldHistorical.getFieldId()));
    }

}
