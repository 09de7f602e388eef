/*
 * Drives each controller screen opened from main's menu against the stub that StubTestBase
 * provides. fromMainMenu starts main, waits until it knows the controller, clicks a menu item and
 * hands back the Intent main started. Each test then builds the target Activity from that Intent,
 * so extras such as Admin, ProgramatorType and DeviceConnectionParam come from main itself. Tests
 * change the stub's fields before or during a screen's life, then check both the views and the
 * values the stub ends up holding. raise and latestAlert act on the latest dialog Robolectric
 * recorded, so they must follow the click that opens it.
 */
package pl.obronor.android.obronor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import pl.dorbezo.android.chart.VenChart;
import pl.dorbezo.android.chart.VenChartTest;
import pl.obronor.android.obronor.device.DeviceConnectionParam;
import pl.obronor.android.obronor.parameters.Parameter;
import pl.obronor.android.obronor.parameters.ParametersActivity;
import pl.obronor.android.obronor.ui.MessageItem;
import pl.obronor.android.obronor.views.RegulatorView;

@RunWith(RobolectricTestRunner.class)
public class ControllerScreensTest extends StubTestBase {

	/** The Intent that the main screen's menu item starts, once the controller is known. */
	private Intent fromMainMenu(int item) throws Exception {
		ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
		final main screen = controller.get();
		// The menu item is clicked only once the title ends with the stub's version and a status
		// exists, i.e. after main has read the controller.
		waitFor(() -> screen.getTitle().toString().endsWith(stub.version) && screen.deviceConnection.getStatus() != null);
		assertTrue(shadowOf(screen).clickMenuItem(item));
		// Main is paused before the next screen is built, as the system does when another Activity
		// covers it.
		controller.pause();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the TemperatureDialog's plus button so many times, then OK. */
	private static void raise(int times) {
		// Works on the latest dialog, so it must come straight after the click that opens it; for
		// example, raise(3) on a 70°C set point writes 73.
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < times; i++)
			dialog.findViewById(R.id.dialogtemp_btn_plus).performClick();
		dialog.findViewById(R.id.dialogtemp_btn_ok).performClick();
	}

	@Test
	public void manualControlTogglesAnOutputAndTheNextStatusShowsIt() throws Exception {
		// Parameter 51 starts at 0 so the output buttons are enabled; the mode button later turns
		// it to 1.
		stub.parameters.get(51)[0] = 0; // manual mode
		Intent intent = fromMainMenu(R.id.main_menu_manual);
		// Only create() runs here; the rest of the lifecycle is started at 250, once the first
		// status is on screen.
		ActivityController<ManualControl> controller = Robolectric.buildActivity(ManualControl.class, intent).create();
		final ManualControl screen = controller.get();
		// The first read comes from onCreate alone, before polling starts in onResume
		waitFor(() -> text(screen, R.id.manual_control_tv_Status).startsWith("CO: 62.5 °C"));
		controller.start().postCreate(null).resume().visible();
		final Button feeder = (Button) screen.findViewById(R.id.manual_control_btn_Podajnik);
		assertTrue(feeder.isEnabled());
		// The feeder output starts red, and after one click the stub's outputs read 0b111 and the
		// icon turns green.
		assertEquals(R.drawable.circle_red, shadowOf(feeder.getCompoundDrawables()[0]).getCreatedFromResId());

		feeder.performClick();
		waitFor(() -> shadowOf(feeder.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.circle_green);
		assertEquals(0b111, stub.outputs);

		// Switching the mode writes 1 to parameter 51 and disables the feeder button.
		screen.findViewById(R.id.manual_control_btn_AutoManualMode).performClick();
		waitFor(() -> !feeder.isEnabled());
		assertEquals(1, stub.parameters.get(51)[0]);
		controller.pause();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void heatingCurveDrawsBothSetPointsAndAnAdminsEditIsSaved() throws Exception {
		Intent intent = fromMainMenu(R.id.main_menu_curve);
		// The curve screen must get Admin true here, or the set-point edit below would not be
		// allowed.
		assertTrue(intent.getBooleanExtra("Admin", false));
		ActivityController<KrzywaGrzania> controller = Robolectric.buildActivity(KrzywaGrzania.class, intent).setup();
		final KrzywaGrzania screen = controller.get();
		waitFor(() -> text(screen, R.id.krzywagrzania_btn_Minus10).equals("70°C"));
		assertEquals("40°C", text(screen, R.id.krzywagrzania_btn_Plus10));

		// The normal curve from -25 to 10 degrees passes through both set points
		VenChart chart = (VenChart) screen.findViewById(R.id.krzywagrzania_chart);
		// Series 2 is the normal curve: 71 points from -25 to 10 are 0.5 degrees apart, so point
		// 30 is -25 + 15 = -10 (70°C) and point 70 is 10 (40°C).
		assertEquals(71, chart.series.get(2).getPointCount());
		assertEquals(-10, chart.series.get(2).getPoint(30).xValue, 1e-9);
		assertEquals(70, chart.series.get(2).getPoint(30).yValue, 0.01);
		assertEquals(40, chart.series.get(2).getPoint(70).yValue, 0.01);
		// and the reduced one lies the reduction (5) below it
		assertEquals(65, chart.series.get(3).getPoint(30).yValue, 0.01);

		// The picture taken before the edit is compared with one taken after, to prove the chart
		// redrew.
		Bitmap before = VenChartTest.picture(chart);
		screen.findViewById(R.id.krzywagrzania_btn_Minus10).performClick();
		raise(3);
		// Plus pressed three times moves the -10 set point from 70 to 73 in parameter 30, while
		// parameter 31 keeps 40.
		waitFor(() -> stub.parameters.get(30)[0] == 73);
		assertEquals(40, stub.parameters.get(31)[0]);
		waitFor(() -> text(screen, R.id.krzywagrzania_btn_Minus10).equals("73°C"));
		assertFalse(before.sameAs(VenChartTest.picture(chart)));

		// Pausing and resuming reads the controller again, so 73 shows because the stub holds it,
		// not only the screen.
		controller.pause().resume();
		waitFor(() -> text(screen, R.id.krzywagrzania_btn_Minus10).equals("73°C"));
		controller.pause();
	}

	@Test
	public void programmerReadsAndSavesItsScheduleAndValues() throws Exception {
		Intent intent = fromMainMenu(R.id.main_menu_prog_cwu);
		// The CWU menu item passes the CWU ordinal as ProgramatorType, which picks parameter 17
		// and schedule 25 below.
		assertEquals(ProgramatorActivity.ProgramatorType.CWU.ordinal(), intent.getIntExtra("ProgramatorType", -1));
		ActivityController<ProgramatorActivity> controller = Robolectric.buildActivity(ProgramatorActivity.class, intent).setup();
		final ProgramatorActivity screen = controller.get();
		waitFor(() -> text(screen, R.id.programator_btn_value0).equals("50 °C"));
		assertEquals("5 °C", text(screen, R.id.programator_btn_value1));

		// A selection over the whole grid, filled
		RegulatorView grid = (RegulatorView) screen.findViewById(R.id.Programator);
		// Dragging from (0,0) to the grid's far corner selects every slot, and that is what
		// enables the first text button.
		long t = SystemClock.uptimeMillis();
		grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		grid.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, grid.getWidth(), grid.getHeight(), 0));
		grid.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, grid.getWidth(), grid.getHeight(), 0));
		assertTrue(screen.findViewById(R.id.programator_btn_text0).isEnabled());
		screen.findViewById(R.id.programator_btn_text0).performClick();

		screen.findViewById(R.id.programator_btn_value0).performClick();
		// Two presses take 50 °C to 52 °C on screen at once, but the stub's parameter 17 changes
		// only after Save.
		raise(2);
		assertEquals("52 °C", text(screen, R.id.programator_btn_value0));
		screen.findViewById(R.id.programator_btn_Save).performClick();
		waitFor(() -> stub.parameters.get(17)[0] == 52);
		byte[] full = new byte[42];
		Arrays.fill(full, (byte) 0xFF);
		// A filled grid must reach the stub as 42 bytes that are all 0xFF.
		waitFor(() -> Arrays.equals(full, stub.schedules.get(25)));

		controller.pause().resume();
		waitFor(() -> text(screen, R.id.programator_btn_value0).equals("52 °C"));
		// After the resume, the last slot, days[6].slots[47], still reads set, so the whole
		// schedule came back from the stub.
		assertTrue(grid.getData().days[6].slots[47]);
		controller.pause();
	}

	/** The latest alert that is not a progress dialog. */
	private static AlertDialog latestAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so without this check a loading dialog would count
		// as an error alert.
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	@Test
	public void aSaveAfterAFailedReadWritesNothing() throws Exception {
		// Without parameter 29 the screen's read fails; the array is kept so it can be put back
		// afterwards.
		short[] hysteresis = stub.parameters.remove(29);
		Intent intent = fromMainMenu(R.id.main_menu_prog_cwu);
		final ProgramatorActivity screen = Robolectric.buildActivity(ProgramatorActivity.class, intent).setup().get();
		waitFor(() -> latestAlert() != null);
		final AlertDialog readError = latestAlert();
		// The controller answers again, but the screen holds no value of its own for 29
		stub.parameters.put(29, hysteresis);
		hysteresis[1] = 0;
		screen.findViewById(R.id.programator_btn_Save).performClick();
		// The wait ends on a new alert or on a write that changes hysteresis[0]; the check that
		// follows demands it still be 5.
		waitFor(() -> (latestAlert() != null && latestAlert() != readError) || hysteresis[0] != 5);
		assertEquals(5, hysteresis[0]);
	}

	private static List<String> titles(ParametersActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.parameters_list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Parameter p = (Parameter) list.getAdapter().getItem(i);
			// Header rows contribute their text and value rows their title, so rows can be found
			// by their visible string.
			titles.add(p.hasText() ? p.getText() : p.title);
		}
		return titles;
	}

	private static boolean allRead(ParametersActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.parameters_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Parameter p = (Parameter) list.getAdapter().getItem(i);
			// Header rows are skipped, and any value row not yet applied means reading goes on.
			if (!p.hasText() && !p.applied)
				return false;
		}
		// An empty list counts as not read, so a wait does not end before the rows arrive.
		return list.getAdapter().getCount() > 0;
	}

	@Test
	public void parametersAreListedReadAndAnAdminsEditIsWritten() throws Exception {
		Intent intent = fromMainMenu(R.id.main_menu_params_user);
		ActivityController<ParametersActivity> controller = Robolectric.buildActivity(ParametersActivity.class, intent).setup();
		final ParametersActivity screen = controller.get();
		waitFor(() -> allRead(screen));
		assertEquals(context.getString(R.string.param_title_ParametryKotla), titles(screen).get(0));
		assertTrue(titles(screen).contains(context.getString(R.string.ecoal_param_112)));

		ListView list = (ListView) screen.findViewById(R.id.parameters_list);
		// The row index found in the admin's list is used again for the user's list at 394, so
		// both must list rows in the same order.
		int row = titles(screen).indexOf(context.getString(R.string.ecoal_param_040));
		final Parameter setPoint = (Parameter) list.getAdapter().getItem(row);
		assertEquals(60, setPoint.value);
		shadowOf(list).performItemClick(row);
		raise(1);
		// One plus press writes 61 to parameter 40, and the row is marked applied with that value.
		waitFor(() -> setPoint.applied && stub.parameters.get(40)[0] == 61);
		assertEquals(61, setPoint.value);
		controller.pause();

		// At user level 1 the same click gives the no-permission toast instead of an edit.
		stub.userLevel = 1;
		intent = fromMainMenu(R.id.main_menu_params_user);
		final ParametersActivity user = Robolectric.buildActivity(ParametersActivity.class, intent).setup().get();
		waitFor(() -> allRead(user));
		shadowOf((ListView) user.findViewById(R.id.parameters_list)).performItemClick(row);
		assertEquals(context.getString(R.string.txt_BrakUprawnien), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resumingAgainWhileReadingListsAndReadsEachParameterOnce() throws Exception {
		Intent intent = fromMainMenu(R.id.main_menu_params_user);
		// A slow controller, which answers once the screen is up: the screen resumes again amid the reads
		stub.answerDelay = 100;
		ActivityController<ParametersActivity> controller;
		// Setup runs while the test holds the stub's monitor.
		synchronized (stub) {
			controller = Robolectric.buildActivity(ParametersActivity.class, intent).setup();
		}
		final ParametersActivity screen = controller.get();
		final ListView list = (ListView) screen.findViewById(R.id.parameters_list);
		// The pause and resume come once row 1 is read but others may still be pending; the set
		// check at 413 then finds any title listed twice.
		waitFor(() -> list.getAdapter().getCount() > 1 && ((Parameter) list.getAdapter().getItem(1)).applied);
		controller.pause().resume();
		waitFor(() -> allRead(screen));
		List<String> titles = titles(screen);
		assertEquals(new HashSet<>(titles).size(), titles.size());
	}

	@Test
	public void combustionListCarriesTheFeederHistogram() throws Exception {
		Intent intent = fromMainMenu(R.id.main_menu_params_spalanie);
		final ParametersActivity screen = Robolectric.buildActivity(ParametersActivity.class, intent).setup().get();
		waitFor(() -> allRead(screen));
		ListView list = (ListView) screen.findViewById(R.id.parameters_list);
		Parameter histogram = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Parameter) list.getAdapter().getItem(i)).isChart)
				histogram = (Parameter) list.getAdapter().getItem(i);
		// These bucket counts are what the stub's data must give in the histogram's min and max
		// arrays.
		assertEquals(2, histogram.chartData.minCounts[15]);
		assertEquals(2, histogram.chartData.maxCounts[30]);
		assertEquals(1, histogram.chartData.maxCounts[36]);
	}

	@Test
	public void firmwareVersionGatesTheParameterList() throws Exception {
		stub.version = "0.2.9.9";
		Intent intent = fromMainMenu(R.id.main_menu_params_user);
		final ParametersActivity screen = Robolectric.buildActivity(ParametersActivity.class, intent).setup().get();
		waitFor(() -> allRead(screen));
		assertFalse(titles(screen).contains(context.getString(R.string.ecoal_param_112)));
		ListView list = (ListView) screen.findViewById(R.id.parameters_list);
		Parameter mode = (Parameter) list.getAdapter().getItem(titles(screen).indexOf(context.getString(R.string.ecoal_param_016)));
		assertEquals(R.array.ecoal_param_016_values_0_3_0_0, mode.arrayResId);

		// The last version of the three-item list holds param 16 once
		stub.version = "0.3.0.0";
		intent = fromMainMenu(R.id.main_menu_params_user);
		final ParametersActivity last = Robolectric.buildActivity(ParametersActivity.class, intent).setup().get();
		waitFor(() -> allRead(last));
		assertEquals(1, Collections.frequency(titles(last), context.getString(R.string.ecoal_param_016)));

		// Below the lowest version the list refuses to load, and Error0001's toast names 0.0.2.4.
		stub.version = "0.0.2.3";
		intent = fromMainMenu(R.id.main_menu_params_user);
		Robolectric.buildActivity(ParametersActivity.class, intent).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(String.format(context.getString(R.string.Error0001), "0.0.2.4"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alarmsListTheMonthsChangesAndStepBetweenMonths() throws Exception {
		// Two snapshots are logged, first with alarm bit 2 and a new charge, then with no alarm
		// and manual mode. Together they give four rows: alarm 2 raised, alarm 2 cleared, manual
		// mode and new charge.
		stub.alarmMask = 1 << 2;
		stub.newCharge = true;
		stub.logAlarms();
		stub.alarmMask = 0;
		stub.newCharge = false;
		stub.parameters.get(51)[0] = 0;
		stub.logAlarms();

		Intent intent = fromMainMenu(R.id.main_menu_alarms);
		ActivityController<alarmsList> controller = Robolectric.buildActivity(alarmsList.class, intent).setup();
		final alarmsList screen = controller.get();
		final ListView list = (ListView) screen.findViewById(R.id.alarms_list_lv_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// Index 2 of the Alarms array names the alarm on bit 2.
		String co = context.getResources().getStringArray(R.array.Alarms)[2];
		String[] expected = { String.format(context.getString(R.string.txt_AlarmWystapienie), co),
				String.format(context.getString(R.string.txt_AlarmUstapienie), co),
				context.getString(R.string.State_ModeManual), context.getString(R.string.State_NewCharge) };
		String[] rows = new String[4];
		for (int i = 0; i < 4; i++)
			rows[i] = ((MessageItem) list.getAdapter().getItem(i)).html.toString();
		assertArrayEquals(expected, rows);
		// The title holds the month shown, so stepping back and then forward must restore it.
		String month = screen.getTitle().toString();

		shadowOf(screen).clickMenuItem(R.id.chart_menu_prevmonth);
		// The previous month has no entries, which shows as the "no data" toast.
		waitFor(() -> context.getString(R.string.txt_BrakDanych).equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(screen).clickMenuItem(R.id.chart_menu_nextmonth);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals(month, screen.getTitle().toString());
		controller.pause();
	}

	@Test
	public void alarmsClosedWhileLoadingTakeTheirDialogAlong() throws Exception {
		Intent intent = fromMainMenu(R.id.main_menu_alarms);
		// A controller that takes the connection and does not answer yet
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			DeviceConnectionParam param = intent.getParcelableExtra("DeviceConnectionParam");
			param.host = "127.0.0.1:" + silent.getLocalPort();
			// The edited connection parameters are put back into the Intent before the Activity is
			// built from it.
			intent.putExtra("DeviceConnectionParam", param);
			ActivityController<alarmsList> controller = Robolectric.buildActivity(alarmsList.class, intent).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			// Destroying the screen while loading must dismiss its dialog; try-with-resources
			// closes the silent socket afterwards.
			controller.pause().stop().destroy();
			assertFalse(loading.isShowing());
		}
	}
}
