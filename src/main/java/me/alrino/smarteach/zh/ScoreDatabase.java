/*
 * Opens a per-user SQLite database at schema version 2. A new database gets five tables: three
 * result tables of the same shape, the per-game DataSmart table and LastResult. Opening a database
 * made at an earlier version runs onUpgrade, which adds only LastResult.
 */
package me.alrino.smarteach.zh;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScoreDatabase extends SQLiteOpenHelper {

    public ScoreDatabase(Context context, String usrDB) {
        // The prefix is joined with no separator, so usrDB "en" opens "enresults.db".
        super(context, usrDB + "results.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        System.out.println("Create database: Results1");

        // Only Results1 makes idfield unique and not null, so inserting a second row with the same
        // idfield fails there; Results2 and Results3 accept repeats.
        String sqlCreate = "create table Results1" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "idfield" + " TEXT not null unique,"
                + "namefield" + " TEXT,"
                + "allfield" + " TEXT,"
                + "errfield" + " TEXT,"
                + "time" + " TEXT" + ");";
        database.execSQL(sqlCreate);


        System.out.println("Create database: Results2");

        sqlCreate = "create table Results2" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "idfield" + " TEXT,"
                + "namefield" + " TEXT,"
                + "allfield" + " TEXT,"
                + "errfield" + " TEXT,"
                + "time" + " TEXT" + ");";
        database.execSQL(sqlCreate);

        System.out.println("Create database: Results3");

        sqlCreate = "create table Results3" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "idfield" + " TEXT,"
                + "namefield" + " TEXT,"
                + "allfield" + " TEXT,"
                + "errfield" + " TEXT,"
                + "time" + " TEXT" + ");";
        database.execSQL(sqlCreate);

        System.out.println("Create database: DataSmart");

        // The unique pair allows one row per idfield and gamefield combination, so one id may
        // appear once for each game.
        sqlCreate = "create table DataSmart" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "idfield" + " TEXT,"
                + "gamefield" + " TEXT,"
                + "levelfield" + " TEXT,"
                + "allfield" + " TEXT,"
                + "errfield" + " TEXT,"
                + "time" + " TEXT," +
                " UNIQUE(idfield, gamefield)" +
                ");";
        database.execSQL(sqlCreate);

        System.out.println("Create database: LastResult");

        // LastResult keeps at most one row per idfield.
        sqlCreate = "create table LastResult" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "idfield" + " TEXT,"
                + "errfield" + " TEXT,"
                + "time" + " TEXT," +
                " UNIQUE(idfield)" +
                ");";
        database.execSQL(sqlCreate);

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        System.out.println("Update database: LastResult");

        // Same LastResult definition as in onCreate, so upgraded databases get the same LastResult
        // schema; their existing tables are left unchanged.
        String sqlCreate = "create table LastResult" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "idfield" + " TEXT,"
                + "errfield" + " TEXT,"
                + "time" + " TEXT," +
                " UNIQUE(idfield)" +
                ");";
        database.execSQL(sqlCreate);
    }

}
