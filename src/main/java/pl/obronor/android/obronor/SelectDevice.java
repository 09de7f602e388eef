/*
 * Shows the devices fetched from a server in an expandable list and returns the one tapped to the
 * calling activity. Every load goes through loadDevices: at start, from the show-all menu item,
 * from the search button and from the keyboard's search action. loadDevices opens a blocking
 * progress dialog and starts a DeviceLoader thread. The loader fetches and parses the list off the
 * UI thread. Back on the UI thread it either hands the list to the adapter or shows an error
 * toast, and in both cases it closes the dialog.
 */
package pl.obronor.android.obronor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;

import pl.obronor.android.obronor.device.ConnectionResult;
import pl.obronor.android.obronor.device.DeviceConnectionParam;
import pl.obronor.android.obronor.device.DeviceInfo;
import pl.obronor.android.obronor.device.DeviceList;

/**
 * WyswietlListeSterownikow
 * *  parsuje co i wyswietla
 *
 * Zwraca na rodzica ID wybranego sterownika.
 */

public class SelectDevice extends Activity
implements ExpandableListView.OnChildClickListener {

	//---------------------------------------------------------------
	// K L A S Y

	/**
	 * Download device list
	 * and refresh the list view
	 *
	 */
	private class DeviceLoader implements Runnable {
		private SelectDevice activity;
		/**
		 * The dialog belongs to this load, so each run dismisses the dialog it was started with,
		 * even after loadDevices has made another.
		 */
		private ProgressDialog dialog;
		private String query;

		public DeviceLoader(SelectDevice activity, ProgressDialog dialog, String query) {
			this.activity = activity;
			this.dialog = dialog;
			this.query = query;
		}

		public void run() {
			try {
				// Runs on the worker thread, so fetching and parsing never block the UI.
				DeviceConnectionParam connectionParam = DeviceConnectionParam.load(SelectDevice.this);
				String result = ConnectionResult.fetchDeviceList(connectionParam, query);
				// The response string is turned back into UTF-8 bytes because DeviceList.parse
				// reads a stream.
				final DeviceList list = DeviceList.parse(new ByteArrayInputStream(result.getBytes("UTF-8")));

				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Replaces the adapter's list on the UI thread, where the list view reads
						// it, and notifies at once.
						adapter.devices = list;
						adapter.notifyDataSetChanged();
						
						// Collapsing and then expanding all four groups makes each one open with
						// its new contents; indices 0 to 3 match the adapter's four titles.
						deviceListView.collapseGroup(0);
						deviceListView.collapseGroup(1);
						deviceListView.collapseGroup(2);
						deviceListView.collapseGroup(3);

						deviceListView.expandGroup(0);
						deviceListView.expandGroup(1);
						deviceListView.expandGroup(2);
						deviceListView.expandGroup(3);
						
						dialog.dismiss();
					}
				});
			} catch (Exception e) {
				// Any failure ends here, whether in loading the parameters, fetching or parsing,
				// and the list keeps its previous contents.
				Log.e("obroNorMobile", e.toString());
				e.printStackTrace();
				// Switches back to the UI thread because the dialog and the toast are UI objects.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// dismisses
						dialog.dismiss();
						//----------
						Toast.makeText(
								activity,
								R.string.txt_NiepoprawnyLoginLubHaslo,
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	//---------------------------------------------------------------
	// Z M I E N N E   P R I V A T E

	private ProgressDialog progressDialog;
	private ExpandableListView deviceListView;
	private DeviceListAdapter adapter;
	private DeviceList devices;

	//---------------------------------------------------------------
	// M E T O D Y   P R I V A T E

	private void loadDevices(String query) {
		// Each call makes a new dialog; the field keeps only the latest one, so that onPause can
		// dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.txt_ProszeCzekac);
		progressDialog.setMessage(getString(R.string.txt_PobieranieListySterownikow));
		// Neither back nor an outside touch closes it, so it closes only when the loader finishes
		// or the activity pauses.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// One plain thread per load; if loads overlap, each posts its own result and the last one
		// to finish decides what is shown.
		new Thread(new DeviceLoader(this, progressDialog, query)).start();
	}

	//---------------------------------------------------------------
	// M E T O D Y   P U B L I C

	/**
	 * Tworzy menu z opcjami wyszukiwania i pokazania wszystkich sterownikow
	 * @param menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.device_menu, menu);

		// Returning true lets the menu be shown.
		return true;
	}

	//-----------------------------

	/**
	 * obsluguje klikniecia w MENU
	 * @param item - pozycja MENU
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.device_menu_showall:
        	// Show all hides the search panel and reloads with an empty query.
        	LinearLayout ll = (LinearLayout) findViewById(R.id.search_device_SearchPanel);
        	ll.setVisibility(LinearLayout.GONE);

			loadDevices("");
			return true;
		// Search only prepares the panel: it clears the previous query, shows the panel and
		// focuses the box; nothing loads until the button or the keyboard action fires.
		case R.id.device_menu_search:
        	((EditText)findViewById(R.id.select_device_txt_Search)).setText("");
        		        		        	
        	//----------- Nakladka
        	ll = (LinearLayout) findViewById(R.id.search_device_SearchPanel);
        	ll.setVisibility(LinearLayout.VISIBLE);
        	// focus searchbox
	    	((EditText)findViewById(R.id.select_device_txt_Search)).requestFocus();
	    	//--------------
	    	return true;
		}
		// Any other item gets the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts with an empty list so the adapter has something to show before the first load
		// finishes.
		devices = new DeviceList();
		adapter = new DeviceListAdapter(this, devices);

		//------------
		setContentView(R.layout.select_device);
		setTitle(R.string.txt_ListaSterownikow);
		//------------
		deviceListView = (ExpandableListView)findViewById(R.id.select_device_list);
		deviceListView.setAdapter(adapter);
		// The built-in group indicator is removed because getGroupView draws its own chevron.
		deviceListView.setGroupIndicator(null);
		deviceListView.setOnChildClickListener(this);

		// The full list is requested as soon as the screen is created.
		loadDevices("");
		
    	((Button)findViewById(R.id.select_device_btn_Search)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	try {
	    	    	// The empty catch swallows failures while hiding the keyboard, such as
	    	    	// getCurrentFocus returning null, so the search still runs.
	    	    	InputMethodManager imm = (InputMethodManager)getSystemService(
	    	    		    	Context.INPUT_METHOD_SERVICE);
	    	    		    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
	    	    		    	InputMethodManager.HIDE_NOT_ALWAYS);
		    	} catch (Exception e) {}
		    	String query = ((EditText)findViewById(R.id.select_device_txt_Search)).getText().toString();
		    	loadDevices(query);
			}
    	});
    	((EditText)findViewById(R.id.select_device_txt_Search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a load; returning false for any other
				// action leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			    	try {
		    	    	InputMethodManager imm = (InputMethodManager)getSystemService(
	    	    		    	Context.INPUT_METHOD_SERVICE);
	    	    		    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
	    	    		    	InputMethodManager.HIDE_NOT_ALWAYS);
			    	} catch (Exception e) {}
			    	String query = ((EditText)findViewById(R.id.select_device_txt_Search)).getText().toString();
			    	loadDevices(query);
			    	return true;
				}
				return false;
			}
    	});
	}

	//-----------------------------

	@Override
	protected void onPause() {
		super.onPause();

		// Closes the dialog when the screen is left; a loader still running calls dismiss again
		// when it finishes.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	//-----------------------------

	@Override
	protected void onResume() {
		super.onResume();
	}

	//-----------------------------

	public boolean onChildClick(ExpandableListView parent, View view,
	    	int groupPosition, int childPosition, long id) {
		
		// adapter.getChild applies the same group mirroring, so the device matches the tapped row.
		DeviceInfo device = (DeviceInfo)adapter.getChild(groupPosition, childPosition);
		if (device != null) {
			Bundle bundle = new Bundle();
			// The caller receives the id and the name under the keys DeviceId and DeviceName,
			// together with RESULT_OK.
			bundle.putLong("DeviceId", device.id);
			bundle.putString("DeviceName", device.name);

	    	// success
    		Intent intent = new Intent();
    		intent.putExtras(bundle);
    		setResult(RESULT_OK, intent);
    		finish();
		}

		// Also reached after finish(), so the click is always reported as not handled.
		return false;
	}
}
