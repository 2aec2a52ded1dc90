/*
 * Checks the answers typed into form components against their field definitions, and enforces
 * rules that a value must not repeat. validate first honours a block-exit flag, then rejects
 * required answers that are empty, where a "Q" field answered "0" also counts as empty. It then
 * hands off to validateReaderFieldOrTextFieldValue for integer-digit, decimal-digit and
 * minimum-size limits, stopping at the first failure. validateSingleValueFields walks a list of
 * components and, for "A" and "N" fields, compares each answer case-insensitively with saved field
 * historicals of the same section. For section-wide uniqueness it also compares against the other
 * components in the list. Every check reports through a DataResult holding an ok flag, a message
 * and, for uniqueness failures, the offending component.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.util.ValuesValidator;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.type.FieldSingleValue;

import java.util.ArrayList;
import java.util.List;

public class FieldValidatorService {

	private Context context;
	private ValuesValidator valuesValidator = new ValuesValidator();
	/**
	 * Package-private and supplied by the constructor, so a caller can pass its own
	 * FieldHistoricalService; the one-argument constructor builds a default one from the context.
	 */
	FieldHistoricalService fieldHistoricalService;

	public FieldValidatorService(Context context, FieldHistoricalService fieldHistoricalService) {
		this.context = context;
		this.fieldHistoricalService = fieldHistoricalService;
	}

	public FieldValidatorService(Context context) {
		this(context, new FieldHistoricalService(context));
	}

	public DataResult<Object> validate(TTComponent component) {

		Field sectionField = component.getSectionField();
		String answerValue = component.getAnswer();

		// Runs before the emptiness checks, so the block-exit message wins even when the answer is
		// also empty.
		if (component.isMustBlockExitFromFieldsScreen()) {
			return new DataResult<>(false, component.getBlockExitFromFieldsScreenMessage(), null);
		}

		boolean mandatoryFieldWithEmptyValue = isComponentWithEmptyAnswer(component);
		// Example: a "Q" field with answer "0" and acceptNull false fails with the empty-value
		// error, even though "0" is not empty for other field types.
		boolean isTTQualificationField =
				isQualificationField(sectionField) && isComponentWithEmptyAnswerWhenTTQualification(component);
		boolean acceptEmptyValue = sectionField.isAcceptNull();

		// When the field accepts null, both emptiness cases are ignored and the answer still goes
		// on to the format checks below.
		if ((isTTQualificationField || mandatoryFieldWithEmptyValue) && !acceptEmptyValue) {
			return new DataResult<>(false, getEmptyValueError(sectionField), null);
		}

		// Passing false selects the "N"/"A" type codes and judges emptiness from the component
		// rather than from the passed value.
		return validateReaderFieldOrTextFieldValue(component, answerValue, false);
	}

	private boolean isComponentWithEmptyAnswerWhenTTQualification(TTComponent component) {
		// String.valueOf turns a null answer into "null", so a null answer never equals "0" here.
		String answerValue = String.valueOf(component.getAnswer());

		return answerValue.equalsIgnoreCase("0");
	}

	private boolean isQualificationField(Field sectionField) {
		return "Q".equals(sectionField.getFieldType());
	}

	/**
	 * isReaderField chooses the type codes that apply: "RN"/"RA" for reader fields, "N"/"A"
	 * otherwise. valuePtBr is cast to String for each numeric and alphanumeric check, so callers
	 * must pass a String whenever the field has one of those types.
	 */
	public DataResult<Object> validateReaderFieldOrTextFieldValue(TTComponent component, Object valuePtBr,
			boolean isReaderField) {

		Field sectionField = component.getSectionField();

		// The && short-circuits, so ValuesValidator runs only for the matching numeric type; the
		// integer limit comes from getFieldSize.
		boolean exceedsIntegerAlgarimsCountLimit = isReaderField ?
				sectionField.getFieldType().equalsIgnoreCase("RN")
						&& valuesValidator.isIntegerAlgarismsCountGreaterThanMax((String) valuePtBr, sectionField.getFieldSize()) :
				sectionField.getFieldType().equalsIgnoreCase("N")
						&& valuesValidator.isIntegerAlgarismsCountGreaterThanMax((String) valuePtBr, sectionField.getFieldSize());

		if (exceedsIntegerAlgarimsCountLimit) {
			return new DataResult<>(false, getIntegerAlgarismsCountError(sectionField), null);
		}

		// Same pattern as the integer check, but measured against getDecimalSize.
		boolean exceedsDecimalAlgarimsCountLimit = isReaderField ?
				sectionField.getFieldType().equalsIgnoreCase("RN")
						&& valuesValidator.isDecimalAlgarismsCountGreaterThanMax((String) valuePtBr, sectionField.getDecimalSize()) :
				sectionField.getFieldType().equalsIgnoreCase("N")
						&& valuesValidator.isDecimalAlgarismsCountGreaterThanMax((String) valuePtBr, sectionField.getDecimalSize());

		if (exceedsDecimalAlgarimsCountLimit) {
			return new DataResult<>(false, getNumericDecimalSizeError(sectionField), null);
		}

		// Reader fields judge emptiness from the passed value; other fields use the component's
		// answer and answer list.
		boolean isEmptyAnswer = isReaderField ? TextUtils.isEmpty((String)valuePtBr) : isComponentWithEmptyAnswer(component);

		// A minimum of 0 disables the size check, and empty answers skip it, so an optional field
		// left blank is not held to the minimum.
		if (sectionField.getFieldSizeMinimum() != 0 && !isEmptyAnswer) {

			boolean fieldSizeMinimumAccomplishedOnNumericField = isReaderField ?
					sectionField.getFieldType().equalsIgnoreCase("RN")
							&& valuesValidator.isNumericAlgarismsHasAtLeastMinimumFieldSize((String) valuePtBr, sectionField.getFieldSizeMinimum()) :
					sectionField.getFieldType().equalsIgnoreCase("N")
							&& valuesValidator.isNumericAlgarismsHasAtLeastMinimumFieldSize((String) valuePtBr, sectionField.getFieldSizeMinimum());

			if (fieldSizeMinimumAccomplishedOnNumericField) {
				return new DataResult<>(false, getFieldSizeMinimumError(sectionField), null);
			}

			boolean fieldSizeMinimumAccomplishedOnAlphanumericField = isReaderField ?
					sectionField.getFieldType().equalsIgnoreCase("RA")
							&& valuesValidator.isAlphanumericHasAtLeastMinimumFieldSize((String) valuePtBr, sectionField.getFieldSizeMinimum()) :
					sectionField.getFieldType().equalsIgnoreCase("A")
							&& valuesValidator.isAlphanumericHasAtLeastMinimumFieldSize((String) valuePtBr, sectionField.getFieldSizeMinimum());

			if (fieldSizeMinimumAccomplishedOnAlphanumericField) {
				return new DataResult<>(false, getFieldSizeMinimumError(sectionField), null);
			}
		}

		// Reached only when no check returned early.
		return new DataResult<>(true, null, null);
	}

	public boolean isComponentWithEmptyAnswer(TTComponent component) {
		// Both must be empty: a component with an empty single answer but items in its answer list
		// counts as answered.
		return valuesValidator.isEmptyValue(component.getAnswer()) && component.getAnswerListValue().isEmpty();
	}

	public DataResult<Object> validateSingleValueFields(List<TTComponent> fieldComponents, Item originalItem,
			ActivityHistorical currentActivityHistorical) {

		// Starts as ok and is overwritten only by components that need a uniqueness check; other
		// components keep the last result, which is still ok while the loop runs.
		DataResult<Object> singleValueDataResult = new DataResult<>(true, null, null);

		for (TTComponent component : fieldComponents) {

			if (fieldTypeRequiresSingleValueValidation(component)) {

				Field activityTypeField = component.getSectionField();

				switch (activityTypeField.getSingleValue()) {
				case SINGLE_VALUE_FOR_THIS_FIELD:

					singleValueDataResult =
							validateFieldWithSingleValue(component, originalItem, currentActivityHistorical);
					break;

				case SINGLE_VALUE_FOR_ENTIRE_SECTION:

					singleValueDataResult =
							validateFieldWithSingleValueOnEntireSection(component, fieldComponents, originalItem,
									currentActivityHistorical);
					break;

				default:

					break;
				}
			}

			// Stops at the first failing component, so the returned result names only that one.
			if (!singleValueDataResult.isOk()) {
				break;
			}
		}

		return singleValueDataResult;
	}

	private DataResult<Object> validateFieldWithSingleValue(TTComponent component, Item originalItem,
			ActivityHistorical currentActivityHistorical) {

		DataResult<Object> singleValueDataResult = new DataResult<>(true, null, null);

		// Queried again for each component being checked, covering every saved value in the
		// component's section for the current activity historical.
		List<FieldHistorical> savedFieldHistoricals =
				fieldHistoricalService.retrieveFieldHistoricalsBySectionIdAndActivityHistorical(
						component.getSectionField().getSectionId(), currentActivityHistorical).getQueryResult();

		for (FieldHistorical fieldHistorical : savedFieldHistoricals) {

			// A saved value conflicts only when it belongs to another item, is for this same
			// field, was saved with per-field uniqueness and equals the answer. For example,
			// answering "abc" when another item saved "ABC" for this field fails.
			boolean isDifferentItem = fieldHistorical.getItemId() != originalItem.getId();
			boolean isSameField = fieldHistorical.getFieldId() == component.getSectionField().getId();
			boolean isFieldWithSingleValueEnabled =
					fieldHistorical.getFieldSingleValue() == FieldSingleValue.SINGLE_VALUE_FOR_THIS_FIELD;

			if (isDifferentItem && isSameField && isFieldWithSingleValueEnabled
					&& compareValuesForSingleValueValidation(fieldHistorical.getValue(), component.getAnswer())) {

				List<Object> singleValueInvalidComponents = new ArrayList<>(1);
				singleValueInvalidComponents.add(component);

				String singleValueMessage =
						context.getString(R.string.field_single_value_on_section_message, component.getSectionField()
								.getDescription());

				singleValueDataResult = new DataResult<>(false, singleValueMessage, singleValueInvalidComponents);
				break;
			}
		}

		return singleValueDataResult;
	}

	private DataResult<Object> validateFieldWithSingleValueOnEntireSection(TTComponent component,
			List<TTComponent> fieldComponents, Item originalItem, ActivityHistorical currentActivityHistorical) {

		// Saved historicals are checked first; the other on-screen components are compared only if
		// that check passes.
		boolean isSingleValueOnSavedHistoricals =
				validateComponentWithSingleValueOnEntireSectionWithSavedHistoricals(component, originalItem,
						currentActivityHistorical);
		boolean isSingleValueOnOtherComponents;

		if (isSingleValueOnSavedHistoricals) {
			isSingleValueOnOtherComponents =
					validateComponentWithSingleValueOnEntireSectionWithOtherComponents(component, fieldComponents);
		} else {
			// Copies false, so the combined check below fails without scanning the other
			// components.
			isSingleValueOnOtherComponents = isSingleValueOnSavedHistoricals;
		}

		if (isSingleValueOnSavedHistoricals && isSingleValueOnOtherComponents) {
			return new DataResult<>(true, null, null);
		}

		List<Object> validationInvalidComponents = new ArrayList<>(1);
		validationInvalidComponents.add(component);

		String singleValueMessage =
				context.getString(R.string.field_single_value_on_section_message, component.getSectionField()
						.getDescription());

		DataResult<Object> singleValueDataResult =
				new DataResult<>(false, singleValueMessage, validationInvalidComponents);

		return singleValueDataResult;
	}

	private boolean validateComponentWithSingleValueOnEntireSectionWithSavedHistoricals(TTComponent component,
			Item originalItem, ActivityHistorical currentActivityHistorical) {
		boolean isSingleValueOnSavedHistoricals = true;

		List<FieldHistorical> savedFieldHistoricals =
				fieldHistoricalService.retrieveFieldHistoricalsBySectionIdAndActivityHistorical(
						component.getSectionField().getSectionId(), currentActivityHistorical).getQueryResult();

		for (FieldHistorical fieldHistorical : savedFieldHistoricals) {

			boolean isFieldWithSingleValue =
					fieldTypeRequiresSingleValueValidation(fieldHistorical.getFieldType());
			// A saved value is skipped only when it has both the same item and the same field,
			// i.e. the component's own stored answer. Any other field in the section, or this
			// field on another item, can conflict.
			boolean isDifferentItemAndDifferentField =
					fieldHistorical.getItemId() != originalItem.getId() ||
							fieldHistorical.getFieldId() != component.getSectionField().getId();
			boolean isFieldWithSingleValueOnSection =
					fieldHistorical.getFieldSingleValue() == FieldSingleValue.SINGLE_VALUE_FOR_ENTIRE_SECTION;
			boolean fieldValuesAreEqual =
					compareValuesForSingleValueValidation(fieldHistorical.getValue(), component.getAnswer());

			if (isFieldWithSingleValue && isDifferentItemAndDifferentField && isFieldWithSingleValueOnSection &&
					fieldValuesAreEqual) {
				isSingleValueOnSavedHistoricals = false;
				break;
			}
		}

		return isSingleValueOnSavedHistoricals;
	}

	private boolean validateComponentWithSingleValueOnEntireSectionWithOtherComponents(TTComponent component,
			List<TTComponent> fieldComponents) {

		boolean isSingleValueOnOtherComponents = true;

		for (TTComponent otherComponent : fieldComponents) {

			boolean otherComponentIsFieldWithSingleValue = fieldTypeRequiresSingleValueValidation(otherComponent);
			boolean otherComponentRequiresSingleValueOnEntireSection =
					otherComponent.getSectionField().getSingleValue() == FieldSingleValue.SINGLE_VALUE_FOR_ENTIRE_SECTION;
			// Identity comparison excludes only the component itself; another component whose
			// answer is equal still conflicts.
			boolean isSameComponent = otherComponent == component;
			boolean fieldValuesAreEqual =
					!otherComponent.isMediaType() &&
							compareValuesForSingleValueValidation(component.getAnswer(), otherComponent.getAnswer());

			if (otherComponentIsFieldWithSingleValue && !isSameComponent && fieldValuesAreEqual &&
					otherComponentRequiresSingleValueOnEntireSection) {

				isSingleValueOnOtherComponents = false;
				break;
			}
		}

		return isSingleValueOnOtherComponents;
	}

	private boolean fieldTypeRequiresSingleValueValidation(TTComponent component) {
		return fieldTypeRequiresSingleValueValidation(component.getSectionField().getFieldType());
	}

	private boolean fieldTypeRequiresSingleValueValidation(String fieldType) {
		// Only the exact codes "A" and "N" qualify; "RA", "RN" and "Q" fields are never checked
		// for uniqueness.
		return (fieldType.equals("A") || fieldType.equals("N"));
	}

	private boolean compareValuesForSingleValueValidation(String savedFieldValue, String componentValue) {
		// Both values must contain non-whitespace, so two blank answers never count as duplicates.
		// Equality ignores case but not surrounding spaces: "abc" matches "ABC", while "abc " does
		// not match "abc".
		boolean valuesAreNotNull = savedFieldValue.trim().length() > 0 && componentValue.trim().length() > 0;
		boolean valuesAreSame = savedFieldValue.equalsIgnoreCase(componentValue);

		return valuesAreNotNull && valuesAreSame;
	}

	// ==========================================
	// =============== ERROR METHODS ============
	// ==========================================
	private String getEmptyValueError(Field field) {

		// Format: localized message, a newline, then the field description in double quotes.
		return LanguageService.getValue(context, "message.nullAcceptsError") + "\n\"" +
				field.getDescription() + "\"";
	}

	private String getNumericDecimalSizeError(Field field) {

		// Adds a third line with the localized decimal-length message, which receives the field's
		// decimal size as its argument.
		return LanguageService.getValue(context, "message.invalidFieldValueError") + "\n\"" +
				field.getDescription() + "\"\n" +
				LanguageService.getValue(context, "message.errorDecimalLenght", field.getDecimalSize());
	}

	private String getIntegerAlgarismsCountError(Field field) {

		// Same layout as the decimal error, with the allowed integer size taken from getFieldSize.
		return LanguageService.getValue(context, "message.invalidFieldValueError") + "\n\"" +
				field.getDescription() + "\"\n" +
				LanguageService.getValue(context, "message.errorIntegerLenght", field.getFieldSize());
	}

	private String getFieldSizeMinimumError(Field field) {

		return LanguageService.getValue(context, "message.invalidFieldValueError") + "\n\"" +
				field.getDescription() + "\"\n" +
				LanguageService.getValue(context, "message.errorFieldSizeMinimumLenght",
						field.getFieldSizeMinimum());
	}
}
