/*
 * Stores string settings in a one-table SQLite database, appconfig.db, through a single helper.
 * Each insert or select opens the database, runs one statement and closes it again, so no
 * connection is held between calls and the calls need no particular order.
 */
package com.belrero.cxy.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key and value settings kept on the device in SQLite; inserting a key again overwrites it.
 */
public class AppConfigDAL {

	private final SQLiteOpenHelper helper;

	public AppConfigDAL(Context context) {
		helper = new SQLiteOpenHelper(context, "appconfig.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// key is the primary key, which is what lets CONFLICT_REPLACE in insert find and
				// replace the existing row for a key.
				db.execSQL("CREATE TABLE appconfig (key TEXT PRIMARY KEY, value TEXT)");
			}

			// With the version fixed at 1 this is not called; if the version were raised it would
			// run and, as written, leave the old table unchanged.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void insert(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		SQLiteDatabase db = helper.getWritableDatabase();
		// CONFLICT_REPLACE deletes the row that has the same key and inserts the new one, so a key
		// never appears twice.
		db.insertWithOnConflict("appconfig", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/** The value kept under this key, or "" when there is none. */
	public String select(String key) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT value FROM appconfig WHERE key = ?", new String[] { key });
		// moveToFirst is false when no row matches, which gives ""; the key is bound as a
		// parameter, so quotes in it need no escaping.
		String value = cursor.moveToFirst() ? cursor.getString(0) : "";
		cursor.close();
		db.close();
		return value;
	}
}
