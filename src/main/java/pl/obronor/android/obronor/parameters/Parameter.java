/*
 * Describes one row of a parameter screen: a section heading, a value read from and written to the
 * controller, or a histogram chart. The value constructors set up a read and a write ProgramTask
 * for the same segment, and apply runs the read, or fills chartData for a chart, marking the row
 * applied only when the connection returns Ok.
 */
package pl.obronor.android.obronor.parameters;

import pl.obronor.android.obronor.data.ByteHistogram;
import pl.obronor.android.obronor.device.ConnectionResult;
import pl.obronor.android.obronor.device.DeviceConnectionParam;
import pl.obronor.android.obronor.task.DeviceTask;
import pl.obronor.android.obronor.task.ProgramTask;

public class Parameter {

	private String text = "";
	public int arrayResId;
	public ProgramTask readRequest;
	public ProgramTask writeRequest;
	public boolean applied = false;
	public short value;
	public boolean isChart = false;
	public ByteHistogram chartData;
	public String unit = "";
	public String title = "";
	public int descriptionRes = 0;
	public double scale = 1.0;

	/**
	 * Same as the five-argument form with scale 1, which shows the raw value.
	 */
	public Parameter(byte segmentId, String title, String unit, int arrayResId) {
		this.isChart = false;
		this.readRequest = new ProgramTask((byte) 1, (byte) 0, segmentId);
		this.writeRequest = new ProgramTask((byte) 2, (byte) 0, segmentId);
		this.descriptionRes = 0;
		this.unit = unit;
		this.title = title;
		this.arrayResId = arrayResId;
		this.scale = 1;
		this.applied = false;
	}

	public Parameter(byte segmentId, String title, String unit,
			int arrayResId, double scale) {
		this.isChart = false;
		this.readRequest = new ProgramTask((byte) 1, (byte) 0, segmentId);
		this.writeRequest = new ProgramTask((byte) 2, (byte) 0, segmentId);
		this.descriptionRes = 0;
		this.unit = unit;
		this.title = title;
		this.arrayResId = arrayResId;
		this.scale = scale;
		this.applied = false;
	}

	/**
	 * Heading rows leave readRequest null; hasText reports true only if the heading is not "", and
	 * callers must check it before using the value fields.
	 */
	public Parameter(String heading) {
		text = heading;
	}

	/**
	 * Chart row: apply fills chartData through a DeviceTask instead of reading a value.
	 */
	public Parameter(ByteHistogram chartData) {
		this.isChart = true;
		this.chartData = chartData;
	}

	public String getText() {
		return text;
	}

	/**
	 * Blocks on the connection, so it runs off the UI thread; on failure applied is left unchanged
	 * and the previous value is kept.
	 */
	public void apply(DeviceConnectionParam cParam) {
		if (isChart) {
			DeviceTask histogramTask = new DeviceTask((byte) 5, (byte) 0,
					(byte) 26);
			// The task writes its response into the shared chartData object, so the chart row sees
			// the new counts without a copy.
			histogramTask.setResponse(chartData);

			if (histogramTask.connect(cParam) != ConnectionResult.Status.Ok) {
				return;
			}
		} else {
			if (readRequest.connect(cParam) != ConnectionResult.Status.Ok) {
				return;
			}
			value = readRequest.getResponse().value;
		}
		applied = true;
	}

	public boolean hasText() {
		return !text.equals("");
	}
}
