/*
 * Checks that dataStatus turns a status packet's alarm bits and mode into resource texts, and that
 * ByteHistogram and StringParam keep byte values above 127 and windows-1250 text intact.
 */
package pl.obronor.android.obronor.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStatusTest {

	/** A status packet of the given length: sensors OK, automatic mode. */
	static byte[] packet(int length) {
		// 0x4C bytes is also the length of the status packet the stub builds.
		byte[] data = new byte[length];
		data[0x1A] = 1; // TrybAutomatyczny
		return data;
	}

	@Test
	public void alarmBitsAndModeReadThroughTheResources() {
		Context context = RuntimeEnvironment.getApplication();
		byte[] data = packet(0x4C);
		data[0x20] = 0x05;	// bits 0 and 2
		// The stub writes the upper 16 alarm bits as a little-endian short at 0x36, so 0x80 in
		// byte 0x37 is bit 15 of that word, bit 31 overall.
		data[0x37] = (byte) 0x80;	// bit 31, in the high word of a long packet

		dataStatus status = new dataStatus();
		assertTrue(status.parse(data));

		assertEquals(3, status.countAlarms());
		String[] names = context.getResources().getStringArray(pl.obronor.android.obronor.R.array.Alarms);
		assertEquals(names[0] + ", " + names[2] + ", " + names[31], status.getAlarmsText(context));
		assertEquals(context.getString(pl.obronor.android.obronor.R.string.State_ModeAuto), status.getModeText(context));
	}

	@Test
	public void histogramAndTextTakeEveryByteValue() throws Exception {
		ByteHistogram histogram = new ByteHistogram(12, 30);
		// In the stub's layout the first half holds lowest and the second half highest readings,
		// so here min is {14, 255} and max is {255, 30}; 255 is -1 as a signed byte, so a count at
		// index 255 shows the bytes are read unsigned.
		assertTrue(histogram.parse(new byte[] { 14, (byte) 255, (byte) 255, 30 }));
		assertEquals(1, histogram.minCounts[255]);
		assertEquals(1, histogram.maxCounts[255]);

		StringParam name = new StringParam();
		name.parse("Kotłownia Żółw".getBytes("windows-1250"));
		assertEquals("Kotłownia Żółw", name.text);
		assertArrayEquals("Kotłownia Żółw".getBytes("windows-1250"), name.getBytes());
	}
}
