package pl.obronor.android.obronor.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.obronor.android.obronor.StubTestBase;
import pl.obronor.android.obronor.task.ScheduleTask;

@RunWith(RobolectricTestRunner.class)
public class ConnectionResultTest extends StubTestBase {

	private ConnectionResult.Status typeRead(DeviceConnectionParam param) {
		return new ScheduleTask((byte) 5, (byte) 0, (byte) 3).connect(param);
	}

	@Test
	public void directAndPanelRoutesReachTheController() {
		DeviceConnectionParam param = DeviceConnectionParam.load(context);
		ScheduleTask direct = new ScheduleTask((byte) 5, (byte) 0, (byte) 3);
		assertEquals(ConnectionResult.Status.Ok, direct.connect(param));
		assertEquals("eCoal.pl", direct.getResponse().text);

		param.connectDirectly = false;
		param.lastId = stub.deviceId;
		assertEquals(ConnectionResult.Status.Ok, typeRead(param));
		assertEquals("Kotłownia", ConnectionResult.readName(param));
	}

	@Test
	public void failuresGiveTheirErrorStates() throws Exception {
		DeviceConnectionParam param = DeviceConnectionParam.load(context);

		ConnectionResult unknown = new ConnectionResult((byte) 9, (byte) 9, (byte) 9);
		assertFalse(unknown.execute(param));
		assertEquals(ConnectionResult.Status.Error_Http, unknown.getState());

		param.password = "inne";
		assertEquals(ConnectionResult.Status.Error_Auth, typeRead(param));

		param.connectDirectly = false;
		param.lastId = stub.deviceId;
		param.obronorPass = "inne";
		assertEquals(null, ConnectionResult.readName(param));

		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		param = DeviceConnectionParam.load(context);
		param.host = "127.0.0.1:" + closed.getLocalPort();
		assertEquals(ConnectionResult.Status.Error_Connection, typeRead(param));
	}
}
