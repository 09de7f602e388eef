/*
 * Exchanges a ShortParam request and response at a given kind, sub-kind and address.
 */
package pl.obronor.android.obronor.task;

import pl.obronor.android.obronor.data.ShortParam;

public class ProgramTask extends DeviceTask {
	public ProgramTask(byte kind, byte subKind, byte address) {
		this.kind = kind;
		this.subKind = subKind;
		this.address = address;
		request = new ShortParam();
		response = new ShortParam();
	}

	/**
	 * Narrows each argument to a byte, keeping the low 8 bits: 200 becomes -56.
	 */
	public ProgramTask(int kind, int subKind, int address) {
		this.kind = (byte) kind;
		this.subKind = (byte) subKind;
		this.address = (byte) address;
		request = new ShortParam();
		response = new ShortParam();
	}

	public ShortParam getRequest() {
		return (ShortParam) request;
	}

	public ShortParam getResponse() {
		return (ShortParam) response;
	}

}
