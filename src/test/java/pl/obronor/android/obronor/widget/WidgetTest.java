/*
 * Drives the widget end to end against the stub: the configure screen picks controller 1001 from
 * the panel list and a blower tile, the repeating alarm starts the service that fills in the
 * values, a tap opens main, a refused login turns the values back to dashes, and deleting the
 * widget removes its alarm and its config.
 */
package pl.obronor.android.obronor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import pl.obronor.android.obronor.R;
import pl.obronor.android.obronor.SelectDevice;
import pl.obronor.android.obronor.StubTestBase;
import pl.obronor.android.obronor.main;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends StubTestBase {

	private ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(context));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	private String value(int widget, int id) {
		return ((TextView) widgets().getViewFor(widget).findViewById(id)).getText().toString();
	}

	/** Configures a new widget as its user does: controller 1001 from the panel's list, four sources. */
	private int configuredWidget() {
		int widget = widgets().createWidget(obroNorWidgetImpl.class, R.layout.widget);
		Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
		ActivityController<obroNorConfigure> controller = Robolectric.buildActivity(obroNorConfigure.class, intent).setup();
		obroNorConfigure configure = controller.get();
		((Spinner) configure.findViewById(R.id.widgetconfig_source3)).setSelection(WidgetConfig.TileSource.Dmuchawa.ordinal());
		// The spinner line above puts the blower in the fourth tile; tapping the device name then
		// asks for the picker, whose result is delivered below.
		configure.findViewById(R.id.widgetconfig_tv_DeviceName).performClick();
		// The activity is paused before the result arrives and resumed after it, the lifecycle
		// around a real activity result.
		controller.pause();
		ShadowActivity shadow = shadowOf(configure);
		ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
		assertEquals(SelectDevice.class.getName(), picker.intent.getComponent().getClassName());
		shadow.receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra("DeviceId", 1001L).putExtra("DeviceName", "Kotłownia"));
		controller.resume();
		configure.findViewById(R.id.widgetconfig_btn_Ok).performClick();
		assertTrue(configure.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		return widget;
	}

	/** The alarm's broadcast starts the service; the service is then run as the system would. */
	private void refresh(int widget) throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// Clearing first makes getNextStartedService return the intent this alarm produced, not an
		// earlier one.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(obroNorService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the service is created here and
		// onStartCommand is called with start id 1.
		Robolectric.buildService(obroNorService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void configuredWidgetShowsTheControllersValuesAndItsTapOpensMain() throws Exception {
		int widget = configuredWidget();
		assertEquals("Kotłownia", value(widget, R.id.widget_tv_DeviceName));
		assertEquals("---", value(widget, R.id.widget_value0));
		assertEquals("Dmuchawa", value(widget, R.id.widget_name3));

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// 600 * 1000 ms: the update repeats every ten minutes.
		assertEquals(600 * 1000L, alarm.interval);
		refresh(widget);
		// 62.5 °C is the stub's input 7, central heating, kept as 625 tenths; 48.1 °C is hot water
		// at 481 tenths, and 40% is the blower power in parameter 8.
		waitFor(() -> value(widget, R.id.widget_value0).equals("62.5 °C"));
		assertEquals("48.1 °C", value(widget, R.id.widget_value2));
		assertEquals("40%", value(widget, R.id.widget_value3));

		widgets().getViewFor(widget).performClick();
		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(main.class.getName(), tap.getComponent().getClassName());
		stub.user = "nie-bezposrednio";	// only the panel's route answers
		ActivityController<main> controller = Robolectric.buildActivity(main.class, tap).setup();
		// With the direct login changed, only a request with the stub's panel login can give the
		// title the name Kotłownia.
		waitFor(() -> controller.get().getTitle().toString().startsWith("Kotłownia"));
		controller.pause();
	}

	@Test
	public void failedStatusShowsDashes() throws Exception {
		int widget = configuredWidget();
		refresh(widget);
		// 145.0 °C is the flue input, 1450 tenths; waiting for it confirms one successful refresh
		// before the failure.
		waitFor(() -> value(widget, R.id.widget_value1).equals("145.0 °C"));
		// The stub now answers the panel login with 401, so the next status read fails.
		stub.panelPassword = "inne";
		refresh(widget);
		waitFor(() -> value(widget, R.id.widget_value1).equals("---"));
		assertEquals("Kotłownia", value(widget, R.id.widget_tv_DeviceName));
	}

	@Test
	public void deletingTheLastWidgetCancelsTheAlarm() {
		int widget = configuredWidget();
		assertTrue(alarms().peekNextScheduledAlarm() != null);
		// Calls the provider's delete hook directly, as the system does when the widget is
		// removed.
		widgets().getAppWidgetProviderFor(widget).onDeleted(context, new int[] { widget });
		// No widget is left, so the update alarm is cancelled.
		assertNull(alarms().peekNextScheduledAlarm());
		assertTrue(!WidgetConfig.hasConfig(context, widget));
	}
}
