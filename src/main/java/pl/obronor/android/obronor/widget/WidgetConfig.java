/*
 * Holds one home screen widget's settings, namely the chosen device id and name and four tile data
 * sources. It stores them in a private SharedPreferences file under keys made of a prefix plus the
 * widget id. Sources are kept as TileSource ordinals, so the enum order is part of the stored
 * format. saveConfig writes all six keys, deleteConfig removes them, and loadConfig rebuilds an
 * instance only when the name key exists.
 */
package pl.obronor.android.obronor.widget;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetConfig {
	/**
	 * A negative id means no device chosen yet; the configure screen will not save while it is
	 * negative.
	 */
	private long deviceId = -1;
	private String deviceName = "< Brak >";

	private static final String CONFIG_NAME = "pl.dorbezo.android.obronor.widget.CONFIG";
	private static final String CONFIG_PREFIX_NAME = "NAME_";
	private static final String CONFIG_PREFIX_ID = "ID_";
	private static final String CONFIG_PREFIX_TILE0 = "TILE_0_";
	private static final String CONFIG_PREFIX_TILE1 = "TILE_1_";
	private static final String CONFIG_PREFIX_TILE2 = "TILE_2_";
	private static final String CONFIG_PREFIX_TILE3 = "TILE_3_";

	public static enum TileSource
	{		
		/**
		 * Saved and displayed by ordinal: reordering or inserting constants changes what existing
		 * widgets show and which label is picked.
		 */
		TEMP_CO, TEMP_CWU, TEMP_POD, TEMP_POWR, TEMP_SPALIN, TEMP_WEW, TEMP_Podlogowa, TEMP_ZEW, Dmuchawa, Zbiornik;
	}

	/**
	 * Default tiles by ordinal: TEMP_CO, TEMP_SPALIN, TEMP_CWU, TEMP_ZEW.
	 */
	private int sources[] = new int[] {0, 4, 1, 7};

	public long getDeviceId(){
		return deviceId;
	}

	/**
	 * Index must be 0..3; a stored ordinal outside the enum range throws here.
	 */
	public TileSource getSource(int index){
		return TileSource.values()[sources[index]];
	}

	public void setSource(int index, TileSource source){
		sources[index] = source.ordinal();
	}


	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public static void deleteConfig(Context context, int appWidgetId){
		SharedPreferences p = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.remove(CONFIG_PREFIX_NAME + appWidgetId);
		e.remove(CONFIG_PREFIX_ID + appWidgetId);
		e.remove(CONFIG_PREFIX_TILE0 + appWidgetId);
		e.remove(CONFIG_PREFIX_TILE1 + appWidgetId);
		e.remove(CONFIG_PREFIX_TILE2 + appWidgetId);
		e.remove(CONFIG_PREFIX_TILE3 + appWidgetId);
		// commit writes synchronously before returning.
		e.commit();
	}

	public static void saveConfig(Context context, int appWidgetId, WidgetConfig config){
		SharedPreferences p = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putString(CONFIG_PREFIX_NAME + appWidgetId, config.deviceName);
		e.putLong(CONFIG_PREFIX_ID + appWidgetId, config.deviceId);
		e.putInt(CONFIG_PREFIX_TILE0 + appWidgetId, config.sources[0]);
		e.putInt(CONFIG_PREFIX_TILE1 + appWidgetId, config.sources[1]);
		e.putInt(CONFIG_PREFIX_TILE2 + appWidgetId, config.sources[2]);
		e.putInt(CONFIG_PREFIX_TILE3 + appWidgetId, config.sources[3]);
		e.commit();
	}

	public static WidgetConfig loadConfig(Context context, int appWidgetId){
		SharedPreferences p = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		// The name key marks a saved widget: without it the result is null, while the other keys
		// fall back to defaults if missing.
		if (p.contains(CONFIG_PREFIX_NAME + appWidgetId)){
			WidgetConfig config = new WidgetConfig();

			config.deviceName = p.getString(CONFIG_PREFIX_NAME + appWidgetId, "<brak nazwy>");
			config.deviceId = p.getLong(CONFIG_PREFIX_ID + appWidgetId, 0);
			config.sources[0] = p.getInt(CONFIG_PREFIX_TILE0 + appWidgetId, config.sources[0]);
			config.sources[1] = p.getInt(CONFIG_PREFIX_TILE1 + appWidgetId, config.sources[1]);
			config.sources[2] = p.getInt(CONFIG_PREFIX_TILE2 + appWidgetId, config.sources[2]);
			config.sources[3] = p.getInt(CONFIG_PREFIX_TILE3 + appWidgetId, config.sources[3]);
			return config;
		} else {
			return null;
		}
	}

	public static boolean hasConfig(Context context, int appWidgetId){
		SharedPreferences p = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		return p.contains(CONFIG_PREFIX_NAME + appWidgetId);
	}
}
