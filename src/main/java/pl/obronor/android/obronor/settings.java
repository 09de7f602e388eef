package pl.obronor.android.obronor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Ustawienia połączenia, zapisywane w preferencjach "obroNorMobile", z których czyta
 * DeviceConnectionParam.load.
 */
public class settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("obroNorMobile");
		addPreferencesFromResource(R.xml.settings);
	}
}
