package pl.obronor.android.obronor.parameters;

import pl.obronor.android.obronor.data.AlarmStats;
import pl.obronor.android.obronor.device.Connection.ConnectionResult;
import pl.obronor.android.obronor.device.DeviceConnectionParam;
import pl.obronor.android.obronor.tasks.AlarmsTask;
import pl.obronor.android.obronor.tasks.ParameterTask;

public class Parameter {

	private String text = "";
	public int arrayResId;
	public ParameterTask readRequest;
	public ParameterTask writeRequest;
	public boolean applied = false;
	public short value;
	public boolean isChart = false;
	public AlarmStats chartData;
	public String unit = "";
	public String title = "";
	public int descriptionRes = 0;
	public double scale = 1.0;

	/**
	 * Value row: reads and writes address the same segment. Scale stays 1, so the raw value is
	 * shown with its unit.
	 */
	public Parameter(byte segmentId, String title, String unit, int arrayResId) {
		this.isChart = false;
		this.readRequest = new ParameterTask((byte) 1, (byte) 0, segmentId);
		this.writeRequest = new ParameterTask((byte) 2, (byte) 0, segmentId);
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
		this.readRequest = new ParameterTask((byte) 1, (byte) 0, segmentId);
		this.writeRequest = new ParameterTask((byte) 2, (byte) 0, segmentId);
		this.descriptionRes = 0;
		this.unit = unit;
		this.title = title;
		this.arrayResId = arrayResId;
		this.scale = scale;
		this.applied = false;
	}

	/**
	 * Heading row: readRequest stays null, so apply must not be called on it.
	 */
	public Parameter(String nonTitle) {
		text = nonTitle;
	}

	/**
	 * Chart row: apply fills chartData through AlarmsTask instead of reading a value.
	 */
	public Parameter(AlarmStats chartData) {
		this.isChart = true;
		this.chartData = chartData;
	}

	public String getText() {
		return text;
	}

	/**
	 * applied becomes true only after a successful request; on failure it keeps its previous
	 * value, and the adapter shows progress while it is false.
	 */
	public void apply(DeviceConnectionParam cParam) {
		if (isChart) {
			AlarmsTask requestAlarms = new AlarmsTask((byte) 5, (byte) 0,
					(byte) 26);
			requestAlarms.setResponse(chartData);

			if (requestAlarms.connect(cParam) != ConnectionResult.Ok) {
				return;
			}
		} else {
			if (readRequest.connect(cParam) != ConnectionResult.Ok) {
				return;
			}
			value = readRequest.getResponse().a;
		}
		applied = true;
	}

	/**
	 * Non-empty text marks a heading row.
	 */
	public boolean hasText() {
		return !text.equals("");
	}
}
