package pl.obronor.android.obronor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import pl.obronor.android.obronor.data.ArchiveData;
import pl.obronor.android.obronor.device.ConnectionResult;
import pl.obronor.android.obronor.device.DeviceConnectionParam;
import pl.obronor.android.obronor.task.ArchiveTask;
import pl.dorbezo.android.chart.VenChart;
import pl.dorbezo.android.chart.series.DataSeries;

/**
 * Wykres archiwum dnia dla czujników podanych w "types" (ordinale ArchiveData.SensorType).
 */
public class charts extends Activity implements Runnable {

	private VenChart chart;
	private DeviceConnectionParam connectionParam;
	private int[] types;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		chart = new VenChart(this);
		chart.horizontalAxes.get(0).timeFormat = "HH:mm";
		chart.verticalAxes.get(0).setPaddingPercent(10);
		setContentView(chart);

		connectionParam = getIntent().getParcelableExtra("DeviceConnectionParam");
		types = getIntent().getIntArrayExtra("types");
		setTitle(ArchiveData.sensorName(this, ArchiveData.SensorType.values()[types[0]]));

		new Thread(this).start();
	}

	@Override
	public void run() {
		final ArchiveTask task = new ArchiveTask(ArchiveTask.archivePath(new Date()));
		final ConnectionResult.Status result = task.connect(connectionParam);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result == ConnectionResult.Status.Ok)
					showArchive(task.getArchive());
				else
					Toast.makeText(charts.this, R.string.txt_BrakDanych, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showArchive(ArchiveData archive) {
		chart.series.clear();
		for (int type : types) {
			ArchiveData.SensorType sensor = ArchiveData.SensorType.values()[type];
			DataSeries series = new DataSeries();
			series.color = ArchiveData.palette[type];
			series.title = ArchiveData.sensorName(this, sensor);
			series.unit = getString(R.string.param_jm_celcius);
			ArrayList<ArchiveData.Sample> samples = archive.getSamples(sensor);
			for (ArchiveData.Sample s : samples)
				series.addPoint(s.time.getTime(), s.value);
			chart.series.add(series);
		}
		chart.redraw();
	}
}
