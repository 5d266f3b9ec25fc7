/*
 * Keeps a list of long time codes in a one-column SQLite table named ImageFileTime. The context
 * constructor creates the table if missing, insert appends one value per call, getAllImage reads
 * every stored value back, and Del drops a table. After a drop, the table exists again only once
 * the context constructor runs. Each method opens and closes its own DatabaseHelper and database,
 * so no connection outlives a call.
 */
package com.hk.lorronia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ImageFileTime {

	/**
	 * While null, getAllImage returns an empty list and Del returns false without touching the
	 * database.
	 */
	private Context context = null;
	private String Did;
	private String UserName;
	static final String TableName = "ImageFileTime";
	static final String[] TableColumn = new String[] { "ImageTimeCode" };

	public ImageFileTime(Context context) {
		this.context = context;
		if (this.context != null) {
			DatabaseHelper dbHelper = null;
			SQLiteDatabase db = null;
			try {
				dbHelper = new DatabaseHelper(context, null);
				db = dbHelper.getWritableDatabase();
				// SQLite gives the declared type Long numeric affinity, since it contains none of
				// INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB; whole numbers stored here stay
				// integers.
				String sql = "CREATE TABLE IF NOT EXISTS ImageFileTime (ImageTimeCode Long);";
				db.execSQL(sql);
			} catch (SQLException e) {

			} finally {
				if (db != null) {
					db.close();
					db = null;
				}
				if (dbHelper != null) {
					dbHelper.close();
					dbHelper = null;
				}
			}
		}

	}

	public ImageFileTime() {
		super();
	}

	public ImageFileTime(String Did, String UserName, String Password) {
		super();
		this.Did = Did;
		this.UserName = UserName == null ? "" : UserName.trim();
	}

	public ImageFileTime(Context context, String UserName, String Did) {
		super();
		this.context = context;
		this.UserName = UserName == null ? "" : UserName.trim();
		this.Did = Did == null ? "" : Did.trim();
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	/**
	 * Appends one row without looking for an equal value, so a repeated code is stored again each
	 * time. A null Long is stored as SQL NULL. Exceptions are printed and swallowed.
	 */
	public void insert(Long fileTimeCode) {
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			values.put("ImageTimeCode", fileTimeCode);
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();
			db.insert(TableName, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
		}
	}

	/**
	 * Rows come back in whatever order the unordered query yields. The result is never null: with
	 * no context it is empty, and on SQLException it keeps whatever rows were read before the
	 * failure.
	 */
	public List<Long> getAllImage() {
		List<Long> oldImageList = new ArrayList<Long>();
		if (context != null) {
			DatabaseHelper dbHelper = null;
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				dbHelper = new DatabaseHelper(context, null);
				db = dbHelper.getWritableDatabase();
				cur = db.query(TableName, TableColumn, null, null, null,
						null, null);
				Integer RowCount = cur.getCount();
				if (RowCount > 0) {
					while (cur.moveToNext()) {
						System.out.println(cur.getString(0));
						oldImageList.add(cur.getLong(0));
					}
					System.out.println("getAllImage=" + oldImageList.size());
				}

			} catch (SQLException e) {
				e.printStackTrace();

			} finally {
				// Closing here releases the cursor even when reading a row throws.
				if (cur != null) {
					cur.close();
				}
				if (db != null) {
					db.close();
					db = null;
				}
				if (dbHelper != null) {
					dbHelper.close();
					dbHelper = null;
				}
			}
		}
		return oldImageList;
	}

	/**
	 * Sets the context and then drops the ImageFileTime table. It returns true only if the drop
	 * ran without SQLException.
	 */
	public boolean Del(Context context) {

		this.context = context;
		return this.Del("ImageFileTime");
	}

	public boolean Del(String TableName) {
		boolean v = false;
		if (context != null) {
			DatabaseHelper dbHelper = null;
			SQLiteDatabase db = null;
			try {
				dbHelper = new DatabaseHelper(context, null);
				db = dbHelper.getWritableDatabase();
				// The argument is placed straight into the statement and must name an existing
				// table; otherwise execSQL throws SQLException and v stays false.
				String sql = "drop table " + TableName;
				db.execSQL(sql);
				v = true;
			} catch (SQLException e) {

			} finally {
				if (db != null) {
					db.close();
					db = null;
				}
				if (dbHelper != null) {
					dbHelper.close();
					dbHelper = null;
				}
			}
		}
		return v;
	}
}
