/*
 * Pairs StringParam request and response objects at a given kind, sub-kind and address; the
 * request is sent only if it has bytes.
 */
package pl.obronor.android.obronor.task;

import pl.obronor.android.obronor.data.StringParam;

public class ScheduleTask extends DeviceTask {
	public ScheduleTask(byte kind, byte subKind, byte address) {
		this.kind = kind;
		this.subKind = subKind;
		this.address = address;
		request = new StringParam();
		response = new StringParam();
	}

	public StringParam getResponse() {
		return (StringParam) response;
	}

}
