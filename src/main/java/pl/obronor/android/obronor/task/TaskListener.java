/*
 * Called from DeviceTask.run on its worker thread once state is set.
 */
package pl.obronor.android.obronor.task;

public interface TaskListener {
	void onTaskDone(DeviceTask task);
}
