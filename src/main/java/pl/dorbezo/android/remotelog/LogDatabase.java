/*
 * SQLite store for log entries in a single Log table: auto-increment ID, type, a timestamp in
 * milliseconds, tag and text. The static helpers countLogs and addLog each open their own helper
 * and database, run one query or insert, and close both, so callers hold no handle. Changing the
 * version drops and rebuilds the table, so stored entries are lost.
 */
package pl.dorbezo.android.remotelog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

public class LogDatabase extends SQLiteOpenHelper
{
	private static final String databaseName = "remotelog.db";
	private static final int databaseVersion = 5;

	public static int countLogs(Context c)
	{
		int count = 0;
		LogDatabase dba = new LogDatabase(c);
		SQLiteDatabase db = dba.getReadableDatabase();
		// A count aggregate returns one row even for an empty table, which then gives 0.
		Cursor cursor = db.rawQuery("SELECT count(*) FROM Log", null);
		if (cursor.moveToFirst())
			count = cursor.getInt(0);
		cursor.close();
		db.close();
		dba.close();
		return count;
	}

	public static void addLog(Context c, int type, String tag, String message)
	{
		LogDatabase dba = new LogDatabase(c);
		SQLiteDatabase db = dba.getWritableDatabase();
		ContentValues cv = new ContentValues();
	    cv.clear();
	    // Epoch milliseconds, which the sync service reads back into a Date.
	    cv.put("date", Calendar.getInstance().getTime().getTime());
	    cv.put("type", type);
	    cv.put("tag", tag);
	    cv.put("text", message);
	    // No ID is supplied, so AUTOINCREMENT gives each row a new, higher ID, and the sync
	    // deletes by ID range.
	    db.insertWithOnConflict("Log", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	    db.close();
	    dba.close();
	}

	public LogDatabase(Context c)
	{
		super(c, databaseName, null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String sql;

		sql = "CREATE TABLE Log (";
		// AUTOINCREMENT never reuses IDs of deleted rows, so newer entries always sort after older
		// ones.
		sql += " ID INTEGER PRIMARY KEY AUTOINCREMENT";
		sql += ",type INTEGER";
		sql += ",date INTEGER";
		sql += ",tag TEXT";
		sql += ",text TEXT";
		sql += ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any upgrade discards all entries that have not been sent.
		db.execSQL("DROP TABLE Log;");
		onCreate(db);
	}
}
