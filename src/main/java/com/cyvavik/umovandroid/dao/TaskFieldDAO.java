/*
 * Maps task field settings, each a field id with a default value string and an editable flag, to
 * and from the TASKFIELD table, matching rows by fieldId alone.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.TaskField;

public class TaskFieldDAO extends DAO<TaskField> {

	public TaskFieldDAO(Context context) {
		super("TASKFIELD", context);
	}

	@Override protected Criteria getDefaultCriteriaToCompare(TaskField object) {
		return new Criteria("fieldId", object.getFieldId());
	}

	@Override protected TaskField readFromCursor(Cursor cursor) {
		TaskField taskField = new TaskField();

		// fieldId is read as an int; editable is true only when the stored value is 1.
		taskField.setFieldId(cursor.getInt(cursor.getColumnIndex("fieldId")));
		taskField.setDefaultValue(cursor.getString(cursor.getColumnIndex("defaultValue")));
		taskField.setEditable(cursor.getInt(cursor.getColumnIndex("editable")) == 1);
		
		return taskField;
	}

	@Override protected void setContentValuesToCreateOrUpdate(TaskField taskField, ContentValues values) {
		values.put("fieldId", taskField.getFieldId());
		values.put("defaultValue", taskField.getDefaultValue());
		values.put("editable", taskField.isEditable());
	}
}
