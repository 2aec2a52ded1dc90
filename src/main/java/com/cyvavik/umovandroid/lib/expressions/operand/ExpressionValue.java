/*
 * Wraps an operand's value as both a string and a list of SimpleModel items, and converts it on
 * demand to a decimal, integer, date, description text or JSON. A null string marks the value
 * invalid. The constructors keep the list and the string in step, deriving the string from the
 * list's alternative ids or the list from the string. Type checks such as isDecimalValue convert
 * once and cache the answer in Boolean fields. contains compares two values item by item, with a
 * substring rule for single items that a FeatureToggle can reverse.
 */
package com.cyvavik.umovandroid.lib.expressions.operand;

import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.FeatureToggle;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressionValue {
	private String stringValue;
	private List<SimpleModel> listValue;
	private DateFormatter dateFormatter;
	private String customFieldDescription;
	private boolean valueFromCustomEntity;
	/**
	 * These four caches are filled on the first query from the current string and are not cleared
	 * by setStringValue or setListValue, so later changes do not alter an answer already cached.
	 */
	private Boolean isDecimalValue;
	private Boolean isIntegerValue;
	private Boolean isYearMonthDayValue;
	private Boolean isTimeValue;
	
	public boolean hasValueFromCustomEntity() {
		return valueFromCustomEntity;
	}

	public void setValueFromCustomEntity(boolean valueFromCustomEntity) {
		this.valueFromCustomEntity = valueFromCustomEntity;
	}

	/**
	 * Null string and null list, so isInvalid returns true and toSimpleModel returns null.
	 */
	public static ExpressionValue createInvalidValue() {
		return new ExpressionValue((String)null);
	}

	public void setListValue(List<SimpleModel> listValue) {
		this.listValue = listValue;
	}

	/**
	 * A JSONException thrown during parsing is swallowed, and the value is still built from whatever was
	 * read. A failure before any field is read gives a valid blank value with an empty list, not
	 * an invalid one.
	 */
	public static ExpressionValue createFromJsonString(String jsonString) {
		String stringValue = "";
		List<SimpleModel> listValue = new ArrayList<SimpleModel>(); 
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);

			stringValue = jsonObject.getString("stringValue");
			JSONArray jsonArray;
			jsonArray = jsonObject.getJSONArray("listValue");

			for (int i = 0; i < jsonArray.length(); i++) {
				SimpleModel simpleModel = new SimpleModel();
				simpleModel.fromJsonObject(jsonArray.getJSONObject(i));
				listValue.add(simpleModel);
			}
		} catch (JSONException e) {
		}

		ExpressionValue value = new ExpressionValue(listValue);
		value.setStringValue(stringValue);

		return value;
	}

	public ExpressionValue(String stringValue) {
		super();
		this.stringValue = stringValue;
		// A non-null string also becomes a one-item list whose internal value and description are
		// that string; a null string leaves the list null.
		if (stringValue != null) {
			this.listValue = new ArrayList<SimpleModel>();
			SimpleModel simpleModel = new SimpleModel(stringValue, stringValue, "");
			this.listValue.add(simpleModel);
		}
	}

	public ExpressionValue(List<SimpleModel> simpleModels) {
		this(simpleModels, false);
	}
	
	public ExpressionValue(List<SimpleModel> simpleModels, boolean concatenateAllAlternativeIdsIfAnyExists) {
		// A null list yields an invalid value. A non-null list first gets stringValue "" through
		// the String constructor, and that constructor's one-item list is then replaced by the
		// given list, so an empty list gives a valid blank value.
		this(simpleModels == null ? null : "");
		this.listValue = simpleModels;
		if (simpleModels != null && simpleModels.size() > 0) {
			if (!concatenateAllAlternativeIdsIfAnyExists) {
				// Only the first item's alternative id is used unless concatenation was asked for.
				this.stringValue = simpleModels.get(0).getAlternativeId();
			} else {
				StringBuilder sb = new StringBuilder();
				for (int i=0; i<simpleModels.size(); i++) {
					sb.append(simpleModels.get(i).getAlternativeId());
					// Each id is followed by '@', including the last: ids "A" and "B" give "A@B@".
					sb.append('@');
				}
				this.stringValue = sb.toString();
			}
		}
	}

	public ExpressionValue(SimpleModel simpleModel) {
		this(simpleModel, false);
	}
	
	public ExpressionValue(SimpleModel simpleModel, boolean useDescriptionAsStringValue) {
		this(createListWithSimpleModel(simpleModel));
		// With the flag set, the description replaces the alternative id that the list constructor
		// put in stringValue.
		if (useDescriptionAsStringValue && simpleModel != null) {
			this.stringValue = simpleModel.getDescription();
		}
	}

	public ExpressionValue(String customFieldDescription, String stringValue) {
		this(stringValue);
		this.customFieldDescription = customFieldDescription;
	}

	private static List<SimpleModel> createListWithSimpleModel(SimpleModel simpleModel) {
		if (simpleModel != null) {
			List<SimpleModel> simpleModels = new ArrayList<SimpleModel>();
			simpleModels.add(simpleModel);
			return simpleModels;
		} else {
			return null;
		}
	}

	private DateFormatter getDateFormatter() {
		if (dateFormatter == null) {
			dateFormatter = new DateFormatter();
		}

		return dateFormatter;
	}

	public boolean isDecimalValue() {
		if (isDecimalValue == null) {
			this.isDecimalValue = (toDecimal() != null);
		}

		return isDecimalValue;
	}

	public boolean isIntegerValue() {
		if (isIntegerValue == null) {
			this.isIntegerValue = (toInteger() != null);
		}

		return isIntegerValue;
	}
	
	public boolean isYearMonthDayValue() {
		if (isYearMonthDayValue == null) {
			// A date must both parse and match the formatter's date pattern; isTimeValue applies
			// the same test with the time pattern.
			this.isYearMonthDayValue = (toDate() != null) && (getDateFormatter().matchesWithDatePattern(toString()));
		}

		return isYearMonthDayValue;
	}
	
	public boolean isTimeValue() {
		if (isTimeValue == null) {
			this.isTimeValue = (toDate() != null) && (getDateFormatter().matchesWithTimePattern(toString()));
		}

		return isTimeValue;
	}
	
	/**
	 * Retorna a descricao do campo no formato padrao
	 */
	public String getFieldDescription() {
		return customFieldDescription;
	}

	public void setFieldDescription(String customFieldDescription) {
		this.customFieldDescription = customFieldDescription;
	}

	@Override
	public String toString() {
		return stringValue;
	}

	public BigDecimal toDecimal() {
		String value = toString();
		BigDecimal decimal = null;

		if (value != null) {
			try {
				// Commas become dots, so "1,5" parses as 1.5; if the first parse throws it is
				// retried with DECIMAL128, and a second failure yields null.
				decimal = new BigDecimal(value.replace(',', '.'), MathContext.UNLIMITED);
			} catch (Exception e) {
				try {
					decimal = new BigDecimal(value.replace(',', '.'), MathContext.DECIMAL128);
				} catch (Exception e1) {
					decimal = null;
				}
			}
		}

		return decimal;
	}

	public BigInteger toInteger() {
		String value = toString();
		BigInteger integer = null;

		if (value != null) {
			try {
				// Only whole numbers pass: "12" gives 12, while "1,5" becomes "1.5" and fails,
				// giving null.
				integer = new BigInteger(value.replace(',', '.'));
			} catch (Exception e) {
				integer = null;
			}
		}

		return integer;
	}

	public Date toDate() {
		String value = toString();
		SectionFieldValuesConverter converter = new SectionFieldValuesConverter();
		Date date = value != null ? converter.convertFormatedTextToDate(value) : null;
		return date;
	}

	public List<SimpleModel> toList() {
		return listValue;
	}
	
	
	public List<SimpleModel> toModelList() {
		List<SimpleModel> result = new ArrayList<SimpleModel>();
		// Copies the item references into a new list, so callers can change the result without
		// touching this value; requires a non-null list.
		for (int i=0; i<listValue.size(); i++) {
			result.add(listValue.get(i));
		}
		return result;
	}

	/**
	 * Obtém um item da lista, caso exista.
	 */
	public SimpleModel toSimpleModel() {		
		// A null list gives null, an empty list gives a blank SimpleModel, and otherwise the first
		// item is returned.
		return listValue != null ? listValue.size() > 0 ? listValue.get(0) : new SimpleModel("", "", "") : null;
	}
	
	public String toJsonString() {
		try {
			JSONObject jsonObject = new JSONObject();

			// Null fields are left out of the JSON, which is the shape createFromJsonString reads
			// back; any exception turns the whole result into an empty string.
			if (stringValue != null) {
				jsonObject.put("stringValue", stringValue);
			}

			if (listValue != null) {
				Vector vectorJsonObjects = new Vector();
				for (int i = 0; i < listValue.size(); i++) {
					vectorJsonObjects.add(listValue.get(i).toJsonObject());
				}
				jsonObject.put("listValue", new JSONArray(vectorJsonObjects));
			}

			return jsonObject.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public boolean isValid() {
		return stringValue != null;
	}

	public boolean isInvalid() {
		return stringValue == null;
	}

	public boolean isBlankValue() {
		// True only for a valid value made of whitespace alone; an invalid value is not blank.
		return stringValue != null && stringValue.trim().length() == 0;
	}

	/**
	 * Recupera a descricao concatenada conforme os valores da lista.
	 */
	public String getDescription() {
		List<SimpleModel> valueList = this.toList();
		String description = "";
		if (valueList != null) {
			StringBuffer buffer = new StringBuffer();
			for (int i=0; i<valueList.size(); i++) {
				SimpleModel option = valueList.get(i);
				// Descriptions are joined with ", ", so "Red" and "Blue" give "Red, Blue"; a null
				// list gives an empty string.
				if (buffer.length() > 0) {
					buffer.append(", ");
				}
				buffer.append(option.getDescription());
			}
			description = buffer.toString();
		}
		return description;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}
	
	private boolean mustCompareAsContainsWhenHasOneElementOnBothLists(List<SimpleModel> paramListItems) {
		return (paramListItems != null && paramListItems.size() == 1 && this.listValue != null && this.listValue.size() == 1);
	}

	public boolean contains(ExpressionValue paramExpressionValue, FeatureToggle featureToggle) {
		List<SimpleModel> paramListItems = paramExpressionValue.toList();

		// With exactly one item on each side, the test becomes a case-insensitive substring match
		// on internal values. Normally this value must contain the parameter, so "Apple pie"
		// containing "apple" is true. In legacy mode the direction flips and the same pair is
		// false. An empty or null internal value on this side gives false.
		if (mustCompareAsContainsWhenHasOneElementOnBothLists(paramListItems)) {
			//quando tiver apenas 1 item em ambas listas, sera realizada a comparacao do campo com o texto parametrizado
			if (this.listValue != null && !TextUtils.isEmpty(this.listValue.get(0).getInternalValue())) {
				if (!featureToggle.isEnableContainsLegacyMode()) {
					return this.listValue.get(0).getInternalValue().toLowerCase().contains(paramListItems.get(0).getInternalValue().toLowerCase());
				} else {
					return paramListItems.get(0).getInternalValue().toLowerCase().contains(this.listValue.get(0).getInternalValue().toLowerCase());
				}
			} else {
				return false;
			}
		}

		// Otherwise every item of this list must match some parameter item by internal value,
		// ignoring case; an empty or null list here gives false.
		if(this.listValue != null && !this.listValue.isEmpty()){
			//para cada opcao na lista do campo, deve existir uma opcao igual na listapassada por parametro
			for (SimpleModel simpleModel : this.listValue) {
				boolean sameValueFound = contains(simpleModel.getInternalValue(), paramListItems);
				if(!sameValueFound) {
					return false;
				}
			}

			return true;
		}
		
		return false;
	}
	
	private boolean contains(String paramIntenalValue, List<SimpleModel> paramListItems) {
		// A null or empty parameter list matches nothing.
		if(paramListItems != null && !paramListItems.isEmpty()){
			for (SimpleModel simpleModel : paramListItems) {
				if(simpleModel.getInternalValue().equalsIgnoreCase(paramIntenalValue)) {
					return true;
				}
			}
		}
		
		return false;
	}

}
