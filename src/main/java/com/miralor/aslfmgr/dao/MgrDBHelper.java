/*
 * Creates and versions the local SQLite file that holds four tables: link/login records, category
 * records, message records and a table of contact and address details. SQLiteOpenHelper calls
 * onCreate when the file does not exist yet. It calls onUpgrade when the stored version is lower
 * than DB_VERSION.
 */
package com.miralor.aslfmgr.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.miralor.utils.LogWriter;

public class MgrDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "zgbbxmgr.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which wipes every table.
	 */
	private static final int DB_VERSION = 8;
	private final Context context;
	public MgrDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(LogWriter.TAG, "create database start");
		
        // Column lists here must stay the same as those used by the code that reads and writes
        // these tables. Changing a column needs a version bump to reach existing installs.
        db.execSQL( "CREATE TABLE linkinfo (" +
        		"dbId INTEGER NOT NULL PRIMARY KEY, " +
        		"linkId INTEGER, name TEXT, linkUrl TEXT, " +
        		"userName TEXT, passwd TEXT, isRemember INTEGER)" +
        		";" );
        
        db.execSQL( "CREATE TABLE mmcinfo (" +
        		"id INTEGER NOT NULL PRIMARY KEY, " +
        		"mmcid TEXT, title TEXT, companyId INTEGER, parentId INTEGER, isSystem INTEGER, isAdd INTEGER, isEdit INTEGER, " +
        		"username TEXT" +
        		")" +
        		";" );
        
        db.execSQL( "CREATE TABLE mminfo (" +
        		"id INTEGER NOT NULL PRIMARY KEY, " +
        		"mmid TEXT, type TEXT, title TEXT, companyId TEXT, question TEXT, username TEXT" +
        		")" +
        		";" );
        
        db.execSQL( "CREATE TABLE wxtinfo (" +
        		"id INTEGER NOT NULL PRIMARY KEY, " +
        		"wxtid TEXT, title TEXT, mid TEXT, time TIMESTAMP, tel TEXT, wineShop TEXT, address TEXT, companyId TEXT, url TEXT, username TEXT" +
        		")" +
        		";" );
        Log.d(LogWriter.TAG, "create database success");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped, whatever oldVersion and newVersion are, and then rebuilt empty
		// by onCreate. An upgrade therefore keeps no rows at all.
		db.execSQL("DROP TABLE IF EXISTS linkinfo");
		db.execSQL("DROP TABLE IF EXISTS mminfo");
		db.execSQL("DROP TABLE IF EXISTS mmcinfo");
		db.execSQL("DROP TABLE IF EXISTS wxtinfo");
		onCreate(db);
		Log.d(LogWriter.TAG, "update database success");
	}
}
