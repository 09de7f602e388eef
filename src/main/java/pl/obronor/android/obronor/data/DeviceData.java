/*
 * Base for payloads: parse reports failure and getBytes is empty unless overridden.
 */
package pl.obronor.android.obronor.data;

public abstract class DeviceData {
	public boolean parse(byte[] raw) {
		return false;
	}

	public byte[] getBytes() {
		return new byte[0];
	}
}
