/*
 * Serves custom entity entries: lookups by entity, id list, alternative identifier, a formula
 * filter or retroalimentation criteria, and SQL clause builders, all passed to the DAO.
 * getEntryValueToFieldIdentifier additionally resolves a field identifier to a string value. It
 * reads the built-in description and alternative id directly and looks up other fields through
 * CustomFieldValueService.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.CustomEntityEntryDAO;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.CustomEntityMultipleFilter;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.retroalimentation.RetroalimentationCriteria;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CustomEntityEntryService extends CrudService<CustomEntityEntry> {

	private CustomEntityEntryDAO customEntityEntryDao;
	/**
	 * Used only by getEntryValueToFieldIdentifier to read values of custom fields.
	 */
	private CustomFieldValueService customFieldValueService;

	public CustomEntityEntryService(Context context) {
		super(new CustomEntityEntryDAO(context));
		this.customEntityEntryDao = (CustomEntityEntryDAO) getDAO();
		customFieldValueService = new CustomFieldValueService(context);
	}

	public DataResult<CustomEntityEntry> deleteByCustomEntity(CustomEntity customEntity) {
		return customEntityEntryDao.deleteByCustomEntity(customEntity);
	}

	public DataResult<CustomEntityEntry> retrieveByCustomEntity(CustomEntity customEntity) {
		return retrieveByCustomEntityId(customEntity.getId());
	}

	public DataResult<CustomEntityEntry> retrieveByCustomEntityId(long customEntityId) {
		return customEntityEntryDao.retrieveByCustomEntity(customEntityId);
	}

	/**
	 * A null filter expression falls back to the unfiltered lookup by entity. Otherwise the
	 * formula is evaluated by the DAO together with the task execution manager.
	 */
	public DataResult<CustomEntityEntry> retrieveByCustomEntityAndFilterWithFormula(CustomEntity customEntity,
			ValidationExpressionVO filterExpression, TaskExecutionManager taskExecutionManager) {
		if (filterExpression == null) {
			return retrieveByCustomEntity(customEntity);
		}
		return customEntityEntryDao.retrieveByCustomEntityAndFilterWithFormula(customEntity.getId(),
				filterExpression, taskExecutionManager);
	}

	public String retrieveByCustomEntityIdAndValueOfField(String customEntityStringId, String fieldToCompare, String valueOfField, String execTaskType) {
		return customEntityEntryDao.retrieveByCustomEntityIdAndValueOfField(customEntityStringId,
			fieldToCompare, valueOfField, execTaskType);
	}

	public DataResult<CustomEntityEntry> retrieveByIds(List<Long> customEntityEntryIds) {
		return customEntityEntryDao.retrieveByIds(customEntityEntryIds);
	}

	/**
	 * Passes the id column name to the DAO, which computes the value from that column.
	 */
	public long getNextMinorNegativeId() {
		return customEntityEntryDao.getNextMinorNegativeValue("id");
	}

	public HashSet<Long> retrieveAllIds() {
		return customEntityEntryDao.retrieveAllIds("id");
	}

	public List<CustomEntityEntry> retrieveCustomEntityEntryByCustomFieldValue(String customFieldValue) {
		return customEntityEntryDao.retrieveCustomEntityEntryByCustomFieldValue(customFieldValue).getQueryResult();
	}

	/**
	 * A null identifier returns null. The literals "description" and "alternativeId" read the
	 * entry's own properties. Any other text is treated as a numeric custom field id. For example,
	 * "42" looks up field 42 for this entry, while "abc" makes Long.valueOf throw, which is
	 * caught, so null is returned.
	 */
	public String getEntryValueToFieldIdentifier(String fieldIdentifier, CustomEntityEntry customEntityEntry) {
		String fieldValue = null;

		if(fieldIdentifier == null) {
			return fieldValue;
		}

		if(fieldIdentifier.equals("description")) {
			fieldValue = customEntityEntry.getDescription();
		} else if(fieldIdentifier.equals("alternativeId")) {
			fieldValue = customEntityEntry.getAlternativeId();
		} else {
			try {
				// Any exception here, including a number-format error, leaves fieldValue null.
				DataResult<CustomFieldValue> customFieldValueDataResult = customFieldValueService.
						retrieveByRecordIdAndCustomFieldId(customEntityEntry.getId(), Long.valueOf(fieldIdentifier));
				// When several values match, only the first one's external value is used. When
				// none match, the result is null.
				fieldValue = customFieldValueDataResult.getQueryResult().isEmpty() ? null :
						customFieldValueDataResult.getQueryResult().get(0).getExternalValue();
			} catch (Exception e) {
				// nothing to do
			}
		}

		return fieldValue;
	}

	public DataResult<CustomEntityEntry> retrieveByCustomEntityIdAndAlternativeIdentifier(
			long customEntityId, String alternativeIdentifier) {
		return customEntityEntryDao.retrieveByCustomEntityIdAndAlternativeIdentifier(customEntityId, alternativeIdentifier);
	}

	public DataResult<CustomEntityEntry> retrieveByRetroalimentationCriterias(long customEntityId, HashMap<RetroalimentationCriteria,
			FieldHistorical> criterias) {
		return customEntityEntryDao.retrieveByRetroalimentationCriterias(customEntityId, criterias);
	}

	/**
	 * buildOnlyClause is passed through unchanged. This builder and the two that follow differ
	 * only in which entry column or custom field they build a clause for.
	 */
	public  String convertEntryDescriptionToSQLClauseWithCustomEntityId(long customEntityId, boolean buildOnlyClause) {
		return customEntityEntryDao.convertEntryDescriptionToSQLClauseWithCustomEntityId(customEntityId, buildOnlyClause);
	}

	public  String convertEntryAlternativeIdToSQLClauseWithCustomEntityId(long customEntityId, boolean buildOnlyClause) {
		return customEntityEntryDao.convertEntryAlternativeIdToSQLClauseWithCustomEntityId(customEntityId, buildOnlyClause);
	}

	public  String convertEntryCustomFieldToSQLClause(CustomField customField, boolean buildOnlyClause) {
		return customEntityEntryDao.convertEntryCustomFieldToSQLClause(customField, buildOnlyClause);
	}

	public  String getCustomFieldValueAlternativeIdentifierOrDescriptionFromCustomEntity(CustomEntityMultipleFilter multipleFilter) {
		return customEntityEntryDao.getCustomFieldValueAlternativeIdentifierOrDescriptionFromCustomEntity(multipleFilter);
	}
}
