package pl.dorbezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

	@Test
	public void comparesPartByPartAndFillsMissingPartsWithZero() {
		assertEquals(0, new Version("0.3.1").compareVersion(new Version("0.3.1.0")));
		assertTrue(new Version("0.3.1").isSameVersion(new Version("0.3.1.0")));
		assertEquals(1, new Version("0.1.17.10").compareVersion(new Version("0.1.17.9")));
		assertEquals(-1, new Version("0.2.9.9").compareVersion(new Version("0.3.0.0")));
		assertEquals(1, new Version("1.0").compareVersion(new Version("0.99.99.99")));
		// Any other number of parts reads as 0.0.0.0
		assertEquals(0, new Version("7").compareVersion(new Version("0.0.0.0")));
		assertEquals("0.1.17.20", new Version("0.1.17.20").toString());
	}
}
