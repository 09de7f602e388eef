/*
 * Widget provider that builds each widget's view from its WidgetConfig: four tile labels, four
 * values and the device name. It also sets click targets that open the configure screen from the
 * icon and the main screen from the body. Values come from a StatusTask only when its state is Ok;
 * otherwise, including every call with null status, each tile shows dashes. The provider ties the
 * refresh alarm to the widget lifecycle: enabling schedules it, and disabling or deleting the last
 * configured widget cancels it. A custom UPDATE_WIDGETS broadcast redraws all widgets without
 * fetching data.
 */
package pl.obronor.android.obronor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import pl.obronor.android.obronor.R;
import pl.obronor.android.obronor.task.StatusTask;
import pl.obronor.android.obronor.data.dataStatus;
import pl.obronor.android.obronor.device.ConnectionResult;
import pl.obronor.android.obronor.main;

public class obroNorWidgetImpl extends AppWidgetProvider {
	/**
	 * The eight temperature sources read their sensor's display text, while tank level and blower
	 * power get a percent sign, so blowerPower 40 becomes 40%.
	 */
	public static String formatValue(WidgetConfig.TileSource ts, dataStatus status){
		switch (ts) {
		case TEMP_CO:
			return status.sensor7.getDisplayText();
		case TEMP_CWU:
			return status.sensor4.getDisplayText();
		case TEMP_POD:
			return status.sensor6.getDisplayText();
		case TEMP_POWR:
			return status.sensor5.getDisplayText();
		case TEMP_SPALIN:
			return status.sensor8.getDisplayText();
		case TEMP_WEW:
			return status.sensor2.getDisplayText();
		case TEMP_Podlogowa:
			return status.sensor1.getDisplayText();
		case TEMP_ZEW:
			return status.sensor3.getDisplayText();
		case Zbiornik:
			return status.tankLevel + "%";
		case Dmuchawa:
			return status.blowerPower + "%";
		default:
			return "";
		}
	}

	public static void updateWidget(Context context, int appWidgetId, StatusTask status){
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// A widget with no saved config is left untouched.
		WidgetConfig c = WidgetConfig.loadConfig(context, appWidgetId);
		if (c != null){
		    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

		    // Labels index the short label array by ordinal, so that array must follow the enum
		    // order.
		    views.setTextViewText(R.id.widget_name0, context.getResources().getStringArray(R.array.KafelekZrodloDanychShort)[c.getSource(0).ordinal()]);
		    views.setTextViewText(R.id.widget_name1, context.getResources().getStringArray(R.array.KafelekZrodloDanychShort)[c.getSource(1).ordinal()]);
		    views.setTextViewText(R.id.widget_name2, context.getResources().getStringArray(R.array.KafelekZrodloDanychShort)[c.getSource(2).ordinal()]);
		    views.setTextViewText(R.id.widget_name3, context.getResources().getStringArray(R.array.KafelekZrodloDanychShort)[c.getSource(3).ordinal()]);

		    // A null task and a failed connection both fall through to dashes.
		    if (status != null && status.getState() == ConnectionResult.Status.Ok){
			    views.setTextViewText(R.id.widget_value0, formatValue(c.getSource(0), status.getStatus()));
			    views.setTextViewText(R.id.widget_value1, formatValue(c.getSource(1), status.getStatus()));
			    views.setTextViewText(R.id.widget_value2, formatValue(c.getSource(2), status.getStatus()));
			    views.setTextViewText(R.id.widget_value3, formatValue(c.getSource(3), status.getStatus()));
		    }
		    else {
			    views.setTextViewText(R.id.widget_value0, "---");
			    views.setTextViewText(R.id.widget_value1, "---");
			    views.setTextViewText(R.id.widget_value2, "---");
			    views.setTextViewText(R.id.widget_value3, "---");
		    }

		    views.setTextViewText(R.id.widget_tv_DeviceName, c.getDeviceName());
		    
		    // An icon click reopens configure for this widget in a new task.
		    Intent configIntent = new Intent(context, obroNorConfigure.class);
		    configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		    configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		    // unique data URI keeps the pending intents of different widgets apart
		    configIntent.setData(Uri.parse("file:///unikat" + appWidgetId));

		    
		    PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
		    views.setOnClickPendingIntent(R.id.widget_iv_Icon, configPendingIntent);

		    
		    // A body click opens the main screen with the device id and widget id as extras.
		    Intent mainIntent = new Intent(context, main.class);
		    mainIntent.putExtra("DeviceId", c.getDeviceId());
		    mainIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			Log.d("obroNorMobile", "SetDATA: https://panel.example/remote/" + c.getDeviceId() + "?id=" + appWidgetId);
		    mainIntent.setData(Uri.parse("https://panel.example/remote/" + c.getDeviceId() + "?id=" + appWidgetId));
		    
		    // With flag 0 a matching PendingIntent is reused with its old extras; the data URI
		    // holds both ids, so a changed device gives a new one.
		    PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
		    views.setOnClickPendingIntent(R.id.widget_fl_Main, mainPendingIntent);

			manager.updateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * True as soon as one placed widget of this provider has saved settings; false when none is
	 * placed.
	 */
	public static boolean hasConfiguredWidgets(Context ctx){
		AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
		int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(ctx, obroNorWidgetImpl.class));
		for (int i = 0; i < appWidgetIds.length; i++){
			if (WidgetConfig.hasConfig(ctx, appWidgetIds[i])) return true;
		}

		return false;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		Log.d("obroNorMobile", "obroNorWidgetImpl.onDeleted");
		// Settings are removed first so the check below sees only the remaining widgets.
		for (int i = 0; i < appWidgetIds.length; i++) WidgetConfig.deleteConfig(context, appWidgetIds[i]);
		if (!hasConfiguredWidgets(context)) obroNorBootstrap.cancelAlarm(context);
	}

	@Override
	public void onDisabled(Context context) {
		Log.d("obroNorMobile", "obroNorWidgetImpl.onDisabled");
		super.onDisabled(context);

		// The last widget is gone, so the alarm is cancelled whatever settings remain.
		obroNorBootstrap.cancelAlarm(context);
	}

	@Override
	public void onEnabled(Context context) {
		Log.d("obroNorMobile", "obroNorWidgetImpl.onEnabled");
		super.onEnabled(context);

		// scheduleAlarm still sets nothing until some widget has saved settings.
		obroNorBootstrap.scheduleAlarm(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		Log.d("obroNorMobile", "obroNorWidgetImpl.onReceive: Action:" + intent.getAction());
		
		// UPDATE_WIDGETS redraws every placed widget through onUpdate, with dashes, since no
		// status is passed.
		if (intent.getAction() != null && intent.getAction().equals("pl.dorbezo.android.obronor.UPDATE_WIDGETS")){
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, obroNorWidgetImpl.class)));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Passes null status, so these redraws show labels and dashes; real values come only from
		// obroNorService.
		for (int i = 0; i < appWidgetIds.length; i++){
			updateWidget(context, appWidgetIds[i], null);
		}
	} 
}
