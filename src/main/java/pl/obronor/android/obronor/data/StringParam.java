/*
 * Wraps one text parameter, decoding and encoding it as windows-1250 and falling back to the
 * platform default charset when that charset is unsupported.
 */
package pl.obronor.android.obronor.data;

import java.io.UnsupportedEncodingException;

public class StringParam extends DeviceData
{
	public String text = "";
	
	@Override
	public boolean parse(byte[] data)
	{
		super.parse(data);
		
		// Decodes as windows-1250, the charset getBytes writes.
		try {
			text = new String(data, "windows-1250");
		} catch (UnsupportedEncodingException e) {
			text = new String(data);
		}
		return true;
	}
	
	@Override
	public byte[] getBytes()
	{
		try {
			return text.getBytes("windows-1250");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// fallback
		return text.getBytes();
	}

}
