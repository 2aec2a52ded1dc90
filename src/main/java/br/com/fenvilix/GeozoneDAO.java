/*
 * Static helpers store, read and clear zone rows (ALIAS, LAT, LNG, RADIUS) in the GEOZONE table of
 * a caller-supplied SQLiteDatabase. saveAll inserts each zone through getContentValue, and listAll
 * rebuilds one Geozone per row. listAllToJSONString joins each row's Geozone toString output
 * inside square brackets.
 */
package br.com.fenvilix;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

class GeozoneDAO {
	
	public static final String TABLENAME = "GEOZONE";
	
	public static int deleteAll(SQLiteDatabase db){
		return db.delete(TABLENAME, null, null);
	}
	
	public static int saveAll(SQLiteDatabase db, List<Geozone> zones){
		// ok counts every zone passed to insert. A null list returns 0.
		int ok = 0;
		if(zones != null){
			for(Geozone g : zones){
				db.insert(TABLENAME, null, getContentValue(g));
				ok++;
			}
		}
		
		return ok;
	}
	
	public static List<Geozone> listAll(SQLiteDatabase db){
		List<Geozone> ret = new ArrayList<Geozone>();
		
		Cursor cursor = db.query(TABLENAME, new String[]{"ALIAS","LAT","LNG","RADIUS"}, null, null, null, null, null);		
		while (cursor != null && cursor.moveToNext()) {
			ret.add(new Geozone(cursor));
		}
	
		if (cursor != null) cursor.close();
		return ret;
	}
	
	public static String listAllToJSONString(SQLiteDatabase db){
		List<Geozone> ret = new ArrayList<Geozone>();
		
		Cursor cursor = db.query(TABLENAME, new String[]{"ALIAS","LAT","LNG","RADIUS"}, null, null, null, null, null);		
		
		// count marks the first element so that it gets no separator. For two zones A and B the
		// result is "[A, B]", and an empty table gives "[]".
		int count = 0;
		StringBuilder ret2 = new StringBuilder();
		ret2.append("[");		
		
		while (cursor != null && cursor.moveToNext()) {
			if(count == 0){
				ret2.append(new Geozone(cursor).toString());
			}
			else {
				ret2.append(", ").append(new Geozone(cursor).toString());
			}			
			count++;			
		}
		ret2.append("]");	
	
		// The cursor is closed only after the loop has read every row.
		if (cursor != null) cursor.close();
		return ret2.toString();
	}	
	
	private static ContentValues getContentValue(Geozone g) {
		ContentValues cv = new ContentValues();
		
		cv.put("ALIAS",g.alias);
		cv.put("LAT",g.lat);
		cv.put("LNG",g.lng);
		cv.put("RADIUS",g.radius);
		
		return cv;
	}
}
