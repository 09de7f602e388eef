/*
 * Decodes a month's alarm log into timestamped entries and maps alarm and state codes to localized
 * text. parse reads the month from the header and then 8-byte records from byte 64. Each record
 * holds a packed time offset in bytes 0-2, a little-endian int value in bytes 3-6 and flags in
 * byte 7.
 */
package pl.obronor.android.obronor.data;

import android.content.Context;
import android.content.res.Resources;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;

import pl.obronor.android.obronor.R;

public class AlarmArchive extends DeviceData {
	public class AlarmEntry {
		public Date time;
		public int value;
		public byte flags;
	}

	private Date date;
	private ArrayList<AlarmEntry> entries;

	/**
	 * Indexes the Alarms string array by ordinal, so the array must follow AlarmCode's declaration
	 * order.
	 */
	public static String alarmName(Context context, DeviceTypes.AlarmCode alarm) {
		return context.getResources().getStringArray(R.array.Alarms)[alarm.ordinal()];
	}

	/**
	 * For ST_TRYB_AUTO and ST_POWER_ON, 1 and 0 pick single texts and any other value a combined
	 * one; states without a case give null.
	 */
	public static String stateText(Context context, DeviceTypes.DeviceState state, int value) {
		//Stan
		switch (state) {
			case ST_TRYB_AUTO:
				if (value == 1)
					return context.getResources().getString(R.string.State_ModeAuto);
				else if (value == 0)
					return context.getResources().getString(R.string.State_ModeManual);
				else
					return context.getResources().getString(R.string.State_ModeManualAuto);

			case ST_POWER_ON:
				if (value == 1)
					return context.getResources().getString(R.string.State_DeviceOn);
				else if (value == 0)
					return context.getResources().getString(R.string.State_DeviceOff);
				else
					return context.getResources().getString(R.string.State_DeviceOnOff);

			case ST_NOWY_ZASYP:
				return context.getResources().getString(R.string.State_NewCharge);

			default:
				return null;
		}
	}

	/**
	 * Bits 17-21 are days, 12-16 hours, 6-11 minutes and 0-5 seconds, summed in milliseconds: day
	 * 2, hour 1, second 5 gives 176405000.
	 */
	protected long decodeTimestamp(byte[] raw, int offset) {
		long rawValue = ((long) (raw[offset + 2] & 0xff) << 16)
				+ ((long) (raw[offset + 1] & 0xff) << 8)
				+ ((long) raw[offset] & 0xff);

		// Offset date
		return ((rawValue >> 17) & 0x1f) * 1000 * 60 * 60 * 24
				+ ((rawValue >> 12) & 0x1f) * 1000 * 60 * 60
				+ ((rawValue >> 6) & 0x3f) * 1000 * 60
				+ ((rawValue) & 0x3f) * 1000;
	}

	public AlarmArchive() {
		entries = new ArrayList<AlarmArchive.AlarmEntry>();
	}

	public ArrayList<AlarmEntry> getEntries() {
		return entries;
	}

	@Override
	public boolean parse(byte[] raw) {
		super.parse(raw);

		// Date counts years from 1900 and months from 0, so raw[3] counts from 2000 and raw[4] is
		// 1-based. Day 0 is the last day of the previous month, so adding a day field N lands on
		// day N.
		date = new Date(raw[3] + 100, raw[4] - 1, 0);

		ByteBuffer buffer = ByteBuffer.wrap(raw);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// Header has 64-bytes
		entries.clear();

		for (int loc = 64; loc < raw.length; loc += 8) {
			AlarmEntry entry = new AlarmEntry();

			entry.time = new Date(date.getTime()
					+ decodeTimestamp(raw, loc));
			entry.value = buffer.getInt(loc + 3);
			entry.flags = buffer.get(loc + 7);

			entries.add(entry);
		}
		return true;
	}

}
