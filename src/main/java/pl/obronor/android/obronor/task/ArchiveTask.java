/*
 * Fetches one day's archive file by name and parses it into ArchiveData.
 */
package pl.obronor.android.obronor.task;

import java.util.Date;

import pl.obronor.android.obronor.data.ArchiveData;

public class ArchiveTask extends DeviceTask {
	public ArchiveTask(String deviceName) {
		this.deviceName = deviceName;
		response = new ArchiveData();
	}

	/**
	 * Same year and month folders as alarms, with a two-digit day in the file name: day 5 gives
	 * arch05.dat.
	 */
	public static String archivePath(Date date) {
		return "arch/" + (date.getYear() + 1900)
				+ "/" + formatTwoDigits(date.getMonth() + 1)
				+ "/arch" + formatTwoDigits(date.getDate()) + ".dat";
	}

	public void setArchive(ArchiveData device) {
		this.response = device;
	}

	public ArchiveData getArchive() {
		return (ArchiveData) response;
	}

}
