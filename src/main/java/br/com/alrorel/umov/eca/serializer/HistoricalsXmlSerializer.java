/*
 * Validates the context's activity historicals and writes them as a "historicals" XML element. The
 * constructor runs validateConnector and the format checks on each historical and its history
 * items before caching the list, so the checks run when the serializer is built, not when
 * createHistoricalsTag runs. createHistoricalsTag then nests, per historical, its activity,
 * timestamps, history items and schedule id, and each history item nests its section, item and
 * section field, in the order of the append calls.
 */
package br.com.alrorel.umov.eca.serializer;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.context.input.Activity;
import br.com.alrorel.umov.eca.connector.context.input.ActivityHistorical;
import br.com.alrorel.umov.eca.connector.context.input.ActivityHistoryItem;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.connector.context.input.Item;
import br.com.alrorel.umov.eca.connector.context.input.Section;
import br.com.alrorel.umov.eca.connector.context.input.SectionField;
import br.com.alrorel.umov.eca.exception.EcaException;

import java.util.List;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

public class HistoricalsXmlSerializer extends XmlSerializer {

	private List<ActivityHistorical> historicals;

	public HistoricalsXmlSerializer(Document xml, Connector connector, InputContext context, EcaException exception) {
		super(xml, connector, context, exception);
		// Validation runs before the list is cached, and getActivityHistoricals is called again
		// afterwards, so both calls are expected to return the same list.
		validateConnector();
		validateHistoricalTag(getActivityHistoricals());
		this.historicals = getActivityHistoricals();
	}

	/**
	 * One "activityHistorical" per entry, in list order, under a single "historicals" wrapper
	 * attached to xmlSource last; a null or empty list adds nothing, not even an empty wrapper.
	 */
	public void createHistoricalsTag(Element xmlSource) {
		if(historicals != null && historicals.size() > 0) {
			Element xmlHistoricals = createElement("historicals", "child");
			for(int i=0; i < historicals.size(); i++ ) {
				ActivityHistorical activityHistorical = historicals.get(i);
				Element xmlActivityHistorical = createElement("activityHistorical", "child");
				appendValueElement(xmlActivityHistorical, "id", activityHistorical.getId());
				appendValueElement(xmlActivityHistorical, "dataSource", activityHistorical.getDataSource());
				setActivity(xmlActivityHistorical, activityHistorical.getActivity());
				appendValueElement(xmlActivityHistorical, "startTimeOnSystem", activityHistorical.getStartTimeOnSystem());
				appendValueElement(xmlActivityHistorical, "finishTimeOnSystem", activityHistorical.getFinishTimeOnSystem());
				setActivityHistoryItems(xmlActivityHistorical, activityHistorical.getActivityHistoryItems());
				appendValueElement(xmlActivityHistorical, "scheduleId", activityHistorical.getScheduleId());
				this.appendChild(xmlHistoricals, xmlActivityHistorical);
			}
			this.appendChild(xmlSource, xmlHistoricals);
		}
	}

	/**
	 * Both timestamps need one space between date and time and must include seconds: "1234-56-78
	 * 12:34:56" matches, while "1234-56-78T12:34:56" and "1234-56-78 12:34" do not. Only digit
	 * counts and separators are checked, not hour or day ranges.
	 */
	private void validateHistoricalTag(List<ActivityHistorical> historicals) {

		if(historicals != null && historicals.size() > 0) {
			for(int i=0; i < historicals.size(); i++ ) {
				ActivityHistorical activityHistorical = historicals.get(i);
				validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2} \\d{2}\\:\\d{2}\\:\\d{2}$", activityHistorical.getStartTimeOnSystem(), "historicals.activityHistorical" +
						".startTimeOnSystem", "yyyy-mm-dd hh:mm:ss");
				validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2} \\d{2}\\:\\d{2}\\:\\d{2}$", activityHistorical.getFinishTimeOnSystem(), "historicals" +
						".activityHistorical.finishTimeOnSystem", "yyyy-mm-dd hh:mm:ss");
				validateActivityHistoryItemsTag(activityHistorical.getActivityHistoryItems());
			}
		}
	}

	/**
	 * Both type checks run on each item, but at most one applies, since a field type cannot equal
	 * both "D" and "T".
	 */
	private void validateActivityHistoryItemsTag(List<ActivityHistoryItem> list) {
		if(list != null && list.size() > 0) {
			for(int i=0; i < list.size(); i++) {
				ActivityHistoryItem item = list.get(i);
				validateDateType(item);
				validateTimeType(item);
			}
		}
	}

	/**
	 * Applies only when the field type is "D", compared ignoring case, so "d" counts too.
	 */
	private void validateDateType(ActivityHistoryItem activityHistoryItem) {
		if (activityHistoryItem.getSectionField().getType().equalsIgnoreCase("D"))
			validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2}$", activityHistoryItem.getValue(), "historicals.activityHistorical" +
					".activityHistoryItem.value", "yyyy-mm-dd");
	}

	/**
	 * Type "T" or "t" only; hours must be 00-23 and minutes 00-59 with two digits each, so "23:59"
	 * and "07:05" match while "24:00" and "7:05" do not.
	 */
	private void validateTimeType(ActivityHistoryItem activityHistoryItem) {
		if(activityHistoryItem.getSectionField().getType().equalsIgnoreCase("T"))
			validatePattern("^([0-1]\\d|2[0-3]):([0-5]\\d)$", activityHistoryItem.getValue(), "historicals.activityHistorical" +
					".activityHistoryItem.value", "hh:mm 24H");
	}

	private void setActivity(Element xml, Activity activity) {
		if(activity != null){
			Element xmlActivity = createElement("activity", "child");
			appendValueElement(xmlActivity, "id", activity.getId());
			appendValueElement(xmlActivity, "description", activity.getDescription());
			appendValueElement(xmlActivity, "alternativeIdentifier", activity.getAlternativeIdentifier());
			appendChild(xml, xmlActivity);
		}
	}

	/**
	 * Same shape as createHistoricalsTag one level down: an "activityHistoryItems" wrapper holding
	 * one "activityHistoryItem" per entry, skipped entirely for a null or empty list.
	 */
	private void setActivityHistoryItems(Element xml, List<ActivityHistoryItem> items) {
		if(items != null && items.size() > 0) {
			Element xmlActivityHistoryItems = createElement("activityHistoryItems", "child");
			for(int i=0; i < items.size(); i++ ) {
				ActivityHistoryItem activityHistoryItem = items.get(i);
				Element xmlActivityHistoryItem = createElement("activityHistoryItem", "child");
				appendValueElement(xmlActivityHistoryItem, "id", activityHistoryItem.getId());
				setSection(xmlActivityHistoryItem, activityHistoryItem.getSection());
				setItem(xmlActivityHistoryItem, activityHistoryItem.getItem());
				setSectionField(xmlActivityHistoryItem, activityHistoryItem.getSectionField());
				appendValueElement(xmlActivityHistoryItem, "value", activityHistoryItem.getValue());
				appendValueElement(xmlActivityHistoryItem, "valueForExibition", activityHistoryItem.getValueForExibition());
				appendChild(xmlActivityHistoryItems, xmlActivityHistoryItem);
			}
			appendChild(xml, xmlActivityHistoryItems);
		}
	}

	private void setSection(Element xml, Section section) {
		if(section != null){
			Element xmlSection = createElement("section", "child");
			appendValueElement(xmlSection, "id", section.getId());
			appendValueElement(xmlSection, "description", section.getDescription());
			appendValueElement(xmlSection, "alternativeIdentifier", section.getAlternativeIdentifier());
			appendChild(xml, xmlSection);
		}
	}

	private void setItem(Element xml, Item item) {
		if(item != null){
			Element xmlItem = createElement("item", "child");
			appendValueElement(xmlItem, "id", item.getId());
			appendValueElement(xmlItem, "description", item.getDescription());
			appendValueElement(xmlItem, "alternativeIdentifier", item.getAlternativeIdentifier());
			appendChild(xml, xmlItem);
		}
	}

	private void setSectionField(Element xml, SectionField sectionField) {
		if(sectionField != null){
			Element xmlSectionField = createElement("sectionField", "child");
			appendValueElement(xmlSectionField, "id", sectionField.getId());
			appendValueElement(xmlSectionField, "description", sectionField.getDescription());
			appendValueElement(xmlSectionField, "alternativeIdentifier", sectionField.getAlternativeIdentifier());
			appendValueElement(xmlSectionField, "type", sectionField.getType());
			// Both flags are wrapped with Boolean.valueOf before appending, unlike the other
			// values, which are passed as returned.
			appendValueElement(xmlSectionField, "visible", Boolean.valueOf(sectionField.getVisible()));
			appendValueElement(xmlSectionField, "showAtCheckData", Boolean.valueOf(sectionField.getShowAtCheckData()));
			appendChild(xml, xmlSectionField);
		}
	}
}
