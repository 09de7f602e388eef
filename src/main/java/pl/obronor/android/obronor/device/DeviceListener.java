/*
 * Callbacks that Device posts to its Handler's thread: one when the name, model or version
 * changes, and one after each status poll with its result and the new status, or null on failure.
 */
package pl.obronor.android.obronor.device;

import pl.obronor.android.obronor.data.dataStatus;

public interface DeviceListener {

	void onDeviceUpdated(Device device);
	void onStatusChanged(ConnectionResult.Status result, dataStatus status);
}
