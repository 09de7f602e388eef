/*
 * Checks main's tiles and title against the stub's status and the settings that choose the
 * connection. The first test changes the stub's temperature and password, then the stored host and
 * password, and watches the tiles and title follow each change. The second saves a tile's type and
 * source through the long-press dialog and rebuilds main to see them kept. The third sets values
 * through the settings screen and reads them back with DeviceConnectionParam.load.
 */
package pl.obronor.android.obronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pl.obronor.android.obronor.device.DeviceConnectionParam;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends StubTestBase {

	/**
	 * Looks a view up inside the given tile, because every tile uses the same child ids.
	 */
	private static String text(main activity, int tile, int view) {
		return ((TextView) activity.findViewById(tile).findViewById(view)).getText().toString();
	}

	@Test
	public void tilesShowTheControllersStatusAndClearWhenItFails() throws Exception {
		ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
		final main activity = controller.get();

		waitFor(() -> text(activity, R.id.main_tile0, R.id.tile_ParamValue).equals("62.5°"));
		assertEquals("60.0°", text(activity, R.id.main_tile0, R.id.tile_ParamSmallValue));
		assertEquals("48.1°", text(activity, R.id.main_tile1, R.id.tile_ParamValue));
		assertEquals("-3.5°", text(activity, R.id.main_tile2, R.id.tile_ParamValue));
		waitFor(() -> activity.getTitle().toString().endsWith("eCoal.pl 0.3.1.7"));

		// Temperatures come in tenths, so 701 appears as "70.1°".
		stub.temperature[6] = 701;
		waitFor(() -> text(activity, R.id.main_tile0, R.id.tile_ParamValue).equals("70.1°"));

		// Once the stub's password differs, the tile clears to "\n" and the title turns to the
		// wrong-login message.
		stub.password = "inne";
		waitFor(() -> text(activity, R.id.main_tile0, R.id.tile_ParamValue).equals("\n"));
		assertEquals(context.getString(R.string.txt_NiepoprawnyLoginLubHaslo), activity.getTitle().toString());

		// Any other failure has its own title; the right settings bring the values and the title back
		String host = preferences().getString(context.getString(R.string.device_config_ip), null);
		// Port 1 on the local host gives a communication error, which has its own title, different
		// from the login one.
		preferences().edit().putString(context.getString(R.string.device_config_ip), "127.0.0.1:1").commit();
		controller.pause().resume();
		waitFor(() -> context.getString(R.string.txt_BladKomunikacjiSprobojPonownie).equals(activity.getTitle().toString()));
		// The saved host comes back and the password now matches the stub's "inne", so polling
		// recovers both value and title.
		preferences().edit().putString(context.getString(R.string.device_config_ip), host)
				.putString(context.getString(R.string.device_config_pass), "inne").commit();
		controller.pause().resume();
		waitFor(() -> text(activity, R.id.main_tile0, R.id.tile_ParamValue).equals("70.1°")
				&& activity.getTitle().toString().endsWith("eCoal.pl 0.3.1.7"));
		controller.pause();
	}

	@Test
	public void tileTypeAndSourceFromTheLongPressSurviveARestart() throws Exception {
		ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
		View tile = controller.get().findViewById(R.id.main_tile0);
		// A long press opens the tile configuration dialog, which ShadowDialog then returns as the
		// latest dialog.
		assertTrue(tile.performLongClick());

		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.ms_tileconfig_TypKafelka)).setSelection(Tile.TileType.Gauge.ordinal());
		((Spinner) dialog.findViewById(R.id.ms_tileconfig_Zrodlo)).setSelection(Tile.TileSource.Dmuchawa.ordinal());
		dialog.findViewById(R.id.ms_tileconfig_ok).performClick();
		assertFalse(dialog.isShowing());
		// Destroying and rebuilding main proves the chosen type and source were stored, not just
		// held by the old view.
		controller.pause().stop().destroy();

		main restarted = Robolectric.buildActivity(main.class).setup().get();
		View again = restarted.findViewById(R.id.main_tile0);
		assertEquals(View.VISIBLE, again.findViewById(R.id.tile_Gauge).getVisibility());
		// A Gauge tile shows its gauge and hides the text value, and its name comes from
		// KafelekZrodloDanych at the source's ordinal.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.tile_ParamValue).getVisibility());
		assertEquals(context.getResources().getStringArray(R.array.KafelekZrodloDanych)[Tile.TileSource.Dmuchawa.ordinal()],
				text(restarted, R.id.main_tile0, R.id.tile_ParamName));
		restarted.onPause();
	}

	@Test
	public void settingsScreenWritesWhatTheConnectionLoads() {
		settings screen = Robolectric.buildActivity(settings.class).setup().get();
		((EditTextPreference) screen.findPreference(context.getString(R.string.device_config_ip))).setText("10.0.0.5");
		((EditTextPreference) screen.findPreference(context.getString(R.string.CONFIG_OBRONOR_USER))).setText("jan");
		((CheckBoxPreference) screen.findPreference(context.getString(R.string.device_config_ConnectDirectly))).setChecked(false);

		// Setting a preference's text or check state stores it, which load then reads into host,
		// obronorUser and connectDirectly.
		DeviceConnectionParam param = DeviceConnectionParam.load(context);
		assertEquals("10.0.0.5", param.host);
		assertEquals("jan", param.obronorUser);
		assertFalse(param.connectDirectly);
	}
}
