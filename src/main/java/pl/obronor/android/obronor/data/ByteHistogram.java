/*
 * Counts how often each unsigned byte value occurs in a device payload. The first half of the
 * bytes is tallied into minCounts and the second half into maxCounts. parse clears both arrays
 * before it fills them.
 */
package pl.obronor.android.obronor.data;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteHistogram extends DeviceData
{
	public int		minCounts[] = new int[256];
	public int		maxCounts[] = new int[256];
	public int		minLimit = 0;
	public int		maxLimit = 0;

    public ByteHistogram(int minLimit, int maxLimit)
    {
        this.minLimit = minLimit;
        this.maxLimit = maxLimit;
    }

	@Override
	public boolean parse(byte[] data)
	{
		super.parse(data);
		
		// Inicjalizacja histogramów
		for(int i = 0; i < minCounts.length; ++i)
			minCounts[i] = 0;
		for(int i = 0; i < maxCounts.length; ++i)
			maxCounts[i] = 0;
		
		ByteBuffer bb = ByteBuffer.wrap(data);
		bb.order(ByteOrder.LITTLE_ENDIAN);

		// Each half is data.length/2 bytes read in order from one buffer, so with an odd length
		// the trailing byte is never counted.
		for(int i = 0; i < data.length/2; ++i)
		{
			int code = bb.get() & 0x000000FF;
			Log.d("obroNorMobile", "Histogram min: " + code);
			minCounts[code]++;
		}
		
		for(int i = 0; i < data.length/2; ++i)
		{
			int code = bb.get() & 0x000000FF;
			Log.d("obroNorMobile", "Histogram max: " + code);
			maxCounts[code]++;
		}

		return true;
	}
}
