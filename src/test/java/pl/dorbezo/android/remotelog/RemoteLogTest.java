/*
 * Checks that the remote-log service sends stored log entries in batches to a local ControllerStub
 * and deletes only what the server accepted. Each test points RemoteLogConfig.serverUrl at the
 * port the stub reports, fills LogDatabase, and runs the service once per sync() call. For
 * example, 60 entries give 50 lines on the first run and 10 left behind, then 10 more on a second
 * run. A 500 answer leaves the entry in the database with nothing recorded by the stub.
 */
package pl.dorbezo.android.remotelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.obronor.stub.ControllerStub;

@RunWith(RobolectricTestRunner.class)
public class RemoteLogTest {

	private ControllerStub server;

	@Before
	public void startServer() throws Exception {
		server = new ControllerStub();
		server.start(0);
		// The URL uses whatever port the stub reports after start(0), so each test's service talks
		// to that test's stub.
		RemoteLogConfig.serverUrl = "http://127.0.0.1:" + server.getPort() + "/remotelog.php";
	}

	@After
	public void stopServer() {
		// Stopping after each test frees the port, and the next @Before starts a fresh stub.
		server.stop();
	}

	/** Runs the service as the system does for each start. */
	private static void sync() {
		// A fresh service is built each time and onHandleIntent is called directly, so one batch
		// runs on the test thread and has finished before the next assertion.
		RemoteLogSynchronizeIntentService service = Robolectric.buildService(RemoteLogSynchronizeIntentService.class).create().get();
		service.onHandleIntent(new Intent());
	}

	@Test
	public void entriesAreUploadedInBatchesAndRemovedWhenTheServerTakesThem() {
		for (int i = 0; i < 60; i++)
			LogDatabase.addLog(RuntimeEnvironment.getApplication(), 1, "Test", "wpis " + i);
		assertEquals(60, LogDatabase.countLogs(RuntimeEnvironment.getApplication()));

		// The first run takes 50 of the 60 entries (60 - 50 = 10 stay in the database).
		sync();
		assertEquals(50, server.logLines.size());
		assertEquals(10, LogDatabase.countLogs(RuntimeEnvironment.getApplication()));
		// Entries remain, so the service starts itself again
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RemoteLogSynchronizeIntentService.class.getName(), again.getComponent().getClassName());
		// The second run sends the remaining 10, bringing the stub's total to 60 and the database
		// to 0.
		sync();

		assertEquals(60, server.logLines.size());
		assertTrue(server.logLines.get(0).startsWith("1|"));
		// The first line starts with "1|" and the last ends with "wpis 59", so the order of
		// addition holds across both batches.
		assertTrue(server.logLines.get(59).endsWith("|Test|wpis 59"));
		assertEquals(0, LogDatabase.countLogs(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void entriesStayWhenTheServerRefuses() {
		// With the stub answering 500, the entry must survive the run and no line may be recorded.
		server.logAnswer = 500;
		LogDatabase.addLog(RuntimeEnvironment.getApplication(), 2, "Test", "wpis");
		sync();
		assertEquals(1, LogDatabase.countLogs(RuntimeEnvironment.getApplication()));
		assertEquals(0, server.logLines.size());
	}
}
