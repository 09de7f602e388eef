/*
 * Runs requests against the stub both directly and through its panel path and checks which status
 * each outcome maps to: a good answer, an unknown command, a wrong login on either path, and a
 * port with no listener. Async tasks go through startAsync and are polled until their state leaves
 * New.
 */
package pl.obronor.android.obronor.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.obronor.android.obronor.StubTestBase;
import pl.obronor.android.obronor.data.dataStatus;
import pl.obronor.android.obronor.task.AlarmTask;
import pl.obronor.android.obronor.task.DeviceTask;
import pl.obronor.android.obronor.task.ScheduleTask;

@RunWith(RobolectricTestRunner.class)
public class ConnectionResultTest extends StubTestBase {

	private ConnectionResult.Status typeRead(DeviceConnectionParam param) {
		// Command 5/0/3 is the one the stub answers with its type text.
		return new ScheduleTask((byte) 5, (byte) 0, (byte) 3).connect(param);
	}

	@Test
	public void directAndPanelRoutesReachTheController() {
		DeviceConnectionParam param = DeviceConnectionParam.load(context);
		ScheduleTask direct = new ScheduleTask((byte) 5, (byte) 0, (byte) 3);
		assertEquals(ConnectionResult.Status.Ok, direct.connect(param));
		assertEquals("eCoal.pl", direct.getResponse().text);

		// The stub answers commands under its panel path only for its own deviceId and only with
		// the panel login, so lastId is set to that id.
		param.connectDirectly = false;
		param.lastId = stub.deviceId;
		assertEquals(ConnectionResult.Status.Ok, typeRead(param));
		assertEquals("Kotłownia", ConnectionResult.readName(param));
	}

	/** Runs the task on its own thread, as startAsync does, until it has a state. */
	private void async(final DeviceTask task) throws Exception {
		task.startAsync(DeviceConnectionParam.load(context));
		waitFor(() -> task.getState() != ConnectionResult.Status.New);
	}

	@Test
	public void asyncTasksAskByNameAndReportAFailedParse() throws Exception {
		AlarmTask alarms = new AlarmTask(AlarmTask.alarmsPath(new Date()));
		async(alarms);
		assertEquals(ConnectionResult.Status.Ok, alarms.getState());
		assertEquals(stub.alarmLog.size(), alarms.getAlarms().getEntries().size());

		// The controller's type is no status packet
		DeviceTask typeAsStatus = new DeviceTask((byte) 5, (byte) 0, (byte) 3);
		// The type text does not parse as a status packet, so the state reports a parse failure
		// although the request itself succeeded.
		typeAsStatus.setResponse(new dataStatus());
		async(typeAsStatus);
		assertEquals(ConnectionResult.Status.Error_Parse, typeAsStatus.getState());
	}

	@Test
	public void failuresGiveTheirErrorStates() throws Exception {
		DeviceConnectionParam param = DeviceConnectionParam.load(context);

		ConnectionResult unknown = new ConnectionResult((byte) 9, (byte) 9, (byte) 9);
		assertFalse(unknown.execute(param));
		// The stub has no command 9/9/9 and answers 404, which is reported as an HTTP error rather
		// than an auth or parse one.
		assertEquals(ConnectionResult.Status.Error_Http, unknown.getState());

		param.password = "inne";
		assertEquals(ConnectionResult.Status.Error_Auth, typeRead(param));

		param.connectDirectly = false;
		param.lastId = stub.deviceId;
		param.obronorPass = "inne";
		assertEquals(null, ConnectionResult.readName(param));

		// Binding and then closing a socket yields a port with no listener, so the connection
		// attempt is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		param = DeviceConnectionParam.load(context);
		param.host = "127.0.0.1:" + closed.getLocalPort();
		assertEquals(ConnectionResult.Status.Error_Connection, typeRead(param));
	}
}
