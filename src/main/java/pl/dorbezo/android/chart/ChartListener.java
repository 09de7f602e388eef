/*
 * Callback interface with two argument-less notifications for a chart reset and update.
 */
package pl.dorbezo.android.chart;

public interface ChartListener 
{
	void onReset();
	void onUpdate();

}
