/*
 * Started service that refreshes every configured widget once on a background thread and then
 * stops itself. For each widget with saved settings it resolves the device id through the
 * connection parameters and saves the possibly changed id back. It then fetches status with
 * StatusTask and redraws the widget with the result.
 */
package pl.obronor.android.obronor.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import pl.obronor.android.obronor.task.StatusTask;
import pl.obronor.android.obronor.device.ConnectionResult;
import pl.obronor.android.obronor.device.DeviceConnectionParam;

public class obroNorService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
	    // We don't need to bind to this service
	    return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Connection work runs off the main thread, and each start request gets its own thread.
		new Thread(new WidgetUpdateTask(getBaseContext())).start();
	}

	class WidgetUpdateTask implements Runnable {
		private Context context;

		public WidgetUpdateTask(Context context){
			this.context = context;
		}

		private void updateWidgets(){
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] ids = manager.getAppWidgetIds(new ComponentName(context, obroNorWidgetImpl.class));

			for (int i = 0; i < ids.length; i++){
				WidgetConfig config = WidgetConfig.loadConfig(context, ids[i]);
				// Widgets without saved settings are skipped and keep their current view.
				if (config != null){
					// Parameters are reloaded per widget, so the fields set below apply only to
					// this widget's device.
					DeviceConnectionParam param = DeviceConnectionParam.load(context);
					param.connectDirectly = false;
					param.lastId = config.getDeviceId();

					long id = ConnectionResult.resolveDeviceId(param);

					config.setDeviceId(id);

					WidgetConfig.saveConfig(context, ids[i], config);

					StatusTask st = new StatusTask();
					st.connect(param);

					obroNorWidgetImpl.updateWidget(context, ids[i], st);
				}
			}			
		}

		@Override
		public void run() {
			updateWidgets();

			// stopSelf without a start id stops the service even if another start arrived
			// meanwhile.
			obroNorService.this.stopSelf();
		}
	}
}
