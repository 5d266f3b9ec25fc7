package com.hk.lorronia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database; VideoPlayBack, Device and ImageFileTime create their own tables in it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "meltadex.db";

	public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DB_NAME, factory, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
