/*
 * Reads and writes the Conf table through a writable database that SettDatabase opens during
 * construction; callers read the settings with getAllFormated4 or store them with add4lang, then
 * call close.
 */
package me.alrino.smarteach.zh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

//Класс для работы с БД
public class SettModel implements BaseColumns {
	protected final SQLiteDatabase database;
	public static final String TABLE_NAME4 = "Conf";
	public static final String	KEY_ID    = "idfield";

	public SettModel(Context context) {
 	   database = new SettDatabase(context).getWritableDatabase();
	}
	
	public Cursor getAllOrdered4() {
			// Rows come back sorted by idfield taken as a number, so the last row read below has
			// the highest numeric id.
			return database.query(TABLE_NAME4, 				 	 // name
								  null,              			 // columns
								  null, null, null, null,		// conditions groups etc..	
								  "cast(" + KEY_ID + " as number)");// sorting
	}
	  
	// values of the last settings row
	public String[] getAllFormated4() {
			Cursor cur = getAllOrdered4();
			// The array is sized by the column count, eight for a table built by
			// SettDatabase.onCreate, so indices 6 and 7 stay null; an empty table leaves every
			// entry null.
			String[] settings = new String[cur.getColumnCount()];
			int i=0;
			// Each row overwrites the same six slots, so only the values of the row read last
			// remain.
			while ((i<cur.getCount())&&(cur.moveToPosition(i))){
					settings[0] = cur.getString(cur.getColumnIndex("learn"));
					settings[1] = cur.getString(cur.getColumnIndex("speak"));
					settings[2] = cur.getString(cur.getColumnIndex("smart"));
					settings[3] = cur.getString(cur.getColumnIndex("notice"));
					settings[4] = cur.getString(cur.getColumnIndex("speed"));
					settings[5] = cur.getString(cur.getColumnIndex("dark"));
					i++;
			}
			cur.close();
			return settings;
	}
	
	// STORE SETTINGS
	public void add4lang (int allrand_id,String s1,String s2,String s3,String s4, String s5, String s6) {
		ContentValues values = new ContentValues();
		values.put(KEY_ID,allrand_id);
		values.put("learn",s1);
		values.put("speak",s2);
		values.put("smart",s3);
		values.put("notice",s4);
		values.put("speed",s5);
		values.put("dark",s6);
		// Because idfield is unique, saving with an id already present replaces that row instead
		// of adding a new one.
		database.insertWithOnConflict(TABLE_NAME4, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public void close() {
		if (database.isOpen()) 
			database.close();
	}
	
}//class
