/*
 * Uploads stored log entries in batches. onHandleIntent reads up to 50 of the oldest rows, encodes
 * them into one form field, and POSTs them to RemoteLogConfig.serverUrl with the device's Android
 * ID in the query. Only on HTTP 200 are the sent rows deleted, up to the highest ID sent. If rows
 * remain, startSync queues the service again, so the table drains one batch per pass. Any
 * exception is written back into the table as a type 3 entry, which a later pass sends.
 */
package pl.dorbezo.android.remotelog;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RemoteLogSynchronizeIntentService extends IntentService
{
	public RemoteLogSynchronizeIntentService() { super("RemoteLogSynchronizeIntentService"); }

	public static void startSync(Context c)
	{
		c.startService(new Intent(c, RemoteLogSynchronizeIntentService.class));
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Stays 0 when no rows were read, which skips the upload altogether.
		int max = 0;
		try
		{
			String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			Date date = new Date();
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String writeText = "text=";

			LogDatabase database = new LogDatabase(this);
			SQLiteDatabase db = database.getReadableDatabase();
			// Oldest-first by ID, so deleting ID <= max removes exactly this batch, and rows added
			// meanwhile get higher IDs.
			Cursor cursor = db.rawQuery("SELECT * FROM Log ORDER BY ID LIMIT 50", null);
			while (cursor.moveToNext())
			{
				date.setTime(cursor.getLong(cursor.getColumnIndex("date")));
				max = Math.max(max, cursor.getInt(cursor.getColumnIndex("ID")));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				String tag = cursor.getString(cursor.getColumnIndex("tag"));
				String text = cursor.getString(cursor.getColumnIndex("text"));
				// Each entry becomes "type|yyyy-MM-dd HH:mm:ss|tag|text" plus a newline, encoded
				// separately after "text=". The body is one field whose decoded value holds one
				// line per entry.
				writeText += URLEncoder.encode(type + "|" + formatDate.format(date) + "|" + tag + "|" + text + "\n");
			}
			cursor.close();
			db.close();

			if (max > 0)
			{
				URL url = new URL(RemoteLogConfig.serverUrl + "?id=" + id);
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				connection.setConnectTimeout(20 * 1000);
				connection.setReadTimeout(10 * 1000);
				connection.setRequestProperty("User-Agent", "");
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);

				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(writeText);
				writer.flush();
				writer.close();
				os.close();

				connection.connect();
				int response = connection.getResponseCode();
				// Any other status leaves the rows in place for a later sync and logs nothing.
				if (response == 200)
				{
					db = database.getWritableDatabase();
					String sql = "DELETE FROM Log WHERE ID <= " + max;
					db.execSQL(sql);
					db.close();

					// More entries remain, send the next batch
					if (LogDatabase.countLogs(this) > 0)
						RemoteLogSynchronizeIntentService.startSync(this);
				}
				connection.disconnect();
			}
		}
		catch (Exception e)
		{
			// The error becomes a new row, sent with the next batch but not triggering a sync
			// itself.
			LogDatabase.addLog(this, 3, RemoteLogConfig.tag, "Błąd podczas wysyłania logów: " + e.getMessage());
		}
	}
}
