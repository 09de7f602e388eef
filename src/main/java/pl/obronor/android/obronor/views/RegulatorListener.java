/*
 * Callback RegulatorView fires when a finger lifts after selecting grid cells.
 */
package pl.obronor.android.obronor.views;

public interface RegulatorListener {
	public void onChanged();
}
