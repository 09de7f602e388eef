/*
 * Checks the device picker against the stub's panel. The picker's expandable list has four groups,
 * and a search narrows each of them. A wrong panel password gives the login toast. A picked device
 * is returned to main through an activity result, after which main polls the controller over the
 * panel. names joins a group's device names with ";" so a whole group can be compared as one
 * string.
 */
package pl.obronor.android.obronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import pl.obronor.android.obronor.device.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class SelectDeviceTest extends StubTestBase {

	private static ExpandableListAdapter list(SelectDevice activity) {
		return ((ExpandableListView) activity.findViewById(R.id.select_device_list)).getExpandableListAdapter();
	}

	private static String names(ExpandableListAdapter adapter, int group) {
		StringBuilder s = new StringBuilder();
		// For example, group 0 gives "Kotłownia;Dom letni;".
		for (int i = 0; i < adapter.getChildrenCount(group); i++)
			s.append(((DeviceInfo) adapter.getChild(group, i)).name).append(";");
		return s.toString();
	}

	@Test
	public void panelListLandsInTheFourGroupsAndASearchNarrowsIt() throws Exception {
		final SelectDevice activity = Robolectric.buildActivity(SelectDevice.class).setup().get();
		final ExpandableListAdapter adapter = list(activity);
		// The wait ends once group 0 holds its two devices, as the four groups are then asserted
		// one by one.
		waitFor(() -> adapter.getChildrenCount(0) == 2);
		assertEquals("Kotłownia;Dom letni;", names(adapter, 0));
		assertEquals("Sąsiad zapis;", names(adapter, 1));
		assertEquals("Sąsiad odczyt;", names(adapter, 2));
		assertEquals("Szkoła publiczna;", names(adapter, 3));

		((EditText) activity.findViewById(R.id.select_device_txt_Search)).setText("sąsiad");
		activity.findViewById(R.id.select_device_btn_Search).performClick();
		waitFor(() -> adapter.getChildrenCount(0) == 0);
		assertEquals("Sąsiad zapis;", names(adapter, 1));
		assertEquals("Sąsiad odczyt;", names(adapter, 2));
		assertEquals(0, adapter.getChildrenCount(3));
	}

	@Test
	public void wrongPanelPasswordShowsTheLoginMessage() throws Exception {
		stub.panelPassword = "inne";
		Robolectric.buildActivity(SelectDevice.class).setup();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(context.getString(R.string.txt_NiepoprawnyLoginLubHaslo), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedControllerIsPolledThroughThePanel() throws Exception {
		ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
		final main screen = controller.get();
		ShadowActivity shadow = shadowOf(screen);
		assertTrue(shadow.clickMenuItem(R.id.main_menu_devices));
		// Main starts the picker for a result, and that request is used both to build the picker
		// and to deliver its answer.
		Intent request = shadow.getNextStartedActivityForResult().intent;

		final SelectDevice picker = Robolectric.buildActivity(SelectDevice.class, request).setup().get();
		waitFor(() -> list(picker).getChildrenCount(0) == 2);
		ExpandableListView view = (ExpandableListView) picker.findViewById(R.id.select_device_list);
		// Child 0 of group 0 is "Kotłownia"; picking it finishes the picker with RESULT_OK.
		picker.onChildClick(view, null, 0, 0, 0);
		assertTrue(picker.isFinishing());
		ShadowActivity pickerShadow = shadowOf(picker);
		assertEquals(Activity.RESULT_OK, pickerShadow.getResultCode());

		stub.user = "nie-bezposrednio";	// only the panel's route still answers
		// Main gets the picker's result Intent, and the resume that follows makes it poll the
		// chosen device.
		shadow.receiveResult(request, Activity.RESULT_OK, pickerShadow.getResultIntent());
		controller.pause().resume();
		// The title now starts with the picked device's name, ahead of the version the stub
		// reports.
		waitFor(() -> screen.getTitle().toString().equals("Kotłownia eCoal.pl 0.3.1.7"));
		waitFor(() -> ((android.widget.TextView) screen.findViewById(R.id.main_tile0).findViewById(R.id.tile_ParamValue)).getText().toString().equals("62.5°"));
		controller.pause();
	}
}
