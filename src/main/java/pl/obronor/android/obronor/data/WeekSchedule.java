/*
 * Stores a weekly on/off timetable of seven days with 48 boolean slots each, packed as 6 bytes per
 * day into a 42-byte payload. parse and getBytes use that same layout in opposite directions.
 */
package pl.obronor.android.obronor.data;

public class WeekSchedule extends DeviceData
{
	public class DaySchedule
	{
		public boolean slots[] = new boolean[48];
		
		public DaySchedule()
		{
			for(int i = 0; i < slots.length; ++i)
				slots[i] = false;
		}

        public DaySchedule(byte[] data, int offset)
        {
            // Bits are read least significant first: a first byte of 0x05 sets slots 0 and 2.
            for(int byteIndex = 0; byteIndex < 6; ++byteIndex)
                for(int bit = 0; bit < 8; ++bit)
                    slots[byteIndex*8 + bit] = (data[offset+byteIndex] & (1 << bit)) != 0;
        }


		/** 6-bajtowy */
		public byte[] toBytes()
		{
			byte[] result = new byte[6];
			for(int byteNo = 0; byteNo < 6; ++byteNo)
			{
				result[byteNo] = 0;
				for(int bit = 0; bit < 8; ++bit)
					if(slots[byteNo*8+bit] == true)
						result[byteNo] |= 1 << bit;
			}
			return result;
		}
	}
	
	public DaySchedule days[] = new DaySchedule[7];
	
	public WeekSchedule()
	{
		for(int i = 0; i < 7; ++i)
			days[i] = new DaySchedule();
	}
	
	@Override
	public boolean parse(byte[] data)
	{
		super.parse(data);

        // Only the full 42-byte form replaces the days. An empty payload keeps the current
        // schedule and succeeds, and any other length fails.
        if(data.length == 42)
        {
            int offset = 0;
            for(int i = 0; i < 7; ++i)
            {
                days[i] = new DaySchedule(data, offset);
                offset += 6;
            }

            return true;
        }
        else if(data.length == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
	}
	
	@Override
	public byte[] getBytes()
	{
		byte[] result = new byte[7 * 6];

		for(int i = 0; i < 7; ++i)
		{
			// Day i fills bytes 6*i through 6*i+5, so day 2 occupies bytes 12 to 17.
			byte[] dayBytes = days[i].toBytes();
			for(int j = 0; j < dayBytes.length; ++j)
				result[6*i + j] = dayBytes[j];
		}
		
		return result;
	}
}
