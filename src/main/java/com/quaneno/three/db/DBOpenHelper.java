/*
 * Opens the three_farmer.db SQLite database at the version the caller passes, and creates the
 * t_area region table when the database is first made.
 */
package com.quaneno.three.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * [数据库帮助器类]
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "three_farmer.db";

	public DBOpenHelper(Context context, int version) {
		super(context, DB_NAME, null, version, null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// All four columns are required text columns, in the order AreaDao reads them back.
		db.execSQL("CREATE TABLE t_area(" +
				"area_id VARCHAR(50) NOT NULL, " +
				"parent_id VARCHAR(50) NOT NULL, " +
				"area_name VARCHAR(50) NOT NULL, " +
				"sort VARCHAR(50) NOT NULL)");
	}

	/**
	 * The upgrade hook does nothing, so raising the version keeps the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
