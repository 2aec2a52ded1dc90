/*
 * Static helpers store, read and clear location rows (LAT, LNG, TIME) in the LOCATION table of a
 * caller-supplied SQLiteDatabase. save turns a GeoLocation into column values through
 * getContentValue, and listAll reads those three columns back, building one GeoLocation per row.
 */
package br.com.fenvilix;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

class GeoLocationDAO {
	
	public static final String TABLENAME = "LOCATION";
	
	public static int deleteAll(SQLiteDatabase db){
		return db.delete(TABLENAME, null, null);
	}
	
	public static int save(SQLiteDatabase db, GeoLocation loc){
		// A null location inserts nothing and returns 0.
		if(loc != null){
			db.insert(TABLENAME, null, getContentValue(loc));
			return 1;
		}
		
		return 0;
	}
	
	public static List<GeoLocation> listAll(SQLiteDatabase db){
		List<GeoLocation> ret = new ArrayList<GeoLocation>();
		
		Cursor cursor = db.query(TABLENAME, new String[]{"LAT","LNG","TIME"}, null, null, null, null, null);		

		// Each row becomes a GeoLocation built from the cursor at that row. An empty table yields
		// an empty list.
		while (cursor != null && cursor.moveToNext()) {
			ret.add(new GeoLocation(cursor));
		}
	
		if (cursor != null) {
			cursor.close();
		}
		return ret;
	}
		
	private static ContentValues getContentValue(GeoLocation loc) {
		ContentValues cv = new ContentValues();
		
		cv.put("LAT",loc.lat);
		cv.put("LNG",loc.lng);
		cv.put("TIME",loc.time);
		
		return cv;
	}	
}
