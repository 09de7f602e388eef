/*
 * Follows a main-screen tile to the archive chart it opens. Clicking tile 0 on main starts an
 * Activity whose "types" extra lists sensor ordinals. The test passes that same Intent to the
 * charts Activity. It then checks the series values, the second series' title and the colour
 * drawn. The two values, 62.5 and 60.0, are the same ones the main tile shows for the stub.
 */
package pl.obronor.android.obronor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.dorbezo.android.chart.VenChart;
import pl.dorbezo.android.chart.VenChartTest;
import pl.obronor.android.obronor.data.ArchiveData.SensorType;
import pl.obronor.android.obronor.data.ArchiveData;

/**
 * NATIVE graphics lets VenChartTest.shows look at real drawn pixels for the palette colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartsTest extends StubTestBase {

	@Test
	public void tileClickOpensTheDaysArchiveOfItsSensors() throws Exception {
		main activity = Robolectric.buildActivity(main.class).setup().get();
		activity.findViewById(R.id.main_tile0).performClick();
		// The Intent is taken from main, not built by hand, so this test breaks if the tile stops
		// sending TEMP_CO and TEMP_ZADANA_CO in that order.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertArrayEquals(new int[] { SensorType.TEMP_CO.ordinal(), SensorType.TEMP_ZADANA_CO.ordinal() },
				intent.getIntArrayExtra("types"));
		activity.onPause();

		charts screen = Robolectric.buildActivity(charts.class, intent).setup().get();
		// The chart is found as the first child of the content view, so the charts screen must put
		// it there directly.
		final VenChart chart = (VenChart) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> chart.series.size() == 2);
		// Series order follows the "types" array: index 0 is TEMP_CO (62.5) and index 1 is
		// TEMP_ZADANA_CO (60.0).
		assertEquals(62.5, chart.series.get(0).getPoint(0).yValue, 0.01);
		assertEquals(60.0, chart.series.get(1).getPoint(0).yValue, 0.01);
		assertEquals(context.getString(R.string.TEMP_ZADANA_CO), chart.series.get(1).title);
		assertTrue(VenChartTest.shows(chart, ArchiveData.palette[SensorType.TEMP_CO.ordinal()]));
	}
}
