/*
 * Keeps string settings as title/value rows in one SQLite table, config, inside a database file
 * under App.path. onCreate builds the table and a unique index on title. set_config relies on that
 * index, so replace overwrites the row of an existing title instead of adding a second one.
 * get_config returns the stored value, or an empty string when the title is absent.
 */
package com.mirolin.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiter extends SQLiteOpenHelper {

	private static final int version = 1;
	/**
	 * Built from App.path, so the database file sits in that directory.
	 */
	private static final String dbname = App.path + "/naturedao.db";

	public SQLiter(Context context) {
		super(context, dbname, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(SQL_stru_config);
		db.execSQL(SQL_index_config);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public String get_config(String title) {
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = { "title", "value" };
		String[] params = { title };
		Cursor cs = db.query("config", columns, "title=?", params, null, null,
				null);
		// The unique index allows at most one row per title; move(0) leaves the cursor on that
		// first row.
		if (cs.moveToFirst()) {
			cs.move(0);
			String value = cs.getString(cs.getColumnIndex("value"));
			cs.close();
			return value;
		} else {
			cs.close();
			return "";
		}
	}

	public boolean set_config(String title, String value) {
		SQLiteDatabase db = getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("value", value);
		// replace deletes any row whose title clashes on the unique index, then inserts; the
		// return value is true whatever the outcome.
		db.replace("config", null, cv);
		return true;
	}

	public boolean del_config(String title) {
		SQLiteDatabase db = getReadableDatabase();
		String[] params = { title };
		// Deleting a title that has no row removes nothing and still returns true.
		db.delete("config", "title=?", params);
		return true;
	}

	private String SQL_stru_config = "create table config (title varchar(20) not null , value varchar(60) not null);";
	/**
	 * This index is what makes set_config an upsert rather than an append.
	 */
	private String SQL_index_config = "create unique index index_config_title on config (title);";
}
