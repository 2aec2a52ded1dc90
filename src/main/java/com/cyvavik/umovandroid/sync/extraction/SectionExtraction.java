/*
 * Maps the 41 fields it reads from each record onto a Section, then creates it, updates it or
 * queues it for deletion through SectionService. It also prunes the section's links in the section
 * item and section item group services. onExtractBegin clears the task manager's current items
 * search result and loads the stored section ids. extractRecord checks those ids and adds to them,
 * so onExtractBegin must run first. Every record, whether deleted or kept, ends in
 * deleteLinkingSectionRelationships.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.larepublica.ItemExhibitionType;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.SectionItemGroupService;
import com.cyvavik.umovandroid.service.SectionItemService;
import com.cyvavik.umovandroid.service.SectionService;

import java.util.HashSet;

public class SectionExtraction extends EntityExtractor {

	private SectionService sectionService;

	private SectionItemService sectionItemService;

	private SectionItemGroupService sectionItemGroupService;

	private HashSet<Long> ids;

	public SectionExtraction(Context context) {
		super();

		this.sectionService = new SectionService(context);
		this.sectionItemService = new SectionItemService(context);
		this.sectionItemGroupService = new SectionItemGroupService(context);
	}

	@Override
	public CrudService getService() {
		return sectionService;
	}

	@Override
	public void onExtractBegin() {
		TaskExecutionManager.getInstance().setCurrentItemsSearchResult(null);

		ids = sectionService.retrieveAllIds();
	}

	@Override
	public void extractRecord(RecordData recordData) {
		Section section = new Section();

		section.setId(recordData.getNextLong());
		section.setDescription(recordData.getNextString());
		section.setActivityId(recordData.getNextLong());
		section.setMandatory(recordData.getNextInt());
		section.setItemCompletionMode(recordData.getNextInt());
		section.setItemGrouping(recordData.getNextInt());
		section.setPreviousSectionId(recordData.getNextLong());
		section.setItemSearchMode(recordData.getNextInt());
		section.setExhibitionOrder(recordData.getNextInt());
		// Field 9 (counting from 0) is not used, and skipping it keeps the later reads aligned
		// with the record layout.
		recordData.skip();
		section.setAlternativeId(recordData.getNextString());
		section.setTypeFilterItems(recordData.getNextInt());
		section.setCollectedItemsMode(recordData.getNextInt());
		section.setQuizMode(recordData.getNextBooleanAs1Or0());
		section.setNumberFieldsQuiz(recordData.getNextInt());
		section.setTypeLinkItems(recordData.getNextInt());
		section.setGroupAndSubgroupCheckCompletionMode(recordData.getNextInt());
		section.setModeExecuteItem(recordData.getNextInt());
		section.setMustCleanSearchCriteriaAfterItemNotLocalized(recordData.getNextBooleanAs1Or0());
		section.setMustGoToNextItem(recordData.getNextBooleanAs1Or0());
		section.setUrlIconDownload(recordData.getNextString()); // urlIcon
		section.setConsultationSection(recordData.getNextBooleanAs1Or0());
		section.setPlayBeepOnItemsSearchWhenItemNotFound(recordData.getNextBooleanAs1Or0());
		section.setMixId(recordData.getNextLong());
		// Field 24 is ignored in the same way.
		recordData.skip();
		section.setRemoveItemGroupsThroughItemValidationExpressions(recordData.getNextBooleanAs1Or0());
		section.setFocusOnFirstEditableField(recordData.getNextBooleanAs1Or0());
		// The delete flag is field 27 and sits among the attributes, so it must be read here for
		// the fields after it to stay in order.
		boolean shouldDeleteSection = recordData.getNextBooleanAs1Or0();
		section.setAllowDuplicateItems(recordData.getNextBooleanAs1Or0());
		section.setActivityFinisher(recordData.getNextBooleanAs1Or0());
		section.setShowSingleItem(recordData.getNextBooleanAs1Or0());
		section.setGoForwardAfterCompleted(recordData.getNextBooleanAs1Or0());
		section.setSectionStructuralFunction(recordData.getNextBooleanAs1Or0());
		section.setSectionStructuralFunctionType(recordData.getNextString());
		section.setMustExecuteAutomatically(recordData.getNextBooleanAs1Or0());
		// The numeric code is converted through ItemExhibitionType.parseByIdentifier rather than
		// being stored as an int.
		section.setItemExhibitionType(ItemExhibitionType.parseByIdentifier(recordData.getNextInt()));
		section.setCanChangeExibitionType(recordData.getNextBooleanAs1Or0());
		section.setCanAlternateItemsOnFieldsScreen(recordData.getNextBooleanAs1Or0());
		section.setItemsOrderType(recordData.getNextInt());
		section.setFinalizationSectionIcon(recordData.getNextInt());
		section.setAdditionalItemsSearch(recordData.getNextInt());

		// Runs before the save, so the stored row already carries the cleared mix id.
		clearMixIdIfTypeLinkItemsIsNotMixType(section);

		if (shouldDeleteSection) {
			addIdToBeDeleted(section.getId());
		} else {
			createOrUpdate(section);
		}

		deleteLinkingSectionRelationships(section, shouldDeleteSection);
	}

	/**
	 * A new id is added to the set, so a repeat of that id later in the same run is updated rather
	 * than created again.
	 */
	private void createOrUpdate(Section section) {
		final boolean sectionAlreadyExists = ids.contains(section.getId());

		if (sectionAlreadyExists) {
			sectionService.update(section);
		} else {
			ids.add(section.getId());
			sectionService.create(section);
		}
	}

	/**
	 * Chooses which link rows to drop for the section id. A deleted section loses both kinds;
	 * typeLinkItems 0 drops section item group rows, 1 drops section item rows, and any other
	 * value drops both. For example, a kept section with typeLinkItems 1 keeps its section item
	 * groups and loses its section items.
	 */
	private void deleteLinkingSectionRelationships(Section section, boolean shouldDeleteSection) {
		if (shouldDeleteSection) {
			deleteAllRelationships(section);
		} else if (section.getTypeLinkItems() == 0) {
			sectionItemGroupService.deleteBySection(section.getId());
		} else if (section.getTypeLinkItems() == 1) {
			sectionItemService.deleteBySection(section.getId());
		} else {
			deleteAllRelationships(section);
		}
	}

	public void clearMixIdIfTypeLinkItemsIsNotMixType(Section section) {
		// Unless the section reports linking by mix, mixId is forced to 0; for example, a record
		// with mixId 12 and another link type is stored with 0.
		if (!section.isTypeLinkItemsByMix()) {
			section.setMixId(0L);
		}
	}

	private void deleteAllRelationships(Section section) {
		sectionItemService.deleteBySection(section.getId());
		sectionItemGroupService.deleteBySection(section.getId());
	}

}
