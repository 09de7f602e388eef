/*
 * Fetches a month's alarm file by name and parses it into an AlarmArchive.
 */
package pl.obronor.android.obronor.task;

import java.util.Date;

import pl.obronor.android.obronor.data.AlarmArchive;

public class AlarmTask extends DeviceTask {
	public AlarmTask(String deviceName) {
		this.deviceName = deviceName;
		response = new AlarmArchive();
	}

	/**
	 * getYear counts from 1900 and getMonth from 0, so month index 2 gives the folder 03.
	 */
	public static String alarmsPath(Date date) {
		return "arch/" + (date.getYear() + 1900)
				+ "/" + formatTwoDigits(date.getMonth() + 1)
				+ "/alarms.dat";
	}

	public AlarmArchive getAlarms() {
		return (AlarmArchive) response;
	}

}
