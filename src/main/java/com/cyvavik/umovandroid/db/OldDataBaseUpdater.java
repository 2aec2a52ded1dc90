package com.cyvavik.umovandroid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Brings a database of a version older than 52 to the layout of DataBaseCreator.BASE_VERSION, from
 * which UpgradeScripts continues: tables it lacks are created and columns it lacks are added, so
 * the rows already stored are kept.
 */
public class OldDataBaseUpdater {

	private Context context;

	public OldDataBaseUpdater(Context context) {
		this.context = context;
	}

	public void upgradeToVersion(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String[] table : DataBaseCreator.BASE_TABLES) {
			if (!isTableExists(db, table[0])) {
				db.execSQL(DataBaseCreator.createTableStatement(table));
				continue;
			}

			for (int i = 1; i < table.length; i++) {
				// Only the name and type are kept: ALTER TABLE cannot add a primary key.
				String[] column = table[i].split(" ");
				if (!DataBaseManager.isColumnExists(db, table[0], column[0])) {
					db.execSQL("ALTER TABLE " + table[0] + " add column " + column[0] + " " + column[1]);
				}
			}
		}
	}

	private boolean isTableExists(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name = ? collate nocase",
					new String[] { tableName });
			return cursor.moveToFirst();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
