/*
 * Creates the three tables of the local database spark.db at schema version 1. Any version change
 * drops every table named in TABLES and rebuilds it empty, so stored drafts, search records and
 * user rows are all lost.
 */
package com.branovo.spark.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库建表(草稿、搜索记录)
 */
public class SparkDBHelper extends SQLiteOpenHelper {
	/**
	 * Must name every table that onCreate makes. Otherwise onUpgrade would leave that table in
	 * place, and CREATE TABLE IF NOT EXISTS would keep its old columns.
	 */
	private static final String[] TABLES = {"post_drafts", "search_records", "user"};

	public SparkDBHelper(Context context) {
		super(context, "spark.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// date defaults to the local time at insert, so a draft gets a timestamp without the
		// caller setting one.
		db.execSQL("CREATE TABLE IF NOT EXISTS post_drafts (_id INTEGER PRIMARY KEY AUTOINCREMENT, drafts_id TEXT, user_id INTEGER, title TEXT, description TEXT, source INTEGER DEFAULT 0, interestjson TEXT, postjson TEXT, show_type INTEGER DEFAULT 0, date TEXT DEFAULT (datetime('now','localtime')))");
		db.execSQL("CREATE TABLE IF NOT EXISTS search_records (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, type INTEGER, user_id INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY AUTOINCREMENT, drafts_id TEXT, title TEXT, description TEXT, source INTEGER, interestjson TEXT, postjson TEXT, show_type INTEGER, date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
