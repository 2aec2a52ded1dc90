/*
 * Maps SECTION table rows to Section objects and back for the DAO base class. readFromCursor
 * builds a Section from one cursor row, and setContentValuesToCreateOrUpdate fills ContentValues
 * from a Section under the same column names. getDefaultCriteriaToCompare matches a stored row by
 * id, and getOrderByCollumnNames names the sort column. retrieveSectionsFromActivityId is the one
 * query added here; it narrows the inherited retrieve to a single activity. Because the read and
 * write methods must list the same columns, a new Section field needs a matching change in both.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.larepublica.ItemExhibitionType;

public class SectionDAO extends DAO<Section> {
 
	public SectionDAO(Context ctx) {
		super("SECTION", ctx);
	}
	
	/**
	 * Obtém uma lista de seções por atividade.
	 * 
	 * @param activityId
	 * 				id da atividade.
	 * @return DataResult<Section>
	 * 				resultado de consulta.
	 */
	public DataResult<Section> retrieveSectionsFromActivityId(long activityId) {
		// Filters on the activityId column, the same column that readFromCursor reads into
		// setActivityId.
		Criteria criteria = new Criteria("activityId", activityId);
		return this.retrieve(criteria);
	}
	
	/**
	 * Every column is looked up by name with getColumnIndex, which returns -1 for a name absent
	 * from the query, so each name read here must be among the selected columns. Several column
	 * names differ from the property they fill, for example mustFilterItems into typeFilterItems
	 * and executeItemOnlyBySearch into modeExecuteItem. Check each pairing against
	 * setContentValuesToCreateOrUpdate rather than inferring it from the names.
	 */
	@Override
	protected Section readFromCursor(Cursor cursor) {	
		// Seção.
		Section section = new Section();
		
		// Define o id.
		section.setId(cursor.getLong(cursor.getColumnIndex("id")));
		
		// Define a descrição.
		section.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		
		// Define a atividade.
		section.setActivityId(cursor.getLong(cursor.getColumnIndex("activityId")));
		
		// Define se seção é obrigatória.
		section.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")));
		
		// Define o modo de conclusão de itens.
		section.setItemCompletionMode(cursor.getInt(cursor.getColumnIndex("itemCompletionMode")));
		
		// Define a seção precedente.
		section.setPreviousSectionId(cursor.getLong(cursor.getColumnIndex("previousSectionId")));
		
		// Define o modo de pesquisa.
		section.setItemSearchMode(cursor.getInt(cursor.getColumnIndex("itemSearchMode")));
		
		// Define a ordenação para exibição das seções.
		section.setExhibitionOrder(cursor.getInt(cursor.getColumnIndex("exhibitionOrder")));
		
		// Identificador alternativo
		section.setAlternativeId(cursor.getString(cursor.getColumnIndex("alternativeId")));
		
		// Define se a seção possui filtro do tipo de itens.
		section.setTypeFilterItems(cursor.getInt(cursor.getColumnIndex("mustFilterItems")));
		
		// Define se a seção permite exibição no modo 'Itens recolhidos'.
		section.setCollectedItemsMode(cursor.getInt(cursor.getColumnIndex("useCollectedItemsList")));
		
		// Se está habilitada a funcionalidade de quiz para seção.
		boolean quizMode = Integer.valueOf(1).equals(cursor.getInt(cursor.getColumnIndex("quizMode")));
		// Only a stored value of exactly 1 gives true; 0, 2 and -1 all give false. The int from
		// getInt is boxed and compared with Integer.valueOf(1), the same test that every boolean
		// column below uses.
		section.setQuizMode(quizMode);
		
		// Define a quantidade de campos exibida seção no modo quiz
		section.setNumberFieldsQuiz(cursor.getInt(cursor.getColumnIndex("numberFieldsQuiz")));
		
		// Define o tipo de vinculação de itens 
		section.setTypeLinkItems(cursor.getInt(cursor.getColumnIndex("typeLinkItems")));
		
		//Modo de execução do item
		section.setModeExecuteItem(cursor.getInt(cursor.getColumnIndex("executeItemOnlyBySearch")));
		
		// The column name and the property name differ here; the flag is true only when the column
		// holds 1.
		boolean mustCleanSearchCriteriaAfterItemNotLocalized = Integer.valueOf(1).equals(cursor.getInt(cursor.getColumnIndex("mustCleanSearchCriteriaAfterItemNotLocalized")));
		section.setMustCleanSearchCriteriaAfterItemNotLocalized(mustCleanSearchCriteriaAfterItemNotLocalized);
		
		// The acceleratedImplementationOfItems column fills mustGoToNextItem, and
		// setContentValuesToCreateOrUpdate writes it back under the same column name.
		boolean mustGoToNextItem = Integer.valueOf(1).equals(cursor.getInt(cursor.getColumnIndex("acceleratedImplementationOfItems")));
		section.setMustGoToNextItem(mustGoToNextItem);
		
		section.setUrlIconDownload(cursor.getString(cursor.getColumnIndex("urlIconDownload")));
		
		section.setConsultationSection(Integer.valueOf(1).equals(cursor.getInt(cursor.getColumnIndex("consultationSection"))));
		
		// The soundAudibleAlertItems column feeds the beep-when-item-not-found flag; a stored 1
		// turns it on.
		section.setPlayBeepOnItemsSearchWhenItemNotFound(Integer.valueOf(1).equals(cursor.getInt(cursor.getColumnIndex("soundAudibleAlertItems"))));
		
		section.setMixId(cursor.getLong(cursor.getColumnIndex("mixId")));
		
		section.setRemoveItemGroupsThroughItemValidationExpressions(Integer.valueOf(1).equals(cursor.getInt(cursor.getColumnIndex("removeItemGroupsThroughItemValidationExpressions"))));
		
		section.setFocusOnFirstEditableField(Integer.valueOf(1).equals(cursor.getInt(cursor.getColumnIndex("focusOnFirstEditableField"))));
		
		section.setItemGrouping(cursor.getInt(cursor.getColumnIndex("itemGrouping")));
		
		section.setAllowDuplicateItems(Integer.valueOf(1).equals(cursor.getInt(cursor.getColumnIndex("allowDuplicateItems"))));

		section.setActivityFinisher(Integer.valueOf(1).equals(cursor.getInt(cursor.getColumnIndex("activityFinisher"))));
		
		section.setShowSingleItem(Integer.valueOf(1).equals(cursor.getInt(cursor.getColumnIndex("showSingleItem"))));

		section.setGoForwardAfterCompleted(Integer.valueOf(1).equals(cursor.getInt(cursor.getColumnIndex("goForwardAfterCompleted"))));
		
		section.setSectionStructuralFunction(Integer.valueOf(1).equals(cursor.getInt(cursor.getColumnIndex("sectionStructuralFunction"))));

		// This column is read as a string, unlike the sectionStructuralFunction flag above, which
		// is an int reduced to true only for 1.
		section.setSectionStructuralFunctionType(cursor.getString(cursor.getColumnIndex("sectionStructuralFunctionType")));
		
		section.setMustExecuteAutomatically(Integer.valueOf(1).equals(cursor.getInt(cursor.getColumnIndex("mustExecuteAutomatically"))));
		
		// The stored int identifier is turned into an ItemExhibitionType. The write side stores
		// getIdentifier() of the same type, so an identifier must parse back to the type that
		// produced it.
		section.setItemExhibitionType(ItemExhibitionType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("itemExhibitionType"))));
		// The column really is named isCanChangeExibitionType, with that spelling, and it must
		// match exactly because getColumnIndex looks it up by name.
		section.setCanChangeExibitionType(Integer.valueOf(1).equals(cursor.getInt(cursor.getColumnIndex("isCanChangeExibitionType"))));
		section.setCanAlternateItemsOnFieldsScreen(Integer.valueOf(1).equals(cursor.getInt(cursor.getColumnIndex("canAlternateItemsOnFieldsScreen"))));
		section.setItemsOrderType(cursor.getInt(cursor.getColumnIndex("itemsOrderType")));
		section.setFinalizationSectionIcon(cursor.getInt(cursor.getColumnIndex("finalizationSectionIcon")));
		section.setGroupAndSubgroupCheckCompletionMode(cursor.getInt(cursor.getColumnIndex("groupAndSubgroupCheckCompletionMode")));
		// The additionalItemsSearchValue column fills additionalItemsSearch; the column name and
		// the property name differ.
		section.setAdditionalItemsSearch(cursor.getInt(cursor.getColumnIndex("additionalItemsSearchValue")));
		
		return section;
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(Section model) {
		// Identifies the stored row for a Section by its id alone, ignoring every other field.
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Supplies exhibitionOrder, the per-section display position read into setExhibitionOrder,
		// as the sort column.
		return new String[]{"exhibitionOrder"};
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(Section section, ContentValues values) {
		// The id is put unconditionally, including 0, so the row keeps whatever id the Section
		// carries.
		values.put("id", section.getId());
		values.put("description", section.getDescription());
		values.put("activityId", section.getActivityId());
		values.put("mandatory", section.getMandatory());
		values.put("itemCompletionMode", section.getItemCompletionMode());
		values.put("previousSectionId", section.getPreviousSectionId());
		values.put("itemSearchMode", section.getItemSearchMode());
		values.put("exhibitionOrder", section.getExhibitionOrder());
		values.put("alternativeId", section.getAlternativeId());
		values.put("mustFilterItems", section.getTypeFilterItems());
		values.put("useCollectedItemsList", section.getCollectedItemsMode());
		// Boolean properties are put as Boolean values. readFromCursor reads them back as ints and
		// treats only 1 as true, so each boolean column written here must be read with that same
		// test.
		values.put("quizMode", section.isQuizMode());
		values.put("numberFieldsQuiz", section.getNumberFieldsQuiz());
		values.put("typeLinkItems", section.getTypeLinkItems());
		values.put("executeItemOnlyBySearch", section.getModeExecuteItem());
		values.put("mustCleanSearchCriteriaAfterItemNotLocalized", section.isMustCleanSearchCriteriaAfterItemNotLocalized());
		values.put("acceleratedImplementationOfItems", section.isMustGoToNextItem());
		values.put("urlIconDownload", section.getUrlIconDownload());
		values.put("consultationSection", section.isConsultationSection());
		values.put("soundAudibleAlertItems", section.isPlayBeepOnItemsSearchWhenItemNotFound());
		values.put("mixId", section.getMixId());
		values.put("removeItemGroupsThroughItemValidationExpressions", section.isRemoveItemGroupsThroughItemValidationExpressions());
		values.put("focusOnFirstEditableField", section.isFocusOnFirstEditableField());
		values.put("itemGrouping", section.getItemGrouping());
		values.put("allowDuplicateItems", section.isAllowDuplicateItems());
		values.put("activityFinisher", section.isActivityFinisher());
		values.put("showSingleItem", section.isShowSingleItem());
		values.put("goForwardAfterCompleted", section.mustGoForwardAfterCompleted());
		values.put("sectionStructuralFunction", section.isSectionStructuralFunction());
		values.put("sectionStructuralFunctionType", section.getSectionStructuralFunctionType());
		values.put("mustExecuteAutomatically", section.isMustExecuteAutomatically());
		// getItemExhibitionType() is dereferenced directly, so a Section must hold a non-null
		// exhibition type before it is saved.
		values.put("itemExhibitionType", section.getItemExhibitionType().getIdentifier());
		values.put("isCanChangeExibitionType", section.isCanChangeExibitionType());
		values.put("canAlternateItemsOnFieldsScreen", section.isCanAlternateItemsOnFieldsScreen());
		values.put("itemsOrderType", section.getItemsOrderType());
		values.put("finalizationSectionIcon", section.getFinalizationSectionIcon());
		values.put("groupAndSubgroupCheckCompletionMode", section.getGroupAndSubgroupCheckCompletionMode());
		values.put("additionalItemsSearchValue", section.getAdditionalItemsSearch());
	}
	
}
