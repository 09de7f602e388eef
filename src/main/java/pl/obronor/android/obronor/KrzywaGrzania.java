/*
 * Displays a heating curve of supply temperature against outdoor temperature and lets the user
 * edit its two anchor setpoints on the device. onCreate builds the chart and its four series. Each
 * onResume re-reads the connection extras and calls loadParameters, which on a background thread
 * fetches the allowed range, the reduction and both setpoints, then redraws on the UI thread. The
 * setpoint buttons open a TemperatureDialog whose OK handler stores the chosen value in the
 * setting's response object and calls saveParameters, which sends both values back and redraws.
 */
package pl.obronor.android.obronor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import pl.obronor.android.obronor.device.ConnectionResult;
import pl.obronor.android.obronor.device.DeviceConnectionParam;
import pl.obronor.android.obronor.ui.TemperatureDialog;
import pl.obronor.android.obronor.task.ProgramTask;
import pl.dorbezo.android.chart.VenChart;
import pl.dorbezo.android.chart.series.DataSeries;

public class KrzywaGrzania extends Activity implements View.OnClickListener {

	private boolean adminMode = false;

	/**
	 * Lower and upper limits, drawn as horizontal lines and used to colour curve points; replaced
	 * by the min and max of the address 40 response once that read succeeds.
	 */
	private short minTemp = 30;
	private short maxTemp = 95;
	/**
	 * Degrees subtracted from the normal curve to get the reduced curve; zero hides that curve.
	 */
	private short reduction = 0;

	private VenChart chart;
	private DataSeries normalSeries;
	private DataSeries reducedSeries;
	private DataSeries minBoundSeries;
	private DataSeries maxBoundSeries;

	/**
	 * Read with program 1 at addresses 30 and 31. Their responses also carry the bounds used by
	 * the edit dialogs, and saveParameters writes their values back with program 2.
	 */
	private ProgramTask minus10Setting = new ProgramTask((byte) 1, (byte) 0, (byte) 30);
	private ProgramTask plus10Setting = new ProgramTask((byte) 1, (byte) 0, (byte) 31);

	private DeviceConnectionParam connectionParam;
	/**
	 * Recreated by each load or save, and dismissed when the worker thread finishes or the
	 * activity pauses.
	 */
	private ProgressDialog progressDialog;

	/**
	 * @param tempMinus10 temperatura zasilania dla -10 stopni na zewnątrz
	 * @param tempPlus10  temperatura zasilania dla 10 stopni na zewnątrz
	 * @param outdoorTemp temperatura zewnętrzna
	 * @return temperatura zasilania
	 */

	private double heatingCurveTemp(double tempMinus10, double tempPlus10, double outdoorTemp) {

		// y = a * (22 - t)^0.7 + b + 22, przechodzi przez oba punkty nastaw (t = -10 i t = 10)

		double a = (tempMinus10 - tempPlus10) / (Math.pow(32.0, 0.7) * 3.02425 - Math.pow(12.0, 0.7) * 3.02425) * 3.02425;
		// The 3.02425 factors cancel, so a = (tempMinus10 - tempPlus10) / (32^0.7 - 12^0.7). For
		// example, 70 and 40 give a ≈ 30 / (11.31 - 5.70) ≈ 5.35 and b ≈ 70 - 22 - 11.31 * 5.35 ≈
		// -12.5, so t = 10 returns about 40.
		double b = tempMinus10 - 22.0 - Math.pow(32.0, 0.7) * a;

		// Without the clamp, 22 - outdoorTemp would be negative, and Math.pow of a negative base
		// with exponent 0.7 returns NaN. Above 22 the curve stays flat at b + 22, about 9.5 in the
		// 70/40 example.
		if (outdoorTemp >= 22.0)
			outdoorTemp = 22.0;

		// At t = -10 the base is 32, so b makes the result exactly tempMinus10. At t = -25 the
		// 70/40 example gives about 5.35 * 14.81 + 9.5 ≈ 88.7.
		return a * Math.pow(22.0 - outdoorTemp, 0.7) + (b + 22.0);
	}

	private void loadParameters() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.txt_ProszeCzekac);
		progressDialog.setMessage(getString(R.string.txt_TrwaPobieranieParametrow));
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {

				boolean result = true;

				// One task serves both reads by changing its address; each response's values are
				// copied into fields right after its connect, before the address changes.
				ProgramTask pt = new ProgramTask((byte) 1, (byte) 0, (byte) 0);

				pt.setAddress((byte) 40);
				result = pt.connect(connectionParam) == ConnectionResult.Status.Ok;

				// Only fields whose read succeeded are updated; a failed read keeps the previous
				// values and leaves result false.
				if (result) {
					maxTemp = pt.getResponse().maxValue;
					minTemp = pt.getResponse().minValue;
				}

				pt.setAddress((byte) 41);
				if (pt.connect(connectionParam) == ConnectionResult.Status.Ok)
					reduction = pt.getResponse().value;
				else
					result = false;

				// These two tasks keep their own responses, which redrawChart, onClick and
				// saveParameters read later.
				if (minus10Setting.connect(connectionParam) != ConnectionResult.Status.Ok)
					result = false;
				if (plus10Setting.connect(connectionParam) != ConnectionResult.Status.Ok)
					result = false;

				final boolean statusResult = result;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// After any failed read the chart is not redrawn and only a toast appears,
						// although values from the successful reads are already stored.
						if (statusResult) {
							redrawChart();
						} else {
							Toast.makeText(KrzywaGrzania.this, R.string.txt_BladKomunikacjiSprobojPonownie, Toast.LENGTH_LONG)
								.show();
						}
					}
				});

				progressDialog.dismiss();
			}
		}).start();
	}

	private void saveParameters() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.txt_ProszeCzekac);
		progressDialog.setMessage(getText(R.string.txt_TrwaZapisywanieParametrow));
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {

				boolean result = true;

				// Both values are sent even when only one was edited, and a failed first write
				// does not stop the second.
				ProgramTask pt = new ProgramTask((byte) 2, (byte) 0, (byte) 0);

				pt.setAddress((byte) 30);
				// Takes the value from the response object, where the dialog's OK handler stored
				// the user's choice.
				pt.getRequest().value = minus10Setting.getResponse().value;
				result = pt.connect(connectionParam) == ConnectionResult.Status.Ok;

				pt.setAddress((byte) 31);
				pt.getRequest().value = plus10Setting.getResponse().value;
				if (pt.connect(connectionParam) != ConnectionResult.Status.Ok)
					result = false;

				final boolean statusResult = result;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!statusResult) {
							Toast.makeText(KrzywaGrzania.this, R.string.txt_BladKomunikacjiSprobojPonownie, Toast.LENGTH_LONG)
								.show();
						} else {
							Toast.makeText(KrzywaGrzania.this, R.string.txt_ZmianyZapisane, Toast.LENGTH_SHORT).show();
						}

						// Runs on success and on failure, so the chart and button labels show the
						// locally edited value even if the device did not accept it.
						redrawChart();
					}
				});

				progressDialog.dismiss();
			}
		}).start();

	}

	private void redrawChart() {
		Button minus10button = (Button) findViewById(R.id.krzywagrzania_btn_Minus10);
		minus10button.setText(
				minus10Setting.getResponse().value + getResources().getString(R.string.param_jm_celcius));

		Button plus10button = (Button) findViewById(R.id.krzywagrzania_btn_Plus10);
		plus10button.setText(
				plus10Setting.getResponse().value + getResources().getString(R.string.param_jm_celcius));

		// ukryj krzywą temperatury obniżonej,
		// jeśli obniżka temperatury wynosi 0

		reducedSeries.selected = reduction != 0;
		// When the reduction is zero the reduced curve would lie exactly on the normal one, so it
		// is hidden along with its legend entry.
		reducedSeries.showInLegend = reduction != 0;

		double reducedTemp;
		double temp;

		// usuń wszystkie punkty z serii

		normalSeries.clear();
		reducedSeries.clear();
		minBoundSeries.clear();
		maxBoundSeries.clear();

		// Steps of 0.5 from -25 to 10 inclusive give 71 points per series; 0.5 is exact in binary,
		// so the loop reaches 10 without drift.
		for (double a = -25.0; a <= 10.0; a += 0.5) {

			// seria normalna

			temp = heatingCurveTemp(minus10Setting.getResponse().value, plus10Setting.getResponse().value, a);
			// Points outside minTemp..maxTemp get a colour different from Color.RED, marking where
			// the curve leaves the allowed range.
			normalSeries.addPoint(a, temp, (temp < minTemp || temp > maxTemp) ? 0xFFFFC8C8 : Color.RED);

			// seria obniżona

			reducedTemp = heatingCurveTemp(minus10Setting.getResponse().value, plus10Setting.getResponse().value, a);
			// The reduced curve is the normal one shifted down: a reduction of 5 turns a normal 40
			// into 35 at the same outdoor temperature.
			reducedTemp -= reduction;

			reducedSeries.addPoint(a, reducedTemp, (reducedTemp < minTemp || reducedTemp > maxTemp) ? 0xFFC8C8FF : Color.BLUE);

			// dolna i górna granica

			minBoundSeries.addPoint(a, minTemp);
			maxBoundSeries.addPoint(a, maxTemp);
		}

		chart.redraw();
	}

	@Override
	public void onClick(View v) {

		TemperatureDialog dialog = null;

		// Each case builds a dialog bounded by that setting's own minValue and maxValue, starting
		// at its current value with step 1; any other id leaves dialog null and nothing is shown.
		switch (v.getId()) {

		case R.id.krzywagrzania_btn_Minus10:

			dialog = new TemperatureDialog(this,
				minus10Setting.getResponse().minValue,
				minus10Setting.getResponse().maxValue,
				minus10Setting.getResponse().value,
				getResources().getString(R.string.param_jm_celcius),
				1d);

			dialog.setTitle(R.string.txt_KrzywaGrzaniaDlaMinus10);

			final TemperatureDialog minus10Dialog = dialog;
			((Button) dialog.findViewById(R.id.dialogtemp_btn_ok)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Storing into the response makes it the pending value that saveParameters
					// sends and that the redraw displays.
					minus10Setting.getResponse().value = (short) minus10Dialog.getValue();
					minus10Dialog.dismiss();

					saveParameters();
				}
			});

			break;

		case R.id.krzywagrzania_btn_Plus10:

				dialog = new TemperatureDialog(this,
					plus10Setting.getResponse().minValue,
					plus10Setting.getResponse().maxValue,
					plus10Setting.getResponse().value,
					getResources().getString(R.string.param_jm_celcius),
					1d);

			dialog.setTitle(R.string.txt_KrzywaGrzaniaDlaPlus10);

			final TemperatureDialog plus10Dialog = dialog;
			((Button) dialog.findViewById(R.id.dialogtemp_btn_ok)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plus10Setting.getResponse().value = (short) plus10Dialog.getValue();
					plus10Dialog.dismiss();

					saveParameters();
				}
			});


		}

		if (dialog != null)
			dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.krzywa_grzania);

		chart = (VenChart) findViewById(R.id.krzywagrzania_chart);
		chart.horizontalAxes.get(0).visible = false;
		chart.verticalAxes.get(0).visible = false;

		normalSeries = new DataSeries();
		normalSeries.lineWidth = 4.0f;
		normalSeries.title = getString(R.string.txt_TemperaturaNormlana);
		normalSeries.color = Color.RED;

		reducedSeries = new DataSeries();
		reducedSeries.lineWidth = 4.0f;
		reducedSeries.title = getString(R.string.txt_TemperaturaObnizona);
		reducedSeries.color = Color.BLUE;

		minBoundSeries = new DataSeries();
		minBoundSeries.lineWidth = 1.0f;
		minBoundSeries.color = 0xffff8000;
		minBoundSeries.showInLegend = false;

		maxBoundSeries = new DataSeries();
		maxBoundSeries.lineWidth = 1.0f;
		maxBoundSeries.color = 0xffff8000;
		maxBoundSeries.showInLegend = false;

		chart.series.add(maxBoundSeries);
		chart.series.add(minBoundSeries);

		chart.series.add(normalSeries);
		chart.series.add(reducedSeries);

		((Button) findViewById(R.id.krzywagrzania_btn_Minus10)).setOnClickListener(this);
		((Button) findViewById(R.id.krzywagrzania_btn_Plus10)).setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets the following onResume read the new connection
		// parameters and admin flag.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Null before the first load or save; dismissing here keeps the non-cancelable dialog from
		// staying up once the activity leaves the foreground.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Read on every resume, so an intent delivered through onNewIntent takes effect here; the
		// admin flag only enables or disables the two setpoint buttons.
		connectionParam = extras.getParcelable("DeviceConnectionParam");
		adminMode = extras.getBoolean("Admin");

		((Button) findViewById(R.id.krzywagrzania_btn_Minus10)).setEnabled(adminMode);
		((Button) findViewById(R.id.krzywagrzania_btn_Plus10)).setEnabled(adminMode);

		// Every resume reloads from the device, so returning to the screen shows the device's
		// values rather than earlier local edits.
		loadParameters();
	}

}
