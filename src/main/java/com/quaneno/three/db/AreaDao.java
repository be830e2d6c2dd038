/*
 * Stores and reads region rows in the t_area SQLite table through the DBOpenHelper built in the
 * constructor. Each method opens its own database handle, does its work and closes that handle
 * before returning, so no connection stays open between calls. Rows are written as four string
 * columns and read back by column position.
 */
package com.quaneno.three.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaneno.three.entity.AreaItemInfo;
import com.quaneno.three.util.ConstValues;

import java.util.ArrayList;
import java.util.List;

/**
 * [地区Dao类]
 *
 */
public class AreaDao {

	private static final String TABLE_NAME = "t_area"; // 地区表

	private DBOpenHelper helper; // 数据库帮助器

	/**
	 * helper is always null at this point, so every AreaDao builds its own helper at schema
	 * version ConstValues.SQL_VERSION.
	 */
	public AreaDao(Context context) {

		if (helper == null) {
			helper = new DBOpenHelper(context, ConstValues.SQL_VERSION);
		}
	}

	/**
	 * [插入单条地区数据到数据表]
	 * @param areaItemInfo 地区实体类对象
	 */
	public void insert(AreaItemInfo areaItemInfo) {

		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();

		// The column names must match the t_area schema, where all four columns are NOT NULL, so a
		// null field makes this insert fail.
		values.put("area_id", areaItemInfo.area_id);
		values.put("parent_id", areaItemInfo.parent_id);
		values.put("area_name", areaItemInfo.area_name);
		values.put("sort", areaItemInfo.sort);

		db.insert(TABLE_NAME, null, values);
		db.close();
	}

	/**
	 * [插入多条地区数据到数据表]
	 * @param areaItemList 地区实体类对象列表
	 */
	public void insert(List<AreaItemInfo> areaItemList) {

		SQLiteDatabase db = helper.getWritableDatabase();

		// Each row is inserted on its own with no transaction around the loop. An empty list just
		// opens and closes the database.
		for (int i = 0; i < areaItemList.size(); i ++) {

			AreaItemInfo area = areaItemList.get(i);
			ContentValues values = new ContentValues();

			values.put("area_id", area.area_id);
			values.put("parent_id", area.parent_id);
			values.put("area_name", area.area_name);
			values.put("sort", area.sort);

			db.insert(TABLE_NAME, null, values);
		}

		db.close();
	}

	/**
	 * [批量查询地区数据表]
	 * @param parent_id 父Id字符串
	 * @return 批量地区列表
	 */
	public List<AreaItemInfo> queryAllByParent(String parent_id) {

		SQLiteDatabase db = helper.getReadableDatabase();

		List<AreaItemInfo> areaItemList = new ArrayList<>();

		String sql = "select * from " + TABLE_NAME + " where parent_id = ?";

		// The parent id is passed as a bound argument rather than joined into the SQL text.
		Cursor cursor = db.rawQuery(sql, new String[]{parent_id});

		if (cursor != null) {

			while (cursor.moveToNext()) {
				AreaItemInfo areaItemInfo = new AreaItemInfo();

				// With select *, these indexes rely on the column order in the create statement:
				// area_id, parent_id, area_name, sort.
				areaItemInfo.area_id = cursor.getString(0);
				areaItemInfo.parent_id = cursor.getString(1);
				areaItemInfo.area_name = cursor.getString(2);
				areaItemInfo.sort = cursor.getString(3);

				areaItemList.add(areaItemInfo);
			}

			cursor.close();
		}

		db.close();

		return areaItemList;
	}

	/**
	 * [清空地区数据表数据]
	 */
	public void clear() {

		SQLiteDatabase db = helper.getWritableDatabase();

		// A null where clause deletes every row, but the table itself stays.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
}
