/*
 * Opens the SQLite database file and creates the call-log table the first time it is needed.
 */
package com.dalrotix.sweettel.calllog.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBCreator extends SQLiteOpenHelper {

    private SQLiteDatabase db;
	private final Context context;
	public static final String DATABASE_NAME = "zuniro.db";
	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases, which drops the
	 * table with all its rows and recreates it empty.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBCreator(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBTables.callLog_table);
		System.out.println("+++++++++++++++++++++ALL Tables are created");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+ DBTables.callLogTableName);
		onCreate(db);
	}
}
