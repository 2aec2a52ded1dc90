/*
 * Base for generators that emit one entity as a JSON fragment. generateEntityData clears the
 * record buffer, lets the subclass fill it through addRecord from generateRecordsData, and then
 * wraps the result as "NAME":[...].
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

public abstract class JsonEntityHistoricalDataGenerator {

	private StringBuilder records;
	private String entityName;

	public JsonEntityHistoricalDataGenerator (String entityAlias) {
		this.records = new StringBuilder();
		this.entityName = entityAlias;
	}
	
	public String generateEntityData(Context context){
		StringBuilder entityData = new StringBuilder();
		records = new StringBuilder();
		generateRecordsData(context);
		// With no records the result is an empty string rather than "NAME":[].
		if (records.length() > 0) {
			entityData.append('"');
			entityData.append(entityName);
			entityData.append("\":");

				entityData.append('[');
				entityData.append(records);
				entityData.append(']');

		}
		return entityData.toString();
	}
	
	public abstract void generateRecordsData(Context context);
	

	/**
	 * Only meaningful while generateEntityData is running, since that method replaces the buffer
	 * before it calls generateRecordsData.
	 */
	protected void addRecord(JsonHistoricalRecord historicalRecord) {
		if (records.length() > 0) {
			records.append(',');
		}
		records.append(historicalRecord.toString());
	}

	public class JsonHistoricalRecord{
		private StringBuilder fields;
		public JsonHistoricalRecord() {
			this.fields = new StringBuilder();
		}
		
		/**
		 * Every value is quoted as a string, so addField("id",5) followed by addField("x","a")
		 * gives {"id":"5","x":"a"}. A null valor throws NullPointerException.
		 */
		public void addField(String nomeCampo, Object valor) {
			if (fields.length() > 0) {
				this.fields.append(',');
			}
			fields.append('"');
			fields.append(nomeCampo);
			fields.append("\":");
			fields.append('"');
			fields.append(valor.toString());
			fields.append('"');
			
		}
		@Override
		public String toString() {
			StringBuilder recordStr = new StringBuilder();
			recordStr.append('{');
			recordStr.append(fields);
			recordStr.append('}');
			return recordStr.toString();
		}
	}
}
