/*
 * Starts and stops the repeating alarm that refreshes widgets, and turns each alarm broadcast into
 * a start of obroNorService. scheduleAlarm reads the interval in seconds from preferences and
 * cancels any earlier alarm. It then sets a new alarm only while some widget has saved settings.
 */
package pl.obronor.android.obronor.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import pl.obronor.android.obronor.R;

public class obroNorBootstrap extends BroadcastReceiver {
	public static void scheduleAlarm(Context ctx) {
		int time;
		SharedPreferences prefs = ctx.getSharedPreferences("obroNorMobile", Context.MODE_PRIVATE);
		String sTime = prefs.getString(ctx.getResources().getString(R.string.CONFIG_WIDGET_REFRESH_SEC), ctx.getResources().getString(R.string.CONFIG_WIDGET_REFRESH_SEC_DEFAULT));
		// The preference is stored as text; a non-numeric value throws NumberFormatException.
		time = Integer.parseInt(sTime);

		Log.d("obroNorMobile", "setAlarm. Time: " + time);

		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

		// An equal intent with request code 0 matches the earlier PendingIntent, so cancel removes
		// the previous alarm before rescheduling.
		PendingIntent i = PendingIntent.getBroadcast(ctx, 0, new Intent("pl.dorbezo.android.obronor.ALARM_ACTION"), PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(i);

		if (obroNorWidgetImpl.hasConfiguredWidgets(ctx)){
			// The first run fires 3 seconds from now, then every time seconds, so 60 gives 60000
			// ms; ELAPSED_REALTIME does not wake a sleeping device.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME, 3000 + SystemClock.elapsedRealtime(), time * 1000, i);
		}
	}

	public static void cancelAlarm(Context ctx){
		Log.d("obroNorMobile", "clearAlarm");

		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		PendingIntent i = PendingIntent.getBroadcast(ctx, 0, new Intent("pl.dorbezo.android.obronor.ALARM_ACTION"), PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(i);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent.getAction() != null && intent.getAction().equals("pl.dorbezo.android.obronor.ALARM_ACTION"))
		context.startService(new Intent(context, obroNorService.class));
	}
}
