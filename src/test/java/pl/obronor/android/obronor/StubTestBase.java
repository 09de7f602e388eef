/*
 * Each test gets a fresh ControllerStub on a loopback port and app settings that point at it with
 * the stub's default logins, and the stub is stopped afterwards; subclasses call waitFor to let
 * background work and main-thread callbacks finish before they assert.
 */
package pl.obronor.android.obronor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import pl.obronor.stub.ControllerStub;

/**
 * Starts the stand-in on a free port and points the app's settings at it.
 */
public abstract class StubTestBase {

	protected ControllerStub stub;
	protected Context context;

	@Before
	public void startStub() throws Exception {
		stub = new ControllerStub();
		// Port 0 lets the system pick a free port; getPort then reads the one actually bound.
		stub.start(0);
		context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the settings are in place before the test body runs; the
		// no-SSL flag is set because the stub serves plain HTTP only.
		preferences().edit()
				.putString(context.getString(R.string.device_config_ip), "127.0.0.1:" + stub.getPort())
				.putString(context.getString(R.string.device_config_user), "admin")
				.putString(context.getString(R.string.device_config_pass), "admin")
				.putBoolean(context.getString(R.string.device_config_ConnectDirectly), true)
				.putString(context.getString(R.string.CONFIG_OBRONOR_USER), "panel")
				.putString(context.getString(R.string.CONFIG_OBRONOR_PASS), "panel")
				.putBoolean(context.getString(R.string.CONFIG_OBRONOR_DONTUSESSL), true)
				.commit();
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	protected SharedPreferences preferences() {
		return context.getSharedPreferences("obroNorMobile", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling runs callbacks that worker threads posted to the main looper, which the
			// condition may depend on.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		fail("condition not met in time");
	}
}
