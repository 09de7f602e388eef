/*
 * Activity that sets up or edits one widget, starting from that widget's saved WidgetConfig or
 * from defaults. The user picks a device through a separate selection screen and four tile sources
 * through spinners. On OK it saves the config, redraws the widget, triggers an immediate refresh
 * and reschedules the alarm. Spinner positions map straight to TileSource ordinals. The one config
 * object is shared across the lifecycle: onPause copies the spinner choices into it and onResume
 * copies them back.
 */
package pl.obronor.android.obronor.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import pl.obronor.android.obronor.R;

public class obroNorConfigure extends Activity implements View.OnClickListener{
	private TextView deviceNameView;
	private Spinner spinner0;
	private Spinner spinner1;
	private Spinner spinner2;
	private Spinner spinner3;

	/**
	 * Stays -1 when the launching intent carries no widget id.
	 */
	private int widgetId = -1;
	private WidgetConfig config;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("obroNorMobile", "onActivityResult");
		// Request code 0 is the device picker started in onClick; a cancelled pick leaves the
		// previous device as it was.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK){
				Bundle b = data.getExtras();
				config.setDeviceId(b.getLong("DeviceId"));
				config.setDeviceName(b.getString("DeviceName"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.widgetconfig_tv_DeviceName:
				startActivityForResult(new Intent(getApplicationContext(), pl.obronor.android.obronor.SelectDevice.class), 0);
				break;
			case R.id.widgetconfig_btn_Ok:
				// No device picked: nothing is saved and the screen stays open.
				if (config.getDeviceId() < 0) Toast.makeText(this, "Nie wybrano sterownika.", Toast.LENGTH_SHORT).show();
				else {
					// The spinners are read again here because onPause has not yet captured the
					// latest choices.
					keepSources();

		            WidgetConfig.saveConfig(obroNorConfigure.this, widgetId, config);
		            // Null status draws the tiles with dashes until the service fetches data.
		            obroNorWidgetImpl.updateWidget(obroNorConfigure.this, widgetId, null);

		            Intent resultValue = new Intent();
		            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		            setResult(RESULT_OK, resultValue);

					// obroNorBootstrap.onReceive answers this action by starting the update
					// service, so the widget gets values without waiting for the first alarm.
					sendBroadcast(new Intent("pl.dorbezo.android.obronor.ALARM_ACTION"));
		            obroNorBootstrap.scheduleAlarm(this);
					finish();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.widget_configure);
		((Button) findViewById(R.id.widgetconfig_btn_Ok)).setOnClickListener(this);
		((TextView) findViewById(R.id.widgetconfig_tv_DeviceName)).setOnClickListener(this);
		deviceNameView = (TextView) findViewById(R.id.widgetconfig_tv_DeviceName);

		spinner0 = (Spinner) findViewById(R.id.widgetconfig_source0);
		spinner1 = (Spinner) findViewById(R.id.widgetconfig_source1);
		spinner2 = (Spinner) findViewById(R.id.widgetconfig_source2);
		spinner3 = (Spinner) findViewById(R.id.widgetconfig_source3);

		Log.d("obroNorMobile", "obroNorConfigure.onCreate");
		widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Null for a widget never saved, so defaults are used.
		config = WidgetConfig.loadConfig(this, widgetId);
		if (config == null) config = new WidgetConfig();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroyed without finish, the host gets a cancelled result for this widget.
		if (!isFinishing()){
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_CANCELED, resultValue);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updates getIntent for later reads; widgetId itself is only read in onCreate.
		setIntent(intent);
	}

	/**
	 * Keeps the spinners' choices, which onResume shows again after the device picker.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		keepSources();
	}

	private void keepSources() {
		// Spinner position n selects the nth TileSource constant.
		config.setSource(0, WidgetConfig.TileSource.values()[spinner0.getSelectedItemPosition()]);
		config.setSource(1, WidgetConfig.TileSource.values()[spinner1.getSelectedItemPosition()]);
		config.setSource(2, WidgetConfig.TileSource.values()[spinner2.getSelectedItemPosition()]);
		config.setSource(3, WidgetConfig.TileSource.values()[spinner3.getSelectedItemPosition()]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("obroNorMobile", "onResume");
		setTitle("Widget ID: " + widgetId);

		// Spinner positions come from the config's ordinals, and the device name shows the
		// picker's latest choice.
		spinner0.setSelection(config.getSource(0).ordinal());
		spinner1.setSelection(config.getSource(1).ordinal());
		spinner2.setSelection(config.getSource(2).ordinal());
		spinner3.setSelection(config.getSource(3).ordinal());

		deviceNameView.setText(config.getDeviceName());
	}
}
