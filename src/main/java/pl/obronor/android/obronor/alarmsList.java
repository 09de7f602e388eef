/*
 * Lists the alarm and status changes of one device for a chosen month. The month is held in
 * selectedMonth, which starts at the first day of the current month. The previous and next menu
 * items move it, and the date picker sets it; each change and every resume calls loadAlarms.
 * loadAlarms fetches the month's archive on a worker thread, using connection parameters taken
 * from the launching intent in onResume. showAlarms then runs on the UI thread, compares
 * consecutive entries bit by bit and adds one row per alarm or flag change.
 */
package pl.obronor.android.obronor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.obronor.android.obronor.task.AlarmTask;
import pl.obronor.android.obronor.data.AlarmArchive;
import pl.obronor.android.obronor.data.DeviceTypes;
import pl.obronor.android.obronor.device.ConnectionResult;
import pl.obronor.android.obronor.device.DeviceConnectionParam;

public class alarmsList extends Activity {

	private DeviceConnectionParam connectionParam;
	
	/**
	 * onCreate sets it to midnight on the first of the month, but a date picked in the dialog
	 * keeps its day, and the month steps carry that day along.
	 */
	private Calendar selectedMonth;
	private ProgressDialog progressDialog;
	
	/**
	 * Dialog id shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	protected static final int DIALOG_SELECTMONTH = 456489;
	
    private DatePickerDialog.OnDateSetListener dateSetListener
	= new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Picking any day selects that day's month and reloads at once.
			selectedMonth = new GregorianCalendar(year, monthOfYear, dayOfMonth);
			loadAlarms();
		}
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	switch (id) {
    	case DIALOG_SELECTMONTH:
    		// Created once for this id; later openings are brought up to date by onPrepareDialog.
    		return new DatePickerDialog(this,
    				dateSetListener,
    				selectedMonth.get(Calendar.YEAR),
    				selectedMonth.get(Calendar.MONTH),
    				selectedMonth.get(Calendar.DAY_OF_MONTH));
    	}
    	return null;
    }

    /** A picker made before opens on the month selected now. */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	if (id == DIALOG_SELECTMONTH)
    		((DatePickerDialog) dialog).updateDate(selectedMonth.get(Calendar.YEAR),
    				selectedMonth.get(Calendar.MONTH), selectedMonth.get(Calendar.DAY_OF_MONTH));
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.chart_menu_nextmonth:
			// Calendar.add rolls the year, so next from December gives January of the following
			// year.
			selectedMonth.add(Calendar.MONTH, 1);
			loadAlarms();
			break;
		case R.id.chart_menu_prevmonth:
			selectedMonth.add(Calendar.MONTH, -1);
			loadAlarms();
			break;
		case R.id.chart_menu_selectmonth:
			showDialog(DIALOG_SELECTMONTH);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.alarm_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
    /**
     * Load alarms from device
     * 
     */
    private void loadAlarms() {
    	// loading dialog
    	final ProgressDialog progressDialog = this.progressDialog = new ProgressDialog(this);
    	progressDialog.setTitle(R.string.txt_ProszeCzekac);
    	progressDialog.setMessage(getString(R.string.txt_PobieramDaneProszeCzekac));
    	progressDialog.setCancelable(false);
    	progressDialog.show();
    	
    	//----------
    	// Zalozenie watku
    	Thread thread = new Thread(new Runnable() {
			public void run() {
				// The archive path comes from the selected month's time, read on the worker
				// thread.
				final AlarmTask alarmTask = new AlarmTask(AlarmTask.alarmsPath(selectedMonth.getTime()));
				ConnectionResult.Status result = alarmTask.connect(connectionParam);
				
				if (result == ConnectionResult.Status.Ok) {
					runOnUiThread(new Runnable() {
						public void run() {
							showAlarms(alarmTask.getAlarms());
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(alarmsList.this, R.string.txt_BrakDanych,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Runs on the worker thread after the UI work has been posted, for success and
				// failure alike.
				progressDialog.dismiss();
			}
    	});
    	thread.start();
    } 
    
    /**
     * Shows changes of alarms and status flags between consecutive entries.
     */
    private void showAlarms(AlarmArchive alarms){
	
    	// Entry times are shown as day/month/year with a 24-hour clock.
    	SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    	// set title
    	setTitle(String.format(
    			getString(R.string.txt_Alarmy),
    			getResources().getStringArray(R.array.Months)[selectedMonth
    			                                          .get(Calendar.MONTH)] +
    			        " / " + selectedMonth.get(Calendar.YEAR)));

    	// A new adapter shares the static rows of the previous one, so clear is what removes the
    	// old month's lines.
    	AlarmListAdapter adapter = new AlarmListAdapter(alarmsList.this, R.layout.alarms_list_row);
    	adapter.clear();

    	// With no entries a toast reports that there is no data, and the list gets an empty
    	// adapter.
    	if (alarms.getEntries().size() > 0) {
    		// The first entry serves only as the baseline; rows come from the second entry on.
    		int prevActive = alarms.getEntries().get(0).value;
    		int lastFlags = alarms.getEntries().get(0).flags;

    		for (int row = 1; row < alarms.getEntries().size(); row++) {
    			// check if alarm was rised or turned off
    			for (int alarm = 0; alarm < 32; alarm++) {
    				if (((prevActive & (1 << alarm)) != 0) && ((alarms.getEntries().get(row).value & (1 << alarm)) == 0)) {
    					String txt = String.format(getString(R.string.txt_AlarmUstapienie),
    							AlarmArchive.alarmName(this, DeviceTypes.AlarmCode.values()[alarm]));
    							adapter.addRow(
    	    					R.drawable.alarm,
    	    					fmt.format(alarms.getEntries().get(row).time),
    	    					Html.fromHtml(txt));
    				} else if (((prevActive & (1 << alarm)) == 0) && ((alarms.getEntries().get(row).value & (1 << alarm)) != 0)) {
    					String txt = String.format(getString(R.string.txt_AlarmWystapienie),
    						AlarmArchive.alarmName(this, DeviceTypes.AlarmCode.values()[alarm]));
    							adapter.addRow(
    	    					R.drawable.alarm,
    	    					fmt.format(alarms.getEntries().get(row).time),
    	    					Html.fromHtml(txt));
    				}
    			}
    			// The baseline moves to this entry, so each change is reported once, at the entry
    			// where it first appears.
    			prevActive = alarms.getEntries().get(row).value;
    			
    			// check if flags changed
    			for (int flag = 0; flag < 8; flag++) {
    				String txt;
    				if (((lastFlags & (1 << flag)) != 0) && ((alarms.getEntries().get(row).flags & (1 << flag)) == 0)) {
    					// A cleared flag gives stateText with 0, in blue for ST_NOWY_ZASYP and in
    					// white for any other state.
    					txt = (DeviceTypes.DeviceState.values()[flag] == DeviceTypes.DeviceState.ST_NOWY_ZASYP
    							? "<font color='#4444ff'>" : "<font color='#ffffff'>")
    							+ AlarmArchive.stateText(this, DeviceTypes.DeviceState.values()[flag], 0) + "</font>";
    				} else if (((lastFlags & (1 << flag)) == 0) && ((alarms.getEntries().get(row).flags & (1 << flag)) != 0)
    						&& DeviceTypes.DeviceState.values()[flag] != DeviceTypes.DeviceState.ST_NOWY_ZASYP) {
    					// A newly set flag gives stateText with 1 in white; a newly set
    					// ST_NOWY_ZASYP gives no row.
    					txt = "<font color='#ffffff'>"
    							+ AlarmArchive.stateText(this, DeviceTypes.DeviceState.values()[flag], 1) + "</font>";
    				} else {
    					// An unchanged flag adds nothing.
    					continue;
    				}
    				adapter.addRow(
    						R.drawable.info,
    						fmt.format(alarms.getEntries().get(row).time),
    						Html.fromHtml(txt));
    			}
    			lastFlags = alarms.getEntries().get(row).flags;
    		}
    	} else 	Toast.makeText(this, R.string.txt_BrakDanych,
    				Toast.LENGTH_SHORT).show();

    	ListView lv = (ListView) findViewById(R.id.alarms_list_lv_list);
    	// A fresh adapter is set on every load, so the list redraws from the rows just built.
    	lv.setAdapter(adapter);
    }
	
    @Override
	protected void onResume() {
		super.onResume();
		
		// Read on every resume, and a load follows, so returning to this screen fetches the
		// selected month again.
		connectionParam = getIntent().getExtras().getParcelable("DeviceConnectionParam");
		loadAlarms();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarms_list);
        
        // Set to the start of the current month, so the screen opens on this month from its first
        // day.
        selectedMonth = Calendar.getInstance();
        selectedMonth.set(Calendar.DAY_OF_MONTH, 1);
        selectedMonth.set(Calendar.HOUR_OF_DAY, 0);
        selectedMonth.set(Calendar.MINUTE, 0);
        selectedMonth.set(Calendar.SECOND, 0);
        selectedMonth.set(Calendar.MILLISECOND, 0);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running would leave its dialog on the gone window
		if (progressDialog != null)
			progressDialog.dismiss();
	}
}
