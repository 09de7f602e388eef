package pl.dorbezo.android.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import pl.dorbezo.android.chart.series.DataSeries;
import pl.dorbezo.android.chart.series.BarSeries;
import pl.dorbezo.android.chart.series.StripSeries;
import pl.dorbezo.android.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VenChartTest {

	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;

	public static Bitmap picture(VenChart chart) {
		Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Whether the chart's picture holds a pixel of this colour. */
	public static boolean shows(VenChart chart, int color) {
		Bitmap bitmap = picture(chart);
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == color)
					return true;
		return false;
	}

	static DataSeries series(String title, int color, double offset) {
		DataSeries s = new DataSeries();
		s.title = title;
		s.color = color;
		s.lineWidth = 4;
		for (int i = 0; i <= 10; i++)
			s.addPoint(i, offset + i);
		return s;
	}

	static void tap(VenChart chart, float x, float y) {
		long t = SystemClock.uptimeMillis();
		chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	static VenChart chart() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VenChart chart = new VenChart(activity);
		chart.horizontalAxes.get(0).timeAxis = false;
		chart.series.add(series("Czerwona", RED, 0));
		chart.series.add(series("Niebieska", BLUE, 5));
		chart.layout(0, 0, 400, 300);
		return chart;
	}

	@Test
	public void drawsItsSeriesAndALegendTapHidesOne() {
		VenChart chart = chart();
		assertTrue(shows(chart, RED));
		assertTrue(shows(chart, BLUE));

		DataSeries red = (DataSeries) chart.series.get(0);
		tap(chart, red.labelRect.centerX(), red.labelRect.centerY());
		assertFalse(red.selected);
		assertFalse(shows(chart, RED));
		assertTrue(shows(chart, BLUE));
	}

	@Test
	public void labelledBarsLeaveTheSeriesAfterThemDrawn() {
		VenChart chart = chart();
		BarSeries bars = new BarSeries();
		bars.title = "Słupki";
		bars.showLabels = true;
		bars.addPoint(4, 3);
		bars.addPoint(8, 6);
		chart.series.add(0, bars);
		chart.redraw();
		assertTrue(shows(chart, RED));
	}

	@Test
	public void plotAreaKeepsEachMarginAndAZoomKeepsAStripAcrossIt() {
		VenChart chart = chart();
		chart.style.showLegend = false;
		chart.redraw();
		Rect plain = new Rect(chart.getChartRect());
		chart.style.marginLeft = 10;
		chart.style.marginTop = 20;
		chart.style.marginRight = 5;
		chart.redraw();
		Rect r = chart.getChartRect();
		assertEquals(new Rect(plain.left + 10, plain.top + 20, plain.right - 5, plain.bottom), r);

		// One interval of the strip spans the whole zoomed range
		StripSeries strip = new StripSeries();
		strip.color = GREEN;
		strip.addPoint(0, 1);
		strip.addPoint(10, 0);
		chart.series.add(strip);
		chart.horizontalAxes.get(0).setViewport(4, 6);
		chart.redraw();
		assertTrue(shows(chart, GREEN));
	}

	@Test
	public void seriesListDialogTogglesASeries() {
		VenChart chart = chart();
		// The release of a double tap's second touch opens the list
		tap(chart, chart.getChartRect().centerX(), chart.getChartRect().centerY());
		tap(chart, chart.getChartRect().centerX(), chart.getChartRect().centerY());

		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(ResourceIds.Id.chart_dialog_listView1);
		assertEquals(2, list.getAdapter().getCount());
		CheckBox blue = (CheckBox) list.getAdapter().getView(1, null, list).findViewById(ResourceIds.Id.cdsl_Check);
		assertEquals("Niebieska", blue.getText().toString());
		blue.setChecked(false);
		dialog.findViewById(ResourceIds.Id.btn_cd_ok).performClick();
		assertFalse(chart.series.get(1).selected);
		assertFalse(shows(chart, BLUE));
	}

	@Test
	public void dragZoomsAndADisabledAxisKeepsItsRange() {
		VenChart chart = chart();
		chart.verticalAxes.get(0).enabled = false;
		double min = chart.horizontalAxes.get(0).getMin(), vMin = chart.verticalAxes.get(0).getMin();
		android.graphics.Rect r = chart.getChartRect();

		long t = SystemClock.uptimeMillis();
		chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.left + 100, r.top + 20, 0));
		chart.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, r.left + 200, r.top + 120, 0));
		chart.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, r.left + 200, r.top + 120, 0));

		assertTrue(chart.horizontalAxes.get(0).getMin() > min);
		assertEquals(vMin, chart.verticalAxes.get(0).getMin(), 1e-9);
	}
}
