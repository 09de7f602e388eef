/*
 * Exchanges WeekSchedule data at a given kind, sub-kind and address; setRequest swaps in the
 * schedule whose bytes connect sends.
 */
package pl.obronor.android.obronor.task;

import pl.obronor.android.obronor.data.WeekSchedule;

public class SettingsTask extends DeviceTask {
	public SettingsTask(byte kind, byte subKind, byte address) {
		this.kind = kind;
		this.subKind = subKind;
		this.address = address;
		request = new WeekSchedule();
		response = new WeekSchedule();
	}

	public void setRequest(WeekSchedule days) {
		request = days;
	}

	public WeekSchedule getResponse() {
		return (WeekSchedule) response;
	}
}
