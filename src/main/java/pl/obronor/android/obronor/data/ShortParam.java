/*
 * Holds one signed 16-bit device parameter, decoded little-endian from either an 8-byte
 * value/min/max/default record or a bare 2-byte value, and written back as 2 bytes. toString
 * applies scale for display.
 */
package pl.obronor.android.obronor.data;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import pl.obronor.android.obronor.ui.NumberFormatter;

public class ShortParam extends DeviceData
{
	public short value;
	public short minValue;
	public short maxValue;
	public short defaultValue;
	public double scale;
	
	public boolean outOfRange; // czy poza zakresem
	
	public ShortParam()
	{
		value = 0;
		minValue = 0;
		maxValue = 0;
		defaultValue = 0;
		scale = 1.0;
		
		outOfRange = false;
	}
	
	@Override
	public boolean parse(byte[] data)
	{
		super.parse(data);
		
		// Any length other than 8 or 2 changes nothing, yet parse still reports success.
		if(data.length == 8)
		{
			ByteBuffer bb = ByteBuffer.allocate(8);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(data);
			
			value = bb.getShort(0);
			minValue = bb.getShort(2);
			maxValue = bb.getShort(4);
			defaultValue = bb.getShort(6);
			
			outOfRange = false;
			
			Log.d("obroNorMobile", "Param Short: Value: " + value + ", Min: " + minValue + ", Max: " + maxValue + ", Def: " + defaultValue);
			
			if(value < minValue)
				outOfRange = true;
			if(value > maxValue)
				outOfRange = true;
			
		}
		else if(data.length == 2)
		{
			// The 2-byte form carries only the value, so the limits, the default and outOfRange
			// keep their previous values.
			ByteBuffer bb = ByteBuffer.allocate(2);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(data);
			
			value = bb.getShort(0);
		}

		return true;
	}
	
	@Override
	public byte[] getBytes()
	{
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort(value);
		return bb.array();
	}
	
	@Override
	public String toString()
	{
        // With scale 0.1, a raw value of 215 is passed to formatDecimal as 21.5.
        return scale == 1.0 ? Integer.toString(value) : NumberFormatter.formatDecimal(value * scale);
	}
}
