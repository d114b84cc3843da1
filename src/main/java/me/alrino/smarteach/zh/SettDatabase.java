/*
 * Creates and upgrades the version-2 settings.db SQLite file that SettModel opens, holding one
 * table, Conf, whose unique idfield column lets a save with an existing id replace the earlier
 * row.
 */
package me.alrino.smarteach.zh;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class SettDatabase extends SQLiteOpenHelper {

	public SettDatabase(Context context) {
		super(context, "settings.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		System.out.println("Create database: Conf");
		
		sqLiteDatabase.execSQL("create table Conf ("
				+BaseColumns._ID  +" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SettModel.KEY_ID+" TEXT not null unique,"
				+ "learn"+" TEXT,"+ "speak"+" TEXT,"
				+ "smart"+" TEXT,"+
				  "notice"+" TEXT,"+
				  "speed"+" TEXT,"+ "dark"+" TEXT);");		
	}
	
	   /**
	    * Runs only when the file's stored version is below 2, and adds the column without checking
	    * oldVersion.
	    */
	   @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Version 2 added the "dark" column
	        System.out.println("Update database: Conf");
	        db.execSQL("ALTER TABLE Conf ADD COLUMN dark TEXT");
	        

	    }
	
	
	
	
}
