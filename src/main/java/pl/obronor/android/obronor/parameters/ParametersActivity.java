/*
 * Shows the parameters of an eCoal, eCoal24 or Bruli controller as a list, and lets the user read
 * them and change them. onResume takes the connection, controller model, firmware version,
 * parameter group and admin flag from the intent extras, and starts a loader thread. That thread
 * asks the device for its boiler model or mode, rebuilds adapter.items through the version-gated
 * add helpers, and then calls readAllParams, which starts workerThread to apply each row in turn.
 * A tap opens a choice dialog or a numeric dialog, or refreshes a chart row, and starts
 * workerThread again to write and re-apply the value. workerThread is the shared busy marker
 * checked by isIdle, and background threads pass list refreshes and toasts to the UI thread
 * through runOnUiThread.
 */
package pl.obronor.android.obronor.parameters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import pl.obronor.android.obronor.R;
import pl.obronor.android.obronor.task.ProgramTask;
import pl.obronor.android.obronor.ui.TemperatureDialog;
import pl.obronor.android.obronor.data.ByteHistogram;
import pl.obronor.android.obronor.data.DeviceTypes.BoilerMode;
import pl.obronor.android.obronor.data.DeviceTypes.BoilerModel;
import pl.obronor.android.obronor.data.DeviceTypes.ControllerModel;
import pl.obronor.android.obronor.device.ConnectionResult;
import pl.obronor.android.obronor.device.DeviceConnectionParam;
import pl.dorbezo.android.Version;

/**
 * Implements OnItemClickListener itself, so taps on list rows arrive in onItemClick below.
 */
public class ParametersActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private ParameterAdapter adapter;
	private ProgressDialog progressDialog;
	private Version deviceVersion;
	/**
	 * Starts false and is set only from the "Admin" extra in onResume. Without it, only chart rows
	 * react to taps.
	 */
	private boolean admin = false;
		
	/**
	 * Read from the intent in onResume on each resume. It is shared by the loader, the read worker
	 * and the edit workers for every device call.
	 */
	private DeviceConnectionParam connectionParams;
	/**
	 * The thread for the current read or write. isIdle looks only at this field, so starting any
	 * device work must go through it if clicks and re-reads are to be blocked meanwhile.
	 */
	private Thread workerThread;
	/**
	 * The thread started by the latest onResume. The next onResume passes it to awaitPrevious, so
	 * loaders run one after another and never overlap.
	 */
	private Thread loaderThread;
	
	/**
	 * Uses the one-argument String constructor of Parameter, so the row carries only the resolved
	 * text and no parameter index.
	 */
	private void addTitle(int titleId) {
		// Bez resource ID
		adapter.items.add(new Parameter(getResources().getString(titleId)));
	}

	/**
	 * Shorthand for an unscaled parameter. It passes a scale of 1.0 to addParamWithScale.
	 */
	private void addParam(int idx, int unit, int title, int arrayResId, int descResId) {
		addParamWithScale(idx, unit, title, arrayResId, descResId, 1.0);
	}

	/**
	 * All the int-index add helpers funnel into this method. A unit or description of 0 means
	 * "none", and arrayResId 0 makes editParam use the numeric dialog instead of the choice list.
	 */
	private void addParamWithScale(int idx, int unit, int title, int arrayResId, int descResId, double scale) {
		/*
		 * Parametry ustawiane odpowiednimi metodami addParamXXX()
		 */
		
		String strUnit = "";
		// Resource ids are positive, so 0 (or less) skips the lookup and leaves the unit as an
		// empty string.
		if (unit > 0)
			strUnit = getResources().getString(unit);
			
		// idx is narrowed to a byte, which keeps only its low eight bits. The indices above 127
		// used below (for example 128 or 131) are stored as negative bytes with the same bit
		// pattern.
		Parameter p = new Parameter((byte)idx,
				getResources().getString(title),
				strUnit,
				arrayResId);
		// Scale and description are set after construction, because the four-argument constructor
		// used here takes neither of them.
		p.scale = scale;
		p.descriptionRes = descResId;
		adapter.items.add(p);
	}
	
	/**
	 * The argument order differs from addParamWithScale: here scale comes right after unit and
	 * before title. Swapping them would still compile, because title is an int and scale a double
	 * only by position.
	 */
	private void addScaledParamSince(String verNew, int idx, int unit, double scale, int title, int arrayResId, int descResId) {
		Version verParam = new Version(verNew); 
		
		// The row is added when the device version compares at or above verNew. When
		// compareVersion returns 0 the bound is met, so "since" is inclusive.
		if (this.deviceVersion.compareVersion(verParam) >= 0) {
			addParamWithScale(idx, unit, title, arrayResId, descResId, scale);
		}
	}
	
	/**
	 * The same inclusive lower bound as addScaledParamSince, with a fixed scale of 1.0.
	 */
	private void addParamSince(String verNew, int idx, int unit, int title, int arrayResId, int descResId) {
		Version verParam = new Version(verNew); 
		
		if (deviceVersion.compareVersion(verParam) >= 0) {
			addParamWithScale(idx, unit, title, arrayResId, descResId, 1.0);
		}
	}

	/**
	 * Inclusive upper bound: the row is added when compareVersion returns 0 or less. It is paired
	 * with an addParamSince starting one version higher, so that exactly one variant of a
	 * parameter appears.
	 */
	private void addParamUntil(String verNew, int idx, int unit, int title, int arrayResId, int descResId) {
		Version verParam = new Version(verNew); 
		
		if (deviceVersion.compareVersion(verParam) <= 0) {
			addParamWithScale(idx, unit, title, arrayResId, descResId, 1.0);
		}
	}
	
	private void addParamBetween(String verStart, String verEnd, int idx, int unit, int title, int arrayResId, int descResId) {
		Version verParamStart = new Version(verStart); 
		Version verParamEnd = new Version(verEnd);
		
		if ((deviceVersion.compareVersion(verParamStart) >= 0) &&
				(deviceVersion.compareVersion(verParamEnd) <= 0)) {
			
			addParamWithScale(idx, unit, title, arrayResId, descResId, 1.0);
		}
	}
	
	// Parametry niestandardowe
	
	private void addParamBetween(String verStart, String verEnd, Parameter p) {
		// An overload for Parameter objects built by the caller, such as the histogram rows, with
		// the same inclusive range check as the int-index variant.
		Version verParamStart = new Version(verStart); 
		Version verParamEnd = new Version(verEnd);
		
		if ((deviceVersion.compareVersion(verParamStart) >= 0) &&
				(deviceVersion.compareVersion(verParamEnd) <= 0)) {
			adapter.items.add(p);
		}
	}
	
	/**
	 * An inclusive upper bound for a prebuilt Parameter. When the check fails, the object is
	 * simply dropped.
	 */
	private void addParamUntil(String verNew, Parameter p) {
		Version ver = new Version(verNew); 
		
		if (deviceVersion.compareVersion(ver) <= 0) {
			adapter.items.add(p);
		}
	}
	
	/**
	 * An inclusive lower bound for a prebuilt Parameter, used by most Bruli rows.
	 */
	private void addParamSince(String verNew, Parameter p) {
		Version ver = new Version(verNew); 
		
		if (deviceVersion.compareVersion(ver) >= 0) {
			adapter.items.add(p);
		}
	}
	
	/*
	 * Ladowanie parametrow eCoal
	 */
	private void loadEcoalParams(String paramType, Version version) {
		// Runs on the loader thread, because ProgramTask.connect is a blocking device call. If the
		// query does not return Ok, the model stays NIEZNANY. In the "spalanie" group that falls
		// into the finish() branch.
		BoilerModel boilerModel = BoilerModel.NIEZNANY;
		
		// Pobierz typ regulatora
		ProgramTask boilerModelTask = new ProgramTask(1, 0, 119);
		ConnectionResult.Status result = boilerModelTask.connect(connectionParams);
		if (result == ConnectionResult.Status.Ok) {
			// The response value is used directly as an ordinal of BoilerModel, so the device must
			// report a value within the enum's range.
			boilerModel = BoilerModel.values()[boilerModelTask.getResponse().value];
		}
		
		// Cleared only after the model query, so the old list stays visible while the device
		// answers. Every path then refills it or leaves it empty, and the notify at the end
		// refreshes the view.
		adapter.items.clear();
		// Sprawdz wersje
		if (version.compareVersion(new Version("0.0.2.4")) >= 0) {
			// Tutaj ladowane sa wszystkie parametry eCoal
			if (paramType.equals("user")) {
				addTitle(R.string.param_title_ParametryKotla);
				addParam(50, 0, R.string.ecoal_param_050, R.array.ecoal_param_050_values, R.string.ecoal_param_050_desc);
				addParam(78, 0, R.string.ecoal_param_078, R.array.ecoal_param_078_values, R.string.ecoal_param_078_desc);
				addParam(40, R.string.param_jm_celcius, R.string.ecoal_param_040, 0, R.string.ecoal_param_040_desc);
				addParam(41, R.string.param_jm_celcius, R.string.ecoal_param_041, 0, R.string.ecoal_param_041_desc);
				
				addTitle(R.string.param_title_ParametryCWU);
				// Param 16 switches to a different value list after 0.3.0.0.
				addParamUntil("0.3.0.0", 16, 0, R.string.ecoal_param_016, R.array.ecoal_param_016_values_0_3_0_0, R.string.ecoal_param_016_desc);
				addParamSince("0.3.0.1", 16, 0, R.string.ecoal_param_016, R.array.ecoal_param_016_values, R.string.ecoal_param_016_desc);
				addParamSince("0.3.1.0", 112, 0, R.string.ecoal_param_112, R.array.YesNo, R.string.ecoal_param_112_desc);
				addParam(17, R.string.param_jm_celcius, R.string.ecoal_param_017, 0, R.string.ecoal_param_017_desc);
				addParam(29, R.string.param_jm_celcius, R.string.ecoal_param_029, 0, R.string.ecoal_param_029_desc);
				
				addTitle(R.string.param_title_Inne);
				addParam(79, R.string.param_jm_min, R.string.ecoal_param_079, 0, R.string.ecoal_param_079_desc);
				
			} else if (paramType.equals("spalanie")) {
				// Defaults for the scaled boiler row added last in each model branch (index 120,
				// Celsius, no value list). The RetortaeCoal branch overwrites all five values for
				// index 92, and the Auto and Zasypowiec branches change only the unit.
				int descriptionRes = R.string.ecoal_param_120_desc;
				int title = R.string.ecoal_param_120;
				int unit = R.string.param_jm_celcius;
				int index = 120;
				int arrayRes = 0;

				if (boilerModel == BoilerModel.RetortaTrybReczny) {
					addTitle(R.string.param_title_RegulatorSpalin);
					addParamSince("0.3.1.0", 98, 0, R.string.ecoal_param_098, R.array.YesNo, R.string.ecoal_param_098_desc);
					addParamSince("0.3.1.0", 96, R.string.param_jm_celcius, R.string.ecoal_param_096, 0, R.string.ecoal_param_096_desc);			
					addParamSince("0.3.1.0", 99, R.string.param_jm_percent, R.string.ecoal_param_099, 0, R.string.ecoal_param_099_desc);
					
					addTitle(R.string.param_title_TrybGrzanie);
					addParamSince("0.3.1.0", 118, R.string.param_jm_sec, R.string.ecoal_param_118, 0, R.string.ecoal_param_118_desc);
					addParamSince("0.3.1.0", 82, R.string.param_jm_sec, R.string.ecoal_param_082, 0, R.string.ecoal_param_082_desc);
					addParamSince("0.3.1.0", 97, R.string.param_jm_percent, R.string.ecoal_param_097, 0, R.string.ecoal_param_097_desc);
					
					addTitle(R.string.param_title_TrybPodtrzymanie);
					addParamSince("0.3.1.0", 13, R.string.param_jm_min, R.string.ecoal_param_013, 0, R.string.ecoal_param_013_desc);
					addParamSince("0.3.1.0", 10, R.string.param_jm_sec, R.string.ecoal_param_010, 0, R.string.ecoal_param_010_desc);
					addParamSince("0.3.1.0", 11, R.string.param_jm_sec, R.string.ecoal_param_011, 0, R.string.ecoal_param_011_desc);
					addParamSince("0.3.1.0", 12, 0, R.string.ecoal_param_012, 0, R.string.ecoal_param_012_desc);
					addParamSince("0.3.1.0", 9, R.string.param_jm_percent, R.string.ecoal_param_009, 0, R.string.ecoal_param_009_desc);
					
					addTitle(R.string.param_title_TrybReczny);
					addParamSince("0.3.1.0", 8, R.string.param_jm_percent, R.string.ecoal_param_008, 0, R.string.ecoal_param_008_desc);
					
					addTitle(R.string.param_title_ParametryKotla);
					
					// For RetortaTrybReczny, unit is still the Celsius default, so row 120 is
					// added with a 0.1 scale and a Celsius unit.
					addScaledParamSince("0.3.1.0", index, unit, 0.1, title, arrayRes, descriptionRes);
				} else if (boilerModel == BoilerModel.RetortaTrybAuto) {
					addTitle(R.string.param_title_TrybGrzanie);
					addParamBetween("0.3.1.0", "0.3.1.5", 106, 0, R.string.ecoal_param_106, R.array.ecoal_param_100_values, R.string.ecoal_param_106_desc);
					addParamSince("0.3.1.6", 106, 0, R.string.ecoal_param_106, R.array.ecoal_param_100_values_0_3_1_6, R.string.ecoal_param_106_desc);
					addParamBetween("0.3.1.0", "0.3.1.5", 100, 0, R.string.ecoal_param_100, R.array.ecoal_param_100_values, R.string.ecoal_param_100_desc);
					addParamSince("0.3.1.6", 100, 0, R.string.ecoal_param_100, R.array.ecoal_param_100_values_0_3_1_6, R.string.ecoal_param_100_desc);				
					addParamSince("0.3.1.0", 101, R.string.param_jm_percent, R.string.ecoal_param_101, 0, R.string.ecoal_param_101_desc);
					addParamSince("0.3.1.7", 126, 0, R.string.ecoal_param_126, 0, R.string.ecoal_param_126_desc);

					addParamSince("0.3.1.0", 102, R.string.param_jm_percent, R.string.ecoal_param_102, 0, R.string.ecoal_param_102_desc);
					addParamSince("0.3.1.7", 127, 0, R.string.ecoal_param_127, 0, R.string.ecoal_param_127_desc);
					
					addParamSince("0.3.1.0", 103, R.string.param_jm_percent, R.string.ecoal_param_103, 0, R.string.ecoal_param_103_desc);
					addParamSince("0.3.1.7", 128, 0, R.string.ecoal_param_128, 0, R.string.ecoal_param_128_desc);
					
					addParamSince("0.3.1.0", 104, R.string.param_jm_percent, R.string.ecoal_param_104, 0, R.string.ecoal_param_104_desc);
					addParamSince("0.3.1.7", 129, 0, R.string.ecoal_param_129, 0, R.string.ecoal_param_129_desc);
					
					addParamSince("0.3.1.0", 105, R.string.param_jm_percent, R.string.ecoal_param_105, 0, R.string.ecoal_param_105_desc);
					addParamSince("0.3.1.7", 130, 0, R.string.ecoal_param_130, 0, R.string.ecoal_param_130_desc);
					
					addParamSince("0.3.1.6", 125, R.string.param_jm_percent, R.string.ecoal_param_125, 0, R.string.ecoal_param_125_desc);
					addParamSince("0.3.1.7", 131, 0, R.string.ecoal_param_131, 0, R.string.ecoal_param_131_desc);

					addParamBetween("0.3.1.2", "0.3.1.6", new Parameter(new ByteHistogram(12, 42)));
					addParamSince("0.3.1.7", new Parameter(new ByteHistogram(12, 30)));
					
					addTitle(R.string.param_title_TrybPodtrzymanie);
					addParamSince("0.3.1.0", 13, R.string.param_jm_min, R.string.ecoal_param_013, 0, R.string.ecoal_param_013_desc);
					addParamSince("0.3.1.0", 10, R.string.param_jm_sec, R.string.ecoal_param_010, 0, R.string.ecoal_param_010_desc);
					addParamSince("0.3.1.0", 11, R.string.param_jm_sec, R.string.ecoal_param_011, 0, R.string.ecoal_param_011_desc);
					addParamSince("0.3.1.0", 12, 0, R.string.ecoal_param_012, 0, R.string.ecoal_param_012_desc);
					addParamSince("0.3.1.0", 9, R.string.param_jm_percent, R.string.ecoal_param_009, 0, R.string.ecoal_param_009_desc);
					
					addTitle(R.string.param_title_TrybReczny);
					// After this assignment, the boiler row added at the end of this branch uses
					// the percent unit instead of the Celsius default. Row 8 below passes its unit
					// explicitly, so it is not affected.
					unit = R.string.param_jm_percent;
					addParamSince("0.3.1.0", 8, R.string.param_jm_percent, R.string.ecoal_param_008, 0, R.string.ecoal_param_008_desc);
					
					addTitle(R.string.param_title_ParametryKotla);
					
					addScaledParamSince("0.3.1.0", index, unit, 0.1, title, arrayRes, descriptionRes);
				} else if (boilerModel == BoilerModel.RetortaeCoal) {
					addTitle(R.string.param_title_TrybGrzanie);
					addParamSince("0.2.9.9", 94, R.string.param_jm_percent, R.string.ecoal_param_094, 0, R.string.ecoal_param_094_desc);
					addParamSince("0.3.1.0", 82, R.string.param_jm_sec, R.string.ecoal_param_082, 0, R.string.ecoal_param_082_desc);
					
					addTitle(R.string.param_title_TrybPodtrzymanie);
					addParamSince("0.3.1.0", 13, R.string.param_jm_min, R.string.ecoal_param_013, 0, R.string.ecoal_param_013_desc);
					addParamSince("0.3.1.0", 10, R.string.param_jm_sec, R.string.ecoal_param_010, 0, R.string.ecoal_param_010_desc);
					addParamSince("0.3.1.0", 11, R.string.param_jm_sec, R.string.ecoal_param_011, 0, R.string.ecoal_param_011_desc);
					addParamSince("0.3.1.0", 12, 0, R.string.ecoal_param_012, 0, R.string.ecoal_param_012_desc);
					addParamSince("0.3.1.0", 9, R.string.param_jm_percent, R.string.ecoal_param_009, 0, R.string.ecoal_param_009_desc);
					
					addTitle(R.string.param_title_TrybReczny);
					addParamSince("0.3.1.0", 8, R.string.param_jm_percent, R.string.ecoal_param_008, 0, R.string.ecoal_param_008_desc);
								
					addTitle(R.string.param_title_ParametryKotla);

					// This branch replaces every default, so its final scaled row is index 92 with
					// the ecoal_param_092 value list and no unit.
					title = R.string.ecoal_param_092;
					unit = 0;
					index = 92;
					arrayRes = R.array.ecoal_param_092_values;
					descriptionRes = R.string.ecoal_param_092_desc;
					
					addScaledParamSince("0.3.1.0", index, unit, 0.1, title, arrayRes, descriptionRes);
				} else if (boilerModel == BoilerModel.Zasypowiec) {
					addTitle(R.string.param_title_Algorytm);
					addParamSince("0.3.1.0", 107, R.string.param_jm_sec, R.string.ecoal_param_107, 0, R.string.ecoal_param_107_desc);	
					addParamSince("0.3.1.0", 108, R.string.param_jm_min, R.string.ecoal_param_108, 0, R.string.ecoal_param_108_desc);
					addParamSince("0.3.1.0", 109, R.string.param_jm_percent, R.string.ecoal_param_109, 0, R.string.ecoal_param_109_desc);
					addParamSince("0.3.1.0", 110, R.string.param_jm_celcius, R.string.ecoal_param_110, 0, R.string.ecoal_param_110_desc);
					
					addTitle(R.string.param_title_TrybReczny);
					// As in the Auto branch, this makes the closing row 120 use the percent unit.
					unit = R.string.param_jm_percent;
					addParamSince("0.3.1.0", 8, R.string.param_jm_percent, R.string.ecoal_param_008, 0, R.string.ecoal_param_008_desc);
					
					addTitle(R.string.param_title_ParametryKotla);
					
					addScaledParamSince("0.3.1.0", index, unit, 0.1, title, arrayRes, descriptionRes);
				} else {
					// Any other model, including NIEZNANY after a failed query, closes the
					// activity. The call is made from the loader thread, and the rest of this
					// method and readAllParams still run afterwards.
					finish();
				}
			} else if (paramType.equals("advanced")) {
				// The "advanced" group is mostly the same for all boiler models. The one exception
				// is row 14 below.
				addTitle(R.string.param_title_ParametryCO);
				addParam(38, R.string.param_jm_celcius, R.string.ecoal_param_038, 0, R.string.ecoal_param_038_desc);
				addParam(39, R.string.param_jm_celcius, R.string.ecoal_param_039, 0, R.string.ecoal_param_039_desc);
				addParam(69, 0, R.string.ecoal_param_069, R.array.ecoal_param_069_values, R.string.ecoal_param_069_desc);
				addParam(70, R.string.param_jm_min, R.string.ecoal_param_070, 0, R.string.ecoal_param_070_desc);
				addParam(71, R.string.param_jm_min, R.string.ecoal_param_071, 0, R.string.ecoal_param_071_desc);
				
				addTitle(R.string.param_title_ParametryCWU);
				
				addParamSince("0.1.17.1", 88, 0, R.string.ecoal_param_088, R.array.ecoal_param_088_values, R.string.ecoal_param_088_desc);
				addScaledParamSince("0.1.17.1", 18, R.string.param_jm_celcius, 0.1, R.string.ecoal_param_018, 0, R.string.ecoal_param_018_desc);
				addParamUntil("0.0.2.4", 18, R.string.param_jm_celcius, R.string.ecoal_param_018, 0, R.string.ecoal_param_018_desc);	
				addParamSince("0.3.1.2", 121, R.string.param_jm_celcius, R.string.ecoal_param_121, 0, R.string.ecoal_param_121_desc);
				addParamSince("0.0.2.4", 77, R.string.param_jm_celcius, R.string.ecoal_param_077, 0, R.string.ecoal_param_077_desc);
				addScaledParamSince("0.1.17.1", 81, R.string.param_jm_celcius, 0.1, R.string.ecoal_param_081, 0, R.string.ecoal_param_081_desc);
				
				addTitle(R.string.param_title_AlarmZewnetrzny);
				addParamSince("0.1.17.1", 89, R.string.param_jm_sec, R.string.ecoal_param_089, 0, R.string.ecoal_param_089_desc);
				addParamSince("0.1.17.1", 90, 0, R.string.ecoal_param_090, R.array.YesNo, R.string.ecoal_param_090_desc);
				addParamSince("0.1.17.1", 91, 0, R.string.ecoal_param_091, R.array.YesNo, R.string.ecoal_param_091_desc);
				
				addTitle(R.string.param_title_Inne);
				// Row 14 is left out for Zasypowiec boilers. The same rule applies in the Bruli
				// advanced list.
				if (boilerModel != BoilerModel.Zasypowiec) {
					addParamSince("0.1.17.1", 14, R.string.param_jm_celcius, R.string.ecoal_param_014, 0, R.string.ecoal_param_014_desc);
				}
				addParamSince("0.3.1.2", 122, R.string.param_jm_min, R.string.ecoal_param_122, 0, R.string.ecoal_param_122_desc);
				addParamSince("0.2.9.9", 95, 0, R.string.ecoal_param_095, R.array.ecoal_param_095_values, R.string.ecoal_param_095_desc);
				addParamSince("0.3.1.0", 111, 0, R.string.ecoal_param_111, R.array.ecoal_param_111_values, R.string.ecoal_param_111_desc);
				
				addParamSince("0.3.1.0", 119, 0, R.string.ecoal_param_119, R.array.ecoal_param_119_values, R.string.ecoal_param_119_desc);
			
				addTitle(R.string.param_title_WyjsciePompyMieszajacej);
				addParamSince("0.3.1.0", 19, 0, R.string.ecoal_param_019, R.array.ecoal_param_019_values, R.string.ecoal_param_019_desc);
				addParamSince("0.3.1.0", 115, R.string.param_jm_celcius, R.string.ecoal_param_115, 0, R.string.ecoal_param_115_desc);
			
				addParamSince("0.2.7.7", 93, 0, R.string.ecoal_param_093, R.array.YesNo, R.string.ecoal_param_093_desc);
			}
 
		} else {
			// Toast tylko z watku UI
			runOnUiThread(new Runnable() {
				@Override public void run() {
					Toast.makeText(ParametersActivity.this, String.format(getResources().getString(R.string.Error0001), "0.0.2.4"), Toast.LENGTH_LONG).show();
				}
			});
		}
		
		// Posted on every path, including the unsupported-version path, so the list view picks up
		// the clear or the new rows.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Adds a prebuilt Parameter with no version check. The Bruli lists use it for rows that every
	 * supported version has.
	 */
	private void addParam(Parameter param) {
		adapter.items.add(param);		
	}

	/**
	 * Looks only at workerThread. A running loader thread does not count as busy, and a worker
	 * that has finished counts as idle.
	 */
	private boolean isIdle() {
		if (workerThread == null)
			return true;
		else
			return ! workerThread.isAlive();
	}

	/**
	 * Waits for the previous loader, and then for the worker it left, so that only one thread at a
	 * time rebuilds or reads the list.
	 */
	private void awaitPrevious(Thread previous) {
		// An interrupt ends the wait early and is ignored, so the loader goes on and rebuilds the
		// list anyway.
		try {
			if (previous != null)
				previous.join();
			if (workerThread != null)
				workerThread.join();
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Called from the loader thread after a load, and from the UI thread through the menu. In both
	 * cases the flag reset and the idle check run on the calling thread, and the device reads run
	 * on a new workerThread.
	 */
	private void readAllParams() {
		
		// Clearing applied on every row first makes onItemClick ignore taps until each row has
		// been applied again.
		for (int i = 0; i < adapter.items.size(); i++) {
			adapter.items.get(i).applied = false;
		}
			
		runOnUiThread(new Runnable() {			
			@Override public void run() {
				adapter.notifyDataSetChanged();
			}
		});
		
		// After awaitPrevious in the loader, workerThread has ended unless a tap started an edit
		// in the meantime. In that case no read happens and the Warning0003 toast is shown
		// instead.
		if (isIdle()) {	
			workerThread = new Thread(new Runnable() {
				public void run() {
					// Walks adapter.items by index and reads the size on each pass, applying rows
					// one at a time over the shared connectionParams.
					for (int i = 0; i < adapter.items.size(); i++) {
						final Parameter p = adapter.items.get(i);
						// Rows for which hasText() is true are not applied, but the list is still
						// refreshed after each row so progress shows row by row.
						if (! p.hasText()) {
							p.apply(connectionParams);
						}
						
						runOnUiThread(new Runnable() {							
							@Override public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}
					
					// A last refresh after the loop, so the view is current once all rows have
					// been handled.
					runOnUiThread(new Runnable() {					
						@Override public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}
			});
			
			workerThread.start();
		} else
			runOnUiThread(new Runnable() {
				@Override public void run() {
					Toast.makeText(ParametersActivity.this, R.string.Warning0003, Toast.LENGTH_SHORT).show();
				}
			});
	}

	/*
	 * Ladowanie parametrów Bruli
	 */
	private void loadBruliParams(String paramType, Version version) {
		// Pobierz typ regulatora
		
		BoilerMode boilerMode = BoilerMode.NIEZNANY;
		
		// Asks for the Bruli boiler mode with ProgramTask(1, 0, 80). If the reply is not Ok, the
		// mode stays NIEZNANY, which makes the "spalanie" group finish the activity.
		ProgramTask boilerModeTask = new ProgramTask(1, 0, 80);
		ConnectionResult.Status result = boilerModeTask.connect(connectionParams);
		if (result == ConnectionResult.Status.Ok) {
			// As with eCoal, the response value is used as an ordinal of BoilerMode and must fall
			// within its range.
			boilerMode = BoilerMode.values()[boilerModeTask.getResponse().value];
		}
		
		// The four unit strings are resolved once and reused, because Bruli rows are built with
		// the Parameter constructor directly rather than through addParamWithScale.
		final String naCelsjusza = getResources().getString(R.string.param_jm_celcius);
		final String naSekundy = getResources().getString(R.string.param_jm_sec);
		final String naMinuty = getResources().getString(R.string.param_jm_min);
		final String naProcent = getResources().getString(R.string.param_jm_percent);
		
		// Cleared after the mode query, so the old rows stay until the device has answered.
		adapter.items.clear();
		
		// Sprawdz wersje
		if (version.compareVersion(new Version("0.0.1.16")) >= 0) {			
			if (paramType.equals("user")) {
				// Tutaj ladowane sa wszystkie parametry Bruli
				addTitle(R.string.param_title_ParametryKotla);
				addParam(new Parameter((byte)50, getResources().getString(R.string.bruli_param_050), "", R.array.bruli_param_050_values));
				addParam(new Parameter((byte)78, getResources().getString(R.string.bruli_param_078), "", R.array.bruli_param_078_values));
				addParam(new Parameter((byte)40, getResources().getString(R.string.bruli_param_040), naCelsjusza, 0));
				addParam(new Parameter((byte)41, getResources().getString(R.string.bruli_param_041), naCelsjusza, 0));
				
				if (boilerMode == BoilerMode.RetortaTrybReczny) {
					addParamUntil("0.1.17.9", new Parameter((byte)42, getResources().getString(R.string.bruli_param_042), naCelsjusza, 0));
				}
				
				addTitle(R.string.param_title_ParametryCWU);
				addParamUntil("0.1.17.9", new Parameter((byte)16, getResources().getString(R.string.bruli_param_016), "", R.array.bruli_param_016_values_ver1));
				addParamSince("0.1.17.10", new Parameter((byte)16, getResources().getString(R.string.bruli_param_016), "", R.array.bruli_param_016_values_ver2));
				addParamSince("0.1.17.10", new Parameter((byte)112, getResources().getString(R.string.bruli_param_112), "", R.array.YesNo));
				addParam(new Parameter((byte)17, getResources().getString(R.string.bruli_param_017), naCelsjusza, 0));
				addParam(new Parameter((byte)29, getResources().getString(R.string.bruli_param_029), naCelsjusza, 0));
				
				addTitle(R.string.param_title_Inne);
				// Adds to adapter.items directly, which has the same effect as
				// addParam(Parameter).
				adapter.items.add(new Parameter((byte)79, getResources().getString(R.string.bruli_param_079), naMinuty, 0));			

				if (version.compareVersion(new Version("0.1.17.9")) <= 0) {
					addParamSince("0.1.17.2", 80, 0, R.string.bruli_param_080, R.array.bruli_param_080_values_ver1, 0);
					
					addTitle(R.string.param_title_TrybReczny);
					
					addParam(new Parameter((byte)8, getResources().getString(R.string.bruli_param_008), naProcent, 0));
					
					addTitle(R.string.param_title_TrybGrzanie);
					addParam(new Parameter((byte)34, getResources().getString(R.string.bruli_param_034), naSekundy, 0));
					addParam(new Parameter((byte)35, getResources().getString(R.string.bruli_param_035), naSekundy, 0));
					addParam(new Parameter((byte)15, getResources().getString(R.string.bruli_param_015), naCelsjusza, 0));
					
					addTitle(R.string.param_title_TrybPodtrzymanie);
					addParam(new Parameter((byte)10, getResources().getString(R.string.bruli_param_010), naSekundy, 0));
					addParam(new Parameter((byte)13, getResources().getString(R.string.bruli_param_013), naMinuty, 0));
					addParam(new Parameter((byte)11, getResources().getString(R.string.bruli_param_011), naSekundy, 0));
					addParam(new Parameter((byte)12, getResources().getString(R.string.bruli_param_012), "", 0));
					addParam(new Parameter((byte)9, getResources().getString(R.string.bruli_param_009), naProcent, 0));
					
					if (version.compareVersion(new Version("0.1.17.1")) >= 0) {
						addTitle(R.string.param_title_OpcjeTloka);
						addParam(new Parameter((byte)81, getResources().getString(R.string.bruli_param_081), naSekundy, 0));
						addParam(new Parameter((byte)82, getResources().getString(R.string.bruli_param_082), naSekundy, 0));
						addParam(new Parameter((byte)83, getResources().getString(R.string.bruli_param_083), naSekundy, 0));	
					}
				}
			} else if (paramType.equals("spalanie")) {
				if (boilerMode == BoilerMode.RetortaTrybReczny) {
					addTitle(R.string.param_title_RegulatorSpalin);
					
					addParamSince("0.1.17.10", new Parameter((byte)98, getResources().getString(R.string.bruli_param_098), "", R.array.YesNo));
					addParamSince("0.1.17.10", new Parameter((byte)42, getResources().getString(R.string.bruli_param_042), naCelsjusza, 0));
					addParamSince("0.1.17.10", new Parameter((byte)99, getResources().getString(R.string.bruli_param_099), naProcent, 0));
					
					addTitle(R.string.param_title_TrybGrzanie);
					addParamSince("0.1.17.10", new Parameter((byte)34, getResources().getString(R.string.bruli_param_034), naSekundy, 0));
					addParamSince("0.1.17.10", new Parameter((byte)35, getResources().getString(R.string.bruli_param_035), naSekundy, 0));
					addParamSince("0.1.17.10", new Parameter((byte)15, getResources().getString(R.string.bruli_param_015), naProcent, 0));
					
					addTitle(R.string.param_title_TrybPodtrzymanie);
					addParamSince("0.1.17.10", new Parameter((byte)10, getResources().getString(R.string.bruli_param_010), naSekundy, 0));
					addParamSince("0.1.17.10", new Parameter((byte)13, getResources().getString(R.string.bruli_param_013), naMinuty, 0));
					addParamSince("0.1.17.10", new Parameter((byte)11, getResources().getString(R.string.bruli_param_011), naSekundy, 0));
					addParamSince("0.1.17.10", new Parameter((byte)12, getResources().getString(R.string.bruli_param_012), "", 0));
					addParamSince("0.1.17.10", new Parameter((byte)9, getResources().getString(R.string.bruli_param_009), naProcent, 0));
					
					addTitle(R.string.param_title_TrybReczny);
					addParamSince("0.1.17.10", new Parameter((byte)8, getResources().getString(R.string.bruli_param_008), naProcent, 0));
				} else if (boilerMode == BoilerMode.RetortaTrybAuto) {
					addTitle(R.string.param_title_Algorytm);
					addParamBetween("0.1.17.10", "0.1.17.16", 106, 0, R.string.bruli_param_106, R.array.bruli_param_100_values, 0);
					addParamSince("0.1.17.17", 106, 0, R.string.bruli_param_106, R.array.bruli_param_100_values_0_1_17_17, 0);

					addParamBetween("0.1.17.10", "0.1.17.16", 100, 0, R.string.bruli_param_100, R.array.bruli_param_100_values, 0);
					addParamSince("0.1.17.17", 100, 0, R.string.bruli_param_100, R.array.bruli_param_100_values_0_1_17_17, 0);

					addParamSince("0.1.17.10", new Parameter((byte)101, getResources().getString(R.string.bruli_param_101), naProcent, 0));
					addParamSince("0.1.17.20", new Parameter((byte)123, getResources().getString(R.string.bruli_param_123), "", 0));
					
					addParamSince("0.1.17.10", new Parameter((byte)102, getResources().getString(R.string.bruli_param_102), naProcent, 0));
					addParamSince("0.1.17.20", new Parameter((byte)124, getResources().getString(R.string.bruli_param_124), "", 0));
					
					addParamSince("0.1.17.10", new Parameter((byte)103, getResources().getString(R.string.bruli_param_103), naProcent, 0));
					addParamSince("0.1.17.20", new Parameter((byte)125, getResources().getString(R.string.bruli_param_125), "", 0));
					
					addParamSince("0.1.17.10", new Parameter((byte)104, getResources().getString(R.string.bruli_param_104), naProcent, 0));
					addParamSince("0.1.17.20", new Parameter((byte)126, getResources().getString(R.string.bruli_param_126), "", 0));
					
					addParamSince("0.1.17.10", new Parameter((byte)105, getResources().getString(R.string.bruli_param_105), naProcent, 0));
					addParamSince("0.1.17.20", new Parameter((byte)127, getResources().getString(R.string.bruli_param_127), "", 0));
					
					addParamSince("0.1.17.17", new Parameter((byte)122, getResources().getString(R.string.bruli_param_122), naProcent, 0));
					addParamSince("0.1.17.20", new Parameter((byte)128, getResources().getString(R.string.bruli_param_128), "", 0));
					
					addParamBetween("0.1.17.11", "0.1.17.19", new Parameter(new ByteHistogram(12, 42)));
					addParamSince("0.1.17.20", new Parameter(new ByteHistogram(12, 30)));
					
					addTitle(R.string.param_title_TrybPodtrzymanie);
					addParamSince("0.1.17.10", new Parameter((byte)10, getResources().getString(R.string.bruli_param_010), naSekundy, 0));
					addParamSince("0.1.17.10", new Parameter((byte)13, getResources().getString(R.string.bruli_param_013), naMinuty, 0));
					addParamSince("0.1.17.10", new Parameter((byte)11, getResources().getString(R.string.bruli_param_011), naSekundy, 0));
					addParamSince("0.1.17.10", new Parameter((byte)12, getResources().getString(R.string.bruli_param_012), "", 0));
					addParamSince("0.1.17.10", new Parameter((byte)9, getResources().getString(R.string.bruli_param_009), naProcent, 0));
					
					addTitle(R.string.param_title_TrybReczny);
					addParamSince("0.1.17.10", new Parameter((byte)8, getResources().getString(R.string.bruli_param_008), naProcent, 0));
				} else if ((boilerMode == BoilerMode.TlokAuto) || (boilerMode == BoilerMode.TlokReczny)) {
					addTitle(R.string.param_title_TrybGrzanieIPodtrzymanie);
					addParamSince("0.1.17.10", new Parameter((byte)81, getResources().getString(R.string.bruli_param_081), naSekundy, 0));
					
					addTitle(R.string.param_title_TrybGrzanie);
					addParamSince("0.1.17.10", new Parameter((byte)82, getResources().getString(R.string.bruli_param_082), naSekundy, 0));
					addParamSince("0.1.17.10", new Parameter((byte)15, getResources().getString(R.string.bruli_param_015), naProcent, 0));
					addParamSince("0.1.17.12", new Parameter((byte)121, getResources().getString(R.string.bruli_param_121), "", R.array.bruli_param_121_values));
					
					addTitle(R.string.param_title_TrybPodtrzymanie);
					addParamSince("0.1.17.10", new Parameter((byte)13, getResources().getString(R.string.bruli_param_013), naMinuty, 0));
					addParamSince("0.1.17.10", new Parameter((byte)83, getResources().getString(R.string.bruli_param_083), naSekundy, 0));
					addParamSince("0.1.17.10", new Parameter((byte)84, getResources().getString(R.string.bruli_param_084), "", 0));
					addParamSince("0.1.17.11", new Parameter((byte)120, getResources().getString(R.string.bruli_param_120), "", 0));
					addParamSince("0.1.17.10", new Parameter((byte)9, getResources().getString(R.string.bruli_param_009), naProcent, 0));
					
					addTitle(R.string.param_title_TrybReczny);
					addParamSince("0.1.17.10", new Parameter((byte)8, getResources().getString(R.string.bruli_param_008), naProcent, 0));
				} else if (boilerMode == BoilerMode.Zasypowiec) {
					addTitle(R.string.param_title_Algorytm);
					addParamSince("0.1.17.10", new Parameter((byte)107, getResources().getString(R.string.bruli_param_107), naSekundy, 0));	
					addParamSince("0.1.17.10", new Parameter((byte)108, getResources().getString(R.string.bruli_param_108), naMinuty, 0));
					addParamSince("0.1.17.10", new Parameter((byte)109, getResources().getString(R.string.bruli_param_109), naProcent, 0));
					addParamSince("0.1.17.10", new Parameter((byte)110, getResources().getString(R.string.bruli_param_110), naCelsjusza, 0));
					
					addTitle(R.string.param_title_TrybReczny);
					addParamSince("0.1.17.10", new Parameter((byte)8, getResources().getString(R.string.bruli_param_008), naProcent, 0));
				} else {
					// Any other mode, including NIEZNANY when the query failed, closes the
					// activity from the loader thread.
					finish();
				}
				
			} else if (paramType.equals("advanced")) {
				// Parametry tylko do 0.1.17.9
				addParamUntil("0.1.17.9", new Parameter((byte)22, getResources().getString(R.string.bruli_param_022), naMinuty, 0));
				addParamUntil("0.1.17.9", new Parameter((byte)23, getResources().getString(R.string.bruli_param_023), naMinuty, 0));
				
				addTitle(R.string.param_title_ParametryCO);
				addParam(new Parameter((byte)38, getResources().getString(R.string.bruli_param_038), naCelsjusza, 0));
				addParam(new Parameter((byte)39, getResources().getString(R.string.bruli_param_039), naCelsjusza, 0));
				// The five-argument constructor sets a 0.1 scale here, like rows 18 and 86 below.
				addParam(new Parameter((byte)43, getResources().getString(R.string.bruli_param_043), naCelsjusza, 0, 0.1));
				addParam(new Parameter((byte)69, getResources().getString(R.string.bruli_param_069), "", R.array.bruli_param_069_values));
				addParam(new Parameter((byte)70, getResources().getString(R.string.bruli_param_070), naMinuty, 0));
				addParam(new Parameter((byte)71, getResources().getString(R.string.bruli_param_071), naMinuty, 0));
								
				addTitle(R.string.param_title_ParametryCWU);
				addParamSince("0.1.17.10", new Parameter((byte)92, getResources().getString(R.string.bruli_param_092), "", R.array.bruli_param_092_values));
				addParam(new Parameter((byte)18, getResources().getString(R.string.bruli_param_018), naCelsjusza, 0, 0.1));
				addParamUntil("0.1.17.9", new Parameter((byte)76, getResources().getString(R.string.bruli_param_076), "", R.array.YesNo));
				addParamSince("0.1.17.11", new Parameter((byte)118, getResources().getString(R.string.bruli_param_118), naCelsjusza, 0));
				addParamSince("0.1.17.10", new Parameter((byte)77, getResources().getString(R.string.bruli_param_077), naCelsjusza, 0));
				addParamSince("0.1.17.10", new Parameter((byte)86, getResources().getString(R.string.bruli_param_086), naCelsjusza, 0, 0.1));

				addTitle(R.string.param_title_WyjsciePompyMieszajacej);
				addParam(new Parameter((byte)19, getResources().getString(R.string.bruli_param_019), "", R.array.bruli_param_019_values));
				addParamSince("0.1.17.10", new Parameter((byte)115, getResources().getString(R.string.bruli_param_115), naCelsjusza, 0));
				addParamSince("0.1.17.10", new Parameter((byte)96, getResources().getString(R.string.bruli_param_096), "", R.array.YesNo));
				
				addTitle(R.string.param_title_Inne);
				addParamBetween("0.1.17.1", "0.1.17.9", new Parameter((byte)80, getResources().getString(R.string.bruli_param_080), "", R.array.bruli_param_080_values_ver1));
				addParamSince("0.1.17.10", new Parameter((byte)80, getResources().getString(R.string.bruli_param_080), "", R.array.bruli_param_080_values_ver2));

				if (boilerMode != BoilerMode.Zasypowiec) {
					addParam(new Parameter((byte)14, getResources().getString(R.string.bruli_param_014), naCelsjusza, 0));				
				}
				
				addParamSince("0.1.17.10", new Parameter((byte)97, getResources().getString(R.string.bruli_param_097), "", R.array.bruli_param_097_values));
				
				// Row 111 applies only to the two retort modes.
				if ((boilerMode == BoilerMode.RetortaTrybAuto) || (boilerMode == BoilerMode.RetortaTrybReczny)) {
					addParamSince("0.1.17.10", new Parameter((byte)111, getResources().getString(R.string.bruli_param_111), "", R.array.bruli_param_111_values));				
				}

				// Like row 14 above, row 119 is left out for Zasypowiec boilers.
				if (boilerMode != BoilerMode.Zasypowiec) {
					addParamSince("0.1.17.11", new Parameter((byte)119, getResources().getString(R.string.bruli_param_119), naMinuty, 0));	
				}
				
				addTitle(R.string.param_title_AlarmZewnetrzny);
				addParamSince("0.1.17.10", new Parameter((byte)93, getResources().getString(R.string.bruli_param_093), naSekundy, 0));
				addParamSince("0.1.17.10", new Parameter((byte)94, getResources().getString(R.string.bruli_param_094), "", R.array.YesNo));
				addParamSince("0.1.17.10", new Parameter((byte)95, getResources().getString(R.string.bruli_param_095), "", R.array.YesNo));
			}
		} else {
			// Toast tylko z watku UI
			runOnUiThread(new Runnable() {
				@Override public void run() {
					Toast.makeText(ParametersActivity.this, String.format(getResources().getString(R.string.Error0001), "0.0.1.16"), Toast.LENGTH_LONG).show();
				}
			});
		}
		
		runOnUiThread(new Runnable() {
			@Override public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Reached only from onItemClick, so the row is already applied and workerThread is idle. Each
	 * branch sets workerThread before starting its device work, so isIdle reports busy until that
	 * work ends.
	 */
	private void editParam(final Parameter param) {
		 
		// Chart rows open no dialog. They are applied again on a worker thread and the list is
		// refreshed when that finishes.
		if (param.isChart) {
			workerThread = new Thread(new Runnable() {
				public void run() {
					param.apply(connectionParams);
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});					
				}
			});
			workerThread.start();
		} else if (param.arrayResId > 0) {
			Log.d("obroNorMobile", "Current value: " + param.value);
			// Wyswietl select dialog
			final String[] arr = this.getResources().getStringArray(param.arrayResId);
			// Builds one choice for each value from the response's minValue to maxValue, taken
			// from the string array by value. For example, min 1 and max 3 give three choices:
			// arr[1], arr[2] and arr[3]. The array must have at least maxValue + 1 entries.
			final String[] choices = new String[param.readRequest.getResponse().maxValue - param.readRequest.getResponse().minValue + 1];
			for (int i = param.readRequest.getResponse().minValue; i <= param.readRequest.getResponse().maxValue; i++)
				choices[i - param.readRequest.getResponse().minValue] = arr[i];
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(param.title);
			builder.setNegativeButton(R.string.txt_Anuluj, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// The current value is turned into a checked position by subtracting minValue. With
			// min 1 and value 2, the second choice is preselected.
			builder.setSingleChoiceItems(choices, param.value - param.readRequest.getResponse().minValue, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					// The position is turned back into a device value. Picking position 2 with min
					// 1 stores 3.
					param.value = (short)(which + param.readRequest.getResponse().minValue);
					// Clearing applied before the write makes onItemClick ignore this row until
					// apply runs again.
					param.applied = false;
					adapter.notifyDataSetChanged();
					workerThread = new Thread(new Runnable() {
						public void run() {
							// The new value is copied into the write request before connect sends
							// it. apply then runs on the same row before the list is refreshed.
							param.writeRequest.getRequest().value = param.value;
							param.writeRequest.connect(connectionParams);
							param.apply(connectionParams);								
							runOnUiThread(new Runnable() {
								@Override public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
					});
					workerThread.start();
				}
			});
			// Cancel and choosing an item both dismiss the dialog. Only a choice starts a write.
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// Wyswietl edit dialog
			final TemperatureDialog dialog = new TemperatureDialog(this,
					param.readRequest.getResponse().minValue,
					param.readRequest.getResponse().maxValue,
					param.value,
					param.unit,
					param.scale);
			dialog.setTitle(param.title);
			// The OK button is looked up in the dialog's own layout, so TemperatureDialog must
			// contain dialogtemp_btn_ok.
			Button btnOK = (Button)dialog.findViewById(R.id.dialogtemp_btn_ok);
	        btnOK.setOnClickListener(new View.OnClickListener() {
	        	
				@Override public void onClick(View v) {
					dialog.dismiss();
					
					// The value read from the dialog is narrowed to a short to match param.value,
					// then sent by the same write-then-apply sequence as the choice dialog.
					param.value = (short)dialog.getValue();
					param.applied = false;
					adapter.notifyDataSetChanged();
					workerThread = new Thread(new Runnable() {
						public void run() {
							param.writeRequest.getRequest().value = param.value;
							param.writeRequest.connect(connectionParams);
							param.apply(connectionParams);								
							runOnUiThread(new Runnable() {
								@Override public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
					});
					workerThread.start();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Only sets up the list and its adapter. Loading waits until onResume, which runs again after
	 * each onNewIntent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.parameters);
		
		adapter = new ParameterAdapter(this);
		listView = (ListView)findViewById(R.id.parameters_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * Inflates params_menu. Its read item is handled in onOptionsItemSelected.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.params_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A tap goes ahead only if the user is admin or the row is a chart, no worker is running, and
	 * the row has been applied. Taps on unapplied rows and on rows whose hasText() is true are
	 * ignored without a message.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position maps directly to an adapter item, including title rows, so the cast assumes
		// every item is a Parameter.
		Parameter param = (Parameter)adapter.getItem(position);
		
		Log.d("obroNorMobile", "Param: " + param.title);
		
		if (admin || param.isChart) {
			if (isIdle()) {
				
				if (param.applied) {
					if (! param.hasText())
						editParam(param);
				}
			} else {
				Toast.makeText(this, R.string.Warning0003, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.txt_BrakUprawnien, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Replaces the stored intent, so the onResume that follows reads the new connection, device
	 * and parameter group.
	 */
	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			// The read item starts a fresh read of the current list. Any other item goes to the
			// superclass.
			case R.id.params_menu_read:
				readAllParams();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();		
		if (progressDialog != null)
			progressDialog.dismiss();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The intent must carry extras. "DeviceConnectionParam" is read before the device type is
		// checked.
		Intent i = getIntent();
		Bundle b = i.getExtras();
		connectionParams = b.getParcelable("DeviceConnectionParam");
		
		String toast = "";
		
		if (b.containsKey("DeviceType")) {
			// "DeviceType" is used as an ordinal of ControllerModel. "DeviceVersion" must be a
			// string that Version can parse, because every add helper compares against
			// deviceVersion.
			ControllerModel deviceType = ControllerModel.values()[b.getInt("DeviceType")];		
			deviceVersion = new Version(b.getString("DeviceVersion"));
			
			final String paramType = b.getString("ParamType");			
			admin = b.getBoolean("Admin");
			
			// eCoal and eCoal24 share the same loader and parameter lists.
			if ((deviceType == ControllerModel.eCoal) ||
					(deviceType == ControllerModel.eCoal24)) {
				
				// Loading makes blocking device calls through ProgramTask.connect, so it runs off
				// the UI thread. readAllParams runs in the same thread, so reads start only after
				// the list is built. This thread is not kept in workerThread, so isIdle() does not
				// see it; it waits for an earlier resume's loader and reader to end.
				final Thread previous = loaderThread;
				// The new thread is stored in loaderThread before it starts, and it captures the
				// previous loader so awaitPrevious can join it and the worker it left.
				Thread t = loaderThread = new Thread(new Runnable() {					
					@Override
					public void run() {
						awaitPrevious(previous);
						loadEcoalParams(paramType, deviceVersion);
						
						readAllParams();
					}
				});
				t.start();
				
			} else if (deviceType == ControllerModel.Bruli) {
				// Same ordering as the eCoal branch: wait for the earlier loader and worker,
				// rebuild the Bruli list, then read it.
				final Thread previous = loaderThread;
				Thread t = loaderThread = new Thread(new Runnable() {					
					@Override
					public void run() {
						awaitPrevious(previous);
						loadBruliParams(paramType, deviceVersion);
						
						readAllParams();
					}
				});
				t.start();
				
			} else {
				// Any other controller model gets a short toast and no loading, so the list keeps
				// its previous content.
				toast = "Nieznany typ sterownika: " + deviceType;
			}
		} else {
			toast = "Niezdefiniowano typu sterownika.";
		}
		
		// A toast is shown only when one of the two error paths set a message.
		if (! toast.isEmpty())
			Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}

}
