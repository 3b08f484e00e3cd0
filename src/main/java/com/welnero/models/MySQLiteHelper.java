/*
 * Opens a local SQLite database through SQLiteOpenHelper, creates one four-column table keyed on
 * its first column, and lets callers run raw SQL against it. Statements run through runcode close
 * the database straight after; queries through getdata return a live Cursor that the caller has to
 * close.
 */
package com.welnero.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

	private static final String dbName = "bagquerydb";// 创建数据库的名称
	private static final int DATABASE_VERSION = 1;

	public MySQLiteHelper(Context context) {
		super(context, dbName, null, DATABASE_VERSION);
	}

	// 第一次创建数据库的时候调用此方法
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("create table if not exists db21("
				+ " db21_1 VARCHAR PRIMARY KEY, db21_2 VARCHAR,db21_3 VARCHAR,db21_4 VARCHAR)");

	}

	// 更新数据库调用的方法
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void runcode(String str) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(str);
		db.close();

	}

	public Cursor getdata(String s) {
		SQLiteDatabase db = this.getReadableDatabase();
		// No selection arguments are bound, so the query text must already be complete.
		Cursor cursor = db.rawQuery(s, null);
		return cursor;
	}
}
