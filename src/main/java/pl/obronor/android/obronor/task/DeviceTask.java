/*
 * Runs one exchange with the controller and parses the answer into the response object. A
 * ConnectionResult is built from the device name, the request bytes, or kind, sub-kind and
 * address, in that priority, and then executed. connect does this on the caller's thread.
 * startAsync does it on a new thread that calls the listener when done.
 */
package pl.obronor.android.obronor.task;

import pl.obronor.android.obronor.data.DeviceData;
import pl.obronor.android.obronor.device.ConnectionResult;
import pl.obronor.android.obronor.device.DeviceConnectionParam;

public class DeviceTask implements Runnable {
	protected ConnectionResult.Status state =
			ConnectionResult.Status.New;

	protected byte kind = 6;
	protected byte subKind = 0;
	protected byte address = 0;
	protected DeviceData request;
	protected DeviceData response;
	protected String deviceName;
	protected TaskListener listener = null;
	private DeviceConnectionParam connectionParam;

	/**
	 * Pads values below 10 with a leading zero: 7 gives 07, 12 stays 12.
	 */
	protected static String formatTwoDigits(int i) {
		if (i < 10) {
			return "0" + i;
		} else {
			return Integer.toString(i);
		}
	}

	public DeviceTask() {
	}

	public DeviceTask(byte kind, byte subKind, byte address) {
		this.kind = kind;
		this.subKind = subKind;
		this.address = address;
	}

	// Utwórz domyślne zapytanie
	public static DeviceTask createDefault() {
		return new DeviceTask((byte) 5, (byte) 0, (byte) 9);
	}

	public ConnectionResult.Status getState() {
		return state;
	}

	public ConnectionResult.Status connect(DeviceConnectionParam connectionParam) {
		ConnectionResult connection;

		// Wykonaj połączenie
		if (deviceName != null) {
			// A set device name wins even when request bytes exist; a request with no bytes falls
			// through to the plain call.
			connection = new ConnectionResult(deviceName);
		} else if (request != null && request.getBytes().length > 0) {
			connection = new ConnectionResult(kind, subKind, address, request.getBytes());
		} else {
			connection = new ConnectionResult(kind, subKind, address);
		}

		// Połączyłeś się
		if (connection.execute(connectionParam)) {
			// Przetwórz wynik
			if (response != null) {
				// A parse failure replaces the connection status with Error_Parse; with no
				// response object the connection status is kept.
				if (!response.parse(connection.getData()))
					state = ConnectionResult.Status.Error_Parse;
				else
					state = connection.getState();
			} else
				state = connection.getState();
		} else {
			state = connection.getState();
		}

		return state;
	}

	public void setKind(byte kind) {
		this.kind = kind;
	}

	public void setResponse(DeviceData response) {
		this.response = response;
	}

	public void setAddress(byte address) {
		this.address = address;
	}

	/**
	 * The parameter is kept for run, and the listener is then called on the new thread, not the
	 * caller's.
	 */
	public void startAsync(DeviceConnectionParam connectionParam) {
		this.connectionParam = connectionParam;
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		ConnectionResult connection;

		// Wykonaj połączenie, as in connect()
		if (deviceName != null)
			connection = new ConnectionResult(deviceName);
		else if (request != null && request.getBytes().length > 0)
			connection = new ConnectionResult(kind, subKind, address, request.getBytes());
		else
			connection = new ConnectionResult(kind, subKind, address);

		boolean parsed = true;
		// Połączyłeś się
		if (connection.execute(connectionParam)) {
			// Przetwórz wynik
			if (response != null)
				parsed = response.parse(connection.getData());
		}

		// As in connect, a failed execute skips parsing, so parsed stays true and the connection's
		// own status is reported.
		state = parsed ? connection.getState() : ConnectionResult.Status.Error_Parse;

		// Zgłoś zakończenie
		if (listener != null)
			listener.onTaskDone(this);
	}
}
