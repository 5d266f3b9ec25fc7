/*
 * Keeps image and tar playback records in a local SQLite table and answers lookups and deletions
 * over it. Each row's DevName is set from the value SharedPreferencesMaganger.getWifi returns at
 * insert time, so getAllImage and DelOldImage work on one such group of rows at a time. The
 * Context constructor creates the table, and every other database method returns its default
 * result when the context is null. Each method opens its own DatabaseHelper and writable database
 * and closes both in finally, so calls share only the context and the user and device strings.
 */
package com.hk.lorronia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.hk.landerix.FileInfo;
import com.hk.landerix.VideoPlayBackInfo;
import com.hk.calnovan.SharedPreferencesMaganger;

import java.io.File;
import java.util.ArrayList;

public class VideoPlayBack {
	  private String Did;
	  private String UserName;
	  /**
	   * When null, every database method skips its work and returns false, null, an empty list or
	   * a default instance.
	   */
	  private Context context;

	  final static String    TableName = "VideoPlayBack";
	  /**
	   * Cursor reads elsewhere use indexes into this array, so 0 is ImageName, 2 is TarTimeCode
	   * and 4 is ImagePath; reordering it changes what those reads return.
	   */
	  final static String [] TableColumn = {"ImageName", "TarName", "TarTimeCode", "TarSize", "ImagePath", "ImageTime", "DevName"};

	  public VideoPlayBack()
	  {
	  }
	  public VideoPlayBack(String Did, String UserName, String Password)
	  {
		this.Did      = Did;
		// A null user name is stored as an empty string, and surrounding spaces are dropped.
		this.UserName = (null == UserName ? "" : UserName.trim());
	  }
	  public VideoPlayBack(Context context, String UserName, String Did)
	  {
		this.context = context;
		this.UserName  = (null == UserName ? "" : UserName.trim());
		this.Did       = (null == Did ? "" : Did.trim());
	  }

	  public String getUserName(){return UserName;}
	  public void setUserName(String userName)
	  {
		  UserName = userName;
	  }

	  public VideoPlayBack(Context context)
	  {
		this.context = context;

		// Without a context the table is not created and the instance can only hold strings.
		if(null != this.context)
		{
			DatabaseHelper  dbHelper = null;
			SQLiteDatabase  db       = null;
			
			try
			{
			  dbHelper = new DatabaseHelper(this.context, null);
			  db = dbHelper.getWritableDatabase();

			  // IF NOT EXISTS lets this run on every construction without error. The table has no
			  // key, so identical records can be stored more than once. TarTimeCode is declared
			  // Long, so the less-than test in DelOldImage compares numbers.
			  String Sql = "CREATE TABLE IF NOT EXISTS " + TableName + " ("+TableColumn [0]+" VARCHAR,"+TableColumn[1]+" VARCHAR,"+TableColumn[2]+" Long,"+TableColumn[3]+" VARCHAR,"+TableColumn[4]+" VARCHAR,"+TableColumn[5]+" VARCHAR,"+TableColumn[6]+" VARCHAR);";
			  db.execSQL (Sql);
			}
			catch(SQLException e)
			{}
			finally
			{
			  if(null != db)
			  {
				  db.close();
			  }
			  if(null != dbHelper)
			  {
				  dbHelper.close();
			  }
			}
		}
	  }
	  /**
	   * Appends one record built from the info object, plus the current Wi-Fi value as DevName.
	   * Any exception, including one from a null argument, is printed and the method returns with
	   * nothing stored.
	   */
	  public void insert(VideoPlayBackInfo fileinfo)
	  {
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db       = null;
		
		try
		{
		  ContentValues values = new ContentValues();

		  values.put(TableColumn [0], fileinfo.getImageName());
		  values.put(TableColumn [1], fileinfo.getTarName());
		  values.put(TableColumn [2], fileinfo.getTarTimeCode());
		  values.put(TableColumn [3], fileinfo.getTarSize());
		  values.put(TableColumn [4], fileinfo.getImagePath());
		  values.put(TableColumn [5], fileinfo.getImageTime());
		  // Later reads in getAllImage match on this value, so a record is visible only while
		  // getWifi returns the same value it returned here.
		  values.put(TableColumn [6], SharedPreferencesMaganger.getWifi(context));

		  dbHelper = new DatabaseHelper(context, null);
		  db = dbHelper.getWritableDatabase();

		  db.insert (TableName, null, values);
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally
		{
		  if(null != db)
		  {
			  db.close();
		  }
		  if(null != dbHelper)
		  {
			  dbHelper.close();
		  }
		}
	  }
	  /**
	   * Returns every record whose DevName equals the current getWifi value, in the order the
	   * query yields them. It returns an empty list when the context is null, when no rows match,
	   * or when the query fails.
	   */
	  public ArrayList<VideoPlayBackInfo> getAllImage()
	  {
		DatabaseHelper  dbHelper = null;
		SQLiteDatabase  db       = null;

		ArrayList<VideoPlayBackInfo> playBackInfoList = new ArrayList<VideoPlayBackInfo>();
		VideoPlayBackInfo playBackInfo = null;

		if(null != context)
		{
		  try
		  {
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();

			Cursor cursor = db.query(TableName, TableColumn, TableColumn [6]+"=?", new String[]{String.valueOf(SharedPreferencesMaganger.getWifi(context))}, null, null, null);

			Integer RowCount = cursor.getCount();

			if(RowCount > 0)
			{
			  while(cursor.moveToNext())
			  {
				// The record takes only the first six columns; DevName at index 6 is used just for
				// filtering.
				playBackInfo = new VideoPlayBackInfo(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
				playBackInfoList.add(playBackInfo);
			  }
			  cursor.close();
			}
		  }
		  catch(SQLException e)
		  {
		  	e.printStackTrace();
		  }
		  finally
		  {
			  if(null != db)
			  {
				  db.close();
			  }
			  if(null != dbHelper)
			  {
				  dbHelper.close();
			  }
		  }
		}
		return playBackInfoList;
	}


	  /**
	   * Removes every record whose trimmed ImageName matches. It returns true only if at least one
	   * row was deleted, and false for a null or blank name, a null context or a database error.
	   */
	  public boolean delImage(String ImageName)
	  {
		boolean ret = false;
		DatabaseHelper  dbHelper = null;
		SQLiteDatabase  db       = null;

		if(null != context && null != ImageName)
		{
			ImageName = ImageName.trim();
		  if(ImageName.length() > 0)
		  {
			try
			{
			  dbHelper = new DatabaseHelper(context, null);
			  db = dbHelper.getWritableDatabase();

			  Cursor cursor = db.query(TableName, TableColumn, TableColumn [0]+"=?", new String[]{ImageName}, null, null, null);
			  Integer RowCount = cursor.getCount();
			  System.out.println("delete All RowCount=" +  RowCount);
			  // The count query decides whether the delete runs; with zero matches no delete is
			  // issued and the result stays false.
			  if(0 != RowCount)
			  {
					cursor.moveToFirst();
					ret = (db.delete(TableName, (TableColumn [0] + "=?"), new String[]{ImageName}) > 0);
			  }
			  cursor.close();
			}
			catch(SQLException e)
			{
			  ret = false;
			  e.printStackTrace();
			}
			finally
			{
			  if(null != db)
			  {
				  db.close();
			  }
			  if(null != dbHelper)
			  {
				  dbHelper.close();
			  }
			}
		  }
		}
		return ret;
	}

	  /**
	   * Removes all records whose DevName equals the trimmed device id and returns true when any
	   * row was deleted. A null or blank id returns false without touching the database.
	   */
	  public boolean del(String user, String DevId)
	  {
		boolean ret = false;
		DatabaseHelper  dbHelper = null;
		SQLiteDatabase  db       = null;

		if(null != context && null != DevId)
		{
			DevId = DevId.trim();
		  if(DevId.length() > 0)
		  {
			try
			{
			  dbHelper = new DatabaseHelper(context, null);
			  db = dbHelper.getWritableDatabase();

			  Cursor cursor = db.query(TableName, TableColumn, "DevName=?", new String[]{DevId}, null, null, null);
			  Integer RowCount = cursor.getCount();
			  System.out.println("delete RowCount=" +  RowCount);
			  if(0 != RowCount)
			  {
					cursor.moveToFirst();
					ret = (db.delete(TableName, "DevName=?", new String[]{DevId}) > 0);
			  }
			  cursor.close();
			}
			catch(SQLException e)
			{
			  ret = false;
			  e.printStackTrace();
			}
			finally
			{
			  if(null != db)
			  {
				  db.close();
			  }
			  if(null != dbHelper)
			  {
				  dbHelper.close();
			  }
			}
		  }
		}
		return ret;
	}


	  /**
	   * Deletes the records of the tar file named by the number followed by ".tar", together with
	   * the image file at each record's ImagePath.
	   */
	  public void DelOldTar(long TarName, String ssid)
	  {
		if(null != context)
		{
		  DatabaseHelper dbHelper = null;
		  SQLiteDatabase db       = null;
		  Cursor         cursor   = null;

		  try
		  {
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();

			// TarName is a long joined into the selection as its decimal text; for example, 1700
			// matches TarName '1700.tar'.
			cursor = db.query(TableName, TableColumn, TableColumn [1]+"='" + TarName + ".tar'", null, null, null, null);

			int RowCount = cursor.getCount();

			if(RowCount > 0)
			{
			  while(cursor.moveToNext())
			  {
				Log.e("DelOldImage", cursor.getLong(2)+"");
				// Each pass issues the same delete, which covers every row with this tar name, not
				// only the current one.
				db.delete(TableName, TableColumn [1]+" = '" + TarName+".tar'", null);
				// File.delete reports failure by returning false rather than throwing, and that
				// result is ignored here.
				File f = new File(cursor.getString(4));
				f.delete();
			  }

			}
		  }
		  catch(SQLException e)
		  {
		  }
		  finally
		  {
			if(null != cursor)
			{
				cursor.close();
			}
			if(null != db)
			{
				db.close();
			}
			if(null != dbHelper)
			{
				dbHelper.close();
			}
		  }
		}
	}


	  /**
	   * Looks up which tar file an image belongs to. It returns null when nothing matches or the
	   * context is null. String.valueOf turns a null argument into the text "null", so that case
	   * searches for that literal name.
	   */
	  public String GetImagePackageName(String ImageName)
	  {
		String TarName = null;
		DatabaseHelper  dbHelper = null;
		SQLiteDatabase  db       = null;

		if(null != context)
		{
		  try
		  {
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();

			Cursor cursor = db.query(TableName, TableColumn, TableColumn [0]+"=?", new String[]{String.valueOf(ImageName)}, null, null, null);

			int RowCount = cursor.getCount();

			if(RowCount > 0)
			{
			  while(cursor.moveToNext())
			  {
				// When several rows share the image name, the last row the cursor yields decides
				// the result.
				TarName = cursor.getString(1);
			  }
				cursor.close();
			}
		  }
		  catch(Exception e)
		  {
				e.printStackTrace();
		  }
		  finally
		  {
				if(null != db)
				{
					db.close();
				}
				if(null != dbHelper)
				{
					dbHelper.close();
				}
		  }
		}
		return TarName;
	}

	  /**
	   * Lists the name and path of every image recorded under the given tar name. It returns null
	   * only when the context is null, and an empty list when nothing matches or the query fails.
	   */
	  public ArrayList<FileInfo> GetImagePackage(String TarName)
	  {
		DatabaseHelper  dbHelper = null;
		SQLiteDatabase  db       = null;
		ArrayList<FileInfo> files = null;

		if(null != context)
		{
			files = new ArrayList<FileInfo>();
		  try
		  {
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();

			Cursor cursor = db.query(TableName, TableColumn, TableColumn [1]+"=?", new String[]{String.valueOf(TarName)}, null, null, null);

			int RowCount = cursor.getCount();
			System.out.println("RowCount="+RowCount);
			if(RowCount > 0)
			{
				FileInfo fileinfo = null;
			  while(cursor.moveToNext())
			  {
				  fileinfo = new FileInfo();
				  fileinfo.setfileName(cursor.getString(0));
				  fileinfo.setFilePath(cursor.getString(4));
				  files.add(fileinfo);
			  }
			  cursor.close();
			}
		  }
		  catch(SQLException e)
		  {
			files.clear();
		  }
		  finally
		  {
			if(null != db)
			{
				db.close();
			}
			if(null != dbHelper)
			{
				dbHelper.close();
			}
		  }
		}
		return files;
	}

	  /**
	   * Removes the records for one Wi-Fi value whose TarTimeCode is below the cutoff, and deletes
	   * each one's image file.
	   */
	  public void DelOldImage(long TimeCode, String ssid)
	  {
		if(null != context)
		{
		  DatabaseHelper dbHelper = null;
		  SQLiteDatabase db       = null;
		  Cursor         cursor   = null;

		  try
		  {
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();

			// For example, with TimeCode 1000, rows stamped 900 and 1100 under the same ssid: only
			// the 900 row matches and is removed.
			cursor = db.query(TableName, TableColumn, TableColumn [6] + " = ? and " + TableColumn [2]+"<" + TimeCode, new String[]{String.valueOf(ssid)}, null, null, null);

			int RowCount = cursor.getCount();

			if(RowCount > 0)
			{
			  while(cursor.moveToNext())
			  {
				Log.e("DelOldImage", cursor.getLong(2)+"");
				String sql = TableColumn [6] + " = ? and " + TableColumn [2]+"<" + TimeCode;
				// This delete uses the same condition as the query, so its first run removes all
				// matching rows at once.
				db.delete(TableName, sql, new String[]{String.valueOf(ssid)});
				File f = new File(cursor.getString(4));
				f.delete();

			  }

			}
		  }
		  catch(SQLException e)
		  {
		  }
		  finally
		  {
			if(null != cursor)
			{
				cursor.close();
			}
			if(null != db)
			{
				db.close();
			}
			if(null != dbHelper)
			{
				dbHelper.close();
			}
		  }
		}
	}
	  /**
	   * Replaces this instance's context before the lookup, so later calls on this object also use
	   * the new context.
	   */
	  public VideoPlayBack Get(Context context, String UserName)
	  {
		this.context = context;
		return this.Get(UserName);
	  }
	  /**
	   * Reports whether any record has the trimmed tar name. A null or blank name, a null context
	   * or a query error all give false.
	   */
	  public boolean tarIsExist(String tarName)
	  {
		boolean ret = false;
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		if (null != context)
		{
			if ((null != tarName) && (tarName = tarName.trim()).length() > 0)
			{
				try
				{
					dbHelper = new DatabaseHelper(context, null);
					db = dbHelper.getWritableDatabase();

					cursor = db.query(TableName, TableColumn, TableColumn[1]+"=?", new String[]{tarName}, null, null,null);

					Integer RowCount = cursor.getCount();

					if (RowCount > 0)
					{
						cursor.moveToFirst();
						cursor.getString(1);
						ret = true;
					}
				} catch (SQLException e)
				{
					ret = false;
				} finally
				{
					if (null != cursor)
					{
						cursor.close();
					}
					if (null != db)
					{
						db.close();
					}
					if (null != dbHelper)
					{
						dbHelper.close();
					}
				}
			}
		}
		return ret;
	  }

	 /**
	  * The default result is built with the Context constructor, so calling this also runs the
	  * create-table step.
	  */
	 public VideoPlayBack Get(String UserName)
	 {
		VideoPlayBack        playBack = new VideoPlayBack(context);
		DatabaseHelper       dbHelper = null;
		SQLiteDatabase       db       = null;
		Cursor               cursor   = null;

		if(null != context)
		{
			if((null != UserName) && (UserName = UserName.trim()).length() > 0)
			{
			  try
			  {
				dbHelper = new DatabaseHelper(context, null);
				db = dbHelper.getWritableDatabase();

				cursor = db.query(TableName, TableColumn, "UserName=?", new String[]{UserName}, null, null, null);

				Integer RowCount = cursor.getCount();

				// Only exactly one matching row replaces the default. The new instance takes the
				// second and third columns, TarName and TarTimeCode, as its user name and device
				// id. Zero or several matches keep the default.
				if(RowCount == 1)
				{
					cursor.moveToFirst();
					playBack = new VideoPlayBack(context, cursor.getString(1), cursor.getString(2));
					cursor.close();
				}
			  }
			  catch(SQLException e)
			  {
				// A failed query falls back to a fresh default instance rather than passing the
				// error up.
				playBack = new VideoPlayBack(context);
			  }
			  finally
			  {
				if(null != db)
				{
					db.close();
				}
				if(null != dbHelper)
				{
					dbHelper.close();
				}
			  }
			}

		}
		return playBack;
	  }
}
