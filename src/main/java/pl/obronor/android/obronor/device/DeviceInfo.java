package pl.obronor.android.obronor.device;

/**
 * Jeden sterownik z listy panelu, tak jak go czyta DeviceList.parse.
 */
public class DeviceInfo {
	public long id;
	public int alarmCount;
	// Kod programu: 1 bruli.pl, 2 eCoal.pl, 10 eCoal.pl 2.4
	public int type;
	public String connected;
	// 10 oznacza online
	public int state;
	// Grupa uprawnień 0-3
	public int group;
	public String version;
	public String name;
}
