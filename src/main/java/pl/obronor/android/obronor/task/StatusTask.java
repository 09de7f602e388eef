/*
 * Queries kind 6, sub-kind 0, address 0 with no request body and parses the reply into dataStatus.
 */
package pl.obronor.android.obronor.task;

import pl.obronor.android.obronor.data.dataStatus;

public class StatusTask extends DeviceTask {

	public StatusTask() {
		super();
		this.kind = 6;
		this.subKind = 0;
		this.address = 0;
		request = null;
		response = new dataStatus();
	}

	public dataStatus getStatus() {
		if (response != null)
			return (dataStatus) response;
		else
			return null;

	}

}
