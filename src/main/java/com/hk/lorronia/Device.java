/*
 * Stores device records per user in a local SQLite table named Device, with columns for device id,
 * user name, two passwords and a display name. The context-taking constructor creates the table if
 * it is absent. Each database method opens a fresh DatabaseHelper and writable database and closes
 * both in its finally block, so no connection is held between calls. Methods that check the
 * context need it set through a constructor or Get(Context, String). Several of them return a
 * neutral value (false, empty string, empty Device, null list) instead of throwing.
 */
package com.hk.lorronia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.hk.landerix.DevInfo;

import java.util.ArrayList;

public class Device {

	/**
	 * Null until a constructor or Get(Context, String) sets it; methods that check it skip the
	 * database entirely while it is null.
	 */
	private Context context = null;
	private String Did;
	private String UserName;
	static final String TableName = "Device";
	/**
	 * Column order here fixes the cursor indexes used below: 0 Did, 1 Password, 2 UserName, 3
	 * WanPassword, 4 Name. Reordering it changes what GetDevList, GetPassword and Get read.
	 */
	static final String[] TableColumn = new String[] { "Did", "Password",
			"UserName", "WanPassword", "Name" };

	/**
	 * Creates the Device table if it does not exist yet. An SQLException is swallowed, so
	 * construction succeeds even when the table could not be made.
	 */
	public Device(Context context) {
		this.context = context;
		if (this.context != null) {
			DatabaseHelper dbHelper = null;
			SQLiteDatabase db = null;
			try {
				dbHelper = new DatabaseHelper(context, null);
				db = dbHelper.getWritableDatabase();
				String sql = "CREATE TABLE IF NOT EXISTS Device (Did VARCHAR,UserName VARCHAR,Password VARCHAR,WanPassword VARCHAR,Name VARCHAR);";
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

	public Device() {
		super();
	}

	public Device(String Did, String UserName, String Password) {
		super();
		this.Did = Did;
		this.UserName = UserName == null ? "" : UserName.trim();
	}

	/**
	 * Trims both values and maps null to the empty string; Get uses this constructor to build its
	 * result from a matched row.
	 */
	public Device(Context context, String UserName, String Did) {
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
	 * Writes only UserName, Name and Did from devInfo; Password and WanPassword stay NULL until
	 * updatePwd or updateWanpwd set them. Nothing checks for an existing row, so inserting the
	 * same device twice gives two rows. Any exception is printed and swallowed.
	 */
	public void insert(DevInfo devInfo) {
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			System.out.println("insert");
			ContentValues values = new ContentValues();
			values.put("UserName", devInfo.getUserName());
			values.put("Name", devInfo.getName());
			values.put("Did", devInfo.getDevid());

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
	 * Removes every row for the trimmed user name and returns true only if at least one was
	 * deleted. A null context, a null or blank name, or no matching row gives false.
	 */
	public boolean delAllDevice(String UserName) {
		boolean v = false;
		if (context != null && UserName != null) {
			UserName = UserName.trim();
			if (UserName.length() > 0) {
				DatabaseHelper dbHelper = null;
				SQLiteDatabase db = null;
				try {
					dbHelper = new DatabaseHelper(context, null);
					db = dbHelper.getWritableDatabase();
					Cursor cur = db.query(TableName, TableColumn,
							"UserName=?", new String[] { UserName }, null, null,
							null);
					// The count only decides whether a delete is tried; for example, three
					// matching rows lead to one delete that returns 3, so v becomes true.
					Integer RowCount = cur.getCount();
					System.out.println("RowCount=" + RowCount);
					if (RowCount != 0) {
						cur.moveToFirst();
						int delRows = db.delete(TableName, "UserName=?",
								new String[] { UserName });
						if (delRows > 0) {
							v = true;
						}
					}
					cur.close();
				} catch (SQLException e) {
					e.printStackTrace();
					v = false;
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
		return v;
	}

	/**
	 * Deletes only when exactly one row matches both the device id and the user. The delete filters
	 * on both as well. A null user is turned into the text "null" by String.valueOf.
	 */
	public boolean del(String user, String DevId) {
		boolean v = false;
		if (context != null && DevId != null) {
			DevId = DevId.trim();
			if (DevId.length() > 0) {
				DatabaseHelper dbHelper = null;
				SQLiteDatabase db = null;
				try {
					dbHelper = new DatabaseHelper(context, null);
					db = dbHelper.getWritableDatabase();
					Cursor cur = db.query(TableName, TableColumn,
							"Did=? and UserName=?", new String[] { DevId,
									String.valueOf(user) },
							null, null, null);
					Integer RowCount = cur.getCount();
					System.out.println("RowCount=" + RowCount);
					// With two rows for the same device and user, nothing is deleted and false is
					// returned.
					if (RowCount == 1) {
						cur.moveToFirst();
						int delRows = db.delete(TableName, "Did=? and UserName=?",
								new String[] { DevId, String.valueOf(user) });
						if (delRows > 0) {
							v = true;
						}

					}
					cur.close();
				} catch (SQLException e) {
					e.printStackTrace();
					v = false;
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
		return v;
	}

	/**
	 * Sets Password on every row whose Did matches. The transaction is marked successful only when
	 * at least one row changed, and endTransaction then commits or rolls back. A null Did becomes
	 * the text "null" through String.valueOf.
	 */
	public void updatePwd(String Did, String pwd) {
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务
			ContentValues cValue = new ContentValues();
			cValue.put("Password", pwd);
			int updateRows = db.update(TableName, cValue, "Did=?",
					new String[] { String.valueOf(Did) });
			if (updateRows > 0)
				db.setTransactionSuccessful();
			db.endTransaction();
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
	 * Same flow as updatePwd, but it writes the WanPassword column, which GetPassword reads back.
	 */
	public void updateWanpwd(String Did, String pwd) {
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务
			ContentValues cValue = new ContentValues();
			cValue.put("WanPassword", pwd);
			int updateRows = db.update(TableName, cValue, "Did=?",
					new String[] { String.valueOf(Did) });
			if (updateRows > 0)
				db.setTransactionSuccessful();
			db.endTransaction();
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
	 * Returns null when context is null. Otherwise it returns a list, possibly empty, of every row
	 * for the user, each mapped into a DevInfo through the TableColumn indexes. On SQLException
	 * the partly filled list is cleared, so callers see an empty list rather than partial results.
	 */
	public ArrayList<DevInfo> GetDevList(String UserName) {
		ArrayList<DevInfo> devList = null;
		if (context != null) {
			devList = new ArrayList<DevInfo>();
			DatabaseHelper dbHelper = null;
			SQLiteDatabase db = null;
			try {
				dbHelper = new DatabaseHelper(context, null);
				db = dbHelper.getWritableDatabase();

				Cursor cur = db.query(TableName, TableColumn, "UserName=?",
						new String[] { String.valueOf(UserName) }, null, null,
						null);
				int RowCount = cur.getCount();
				System.out.println("RowCount=" + RowCount);
				if (RowCount > 0) {
					// The cursor starts before the first row, so the first moveToNext lands on row
					// 0 and the loop visits each row once.
					while (cur.moveToNext()) {
						DevInfo devInfo = new DevInfo();
						devInfo.setDevid(cur.getString(0));
						devInfo.setUserName(cur.getString(2));
						devInfo.setPassword(cur.getString(1));
						devInfo.setWanPassword(cur.getString(3));
						devInfo.setName(cur.getString(4));
						devList.add(devInfo);
					}
					cur.close();
				}
			} catch (SQLException e) {
				devList.clear();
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
		return devList;
	}

	/**
	 * Keeps the given context on this instance before delegating, so later calls on the same
	 * object also use it.
	 */
	public Device Get(Context context, String Name) {
		this.context = context;
		return this.Get(Name);
	}

	/**
	 * Returns the WanPassword column (index 3 in TableColumn) of the device with the trimmed id,
	 * but only when exactly one row has that id. Zero or several matches, a blank id or a null
	 * context give the empty string.
	 */
	public String GetPassword(String devid) {
		String password = "";
		if (this.context != null && devid != null) {
			devid = devid.trim();
			if (devid.length() > 0) {
				DatabaseHelper dbHelper = null;
				SQLiteDatabase db = null;
				try {
					dbHelper = new DatabaseHelper(this.context, null);
					db = dbHelper.getWritableDatabase();
					Cursor cur = db.query(TableName, TableColumn, "Did=?",
							new String[] { devid }, null, null, null);
					Integer RowCount = cur.getCount();
					if (RowCount == 1) {
						cur.moveToFirst();
						password = cur.getString(3);
						cur.close();
					}
				} catch (SQLException e) {
					password = "";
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
		return password;
	}

	/**
	 * Matches Name against the UserName column and returns a Device filled from the single
	 * matching row. When the query does not find exactly one row, or throws SQLException, the
	 * result is a Device from the context constructor. The returned object is never null, but in
	 * that case its Did and UserName are null.
	 */
	public Device Get(String Name) {
		Device device = new Device(this.context);
		if (this.context != null && Name != null) {
			Name = Name.trim();
			if (Name.length() > 0) {
				DatabaseHelper dbHelper = null;
				SQLiteDatabase db = null;
				try {
					dbHelper = new DatabaseHelper(this.context, null);
					db = dbHelper.getWritableDatabase();
					Cursor cur = db.query(TableName, TableColumn, "UserName=?",
							new String[] { Name }, null, null, null);
					Integer RowCount = cur.getCount();
					if (RowCount == 1) {
						cur.moveToFirst();
						device = new Device(this.context,
								cur.getString(2), cur.getString(0));
						cur.close();
					}
				} catch (SQLException e) {
					device = new Device(this.context);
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
		return device;
	}
}
