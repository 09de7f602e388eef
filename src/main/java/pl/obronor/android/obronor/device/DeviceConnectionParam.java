/*
 * Holds the address, credentials and polling settings for one controller connection, filled from
 * constructor defaults, shared preferences or a Parcel. load reads most fields from the
 * "obroNorMobile" preferences, while refreshSeconds, timeout and note keep their constructor
 * values. writeToParcel and readFromParcel must keep the same field order, and note is not carried
 * across a Parcel.
 */
package pl.obronor.android.obronor.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import pl.obronor.android.obronor.R;

/**
 * Parametry podłączenia.
 * 
 */
public class DeviceConnectionParam implements Parcelable {

	// Adres urządzenia - adres IP lub adres na eSterowniku
	public String host;
	/**
	 * Used for the direct connection and, in load, as the fallback for the separate login fields
	 * when those are not stored.
	 */
	public String user;
	public String password;

	// Dane logowania - dla eC
	public String obronorUser = "";
	public String obronorPass = "";

	public boolean connectDirectly;
	/**
	 * -1 means no stored id, both in the constructor and as the load default.
	 */
	public long lastId;
	public int refreshSeconds;
	public int timeout;
	public boolean dontUseSsl;

	public String note;

	/**
	 * These values stay in effect only where load or readFromParcel do not overwrite them; load
	 * replaces host, user and password with "" when nothing is stored.
	 */
	public DeviceConnectionParam() {
		host = "192.168.0.98";
		user = "admin";
		password = "admin";
		obronorUser = "";
		obronorPass = "";
		connectDirectly = true;
		lastId = -1;
		refreshSeconds = 2;
		timeout = 10;
		dontUseSsl = false;
		note = "";
	}

	/**
	 * A fresh object is returned on each call; nothing here writes back to the preferences.
	 */
	public static DeviceConnectionParam load(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"obroNorMobile", Context.MODE_PRIVATE);

		DeviceConnectionParam cParam = new DeviceConnectionParam();
		cParam.host = pref.getString(
				context.getResources().getString(R.string.device_config_ip), "");
		cParam.user = pref
				.getString(context.getResources().getString(
						R.string.device_config_user), "");
		cParam.password = pref.getString(
				context.getResources().getString(R.string.device_config_pass),
				"");
		cParam.connectDirectly = pref.getBoolean(context.getResources()
				.getString(R.string.device_config_ConnectDirectly), false);
		cParam.lastId = pref.getLong(
				context.getResources().getString(R.string.device_config_lastId),
				-1L);

		// WArtości domyślne dla eC to te, którę są do sterownika
		cParam.obronorUser = pref.getString(
				context.getResources()
						.getString(R.string.CONFIG_OBRONOR_USER), cParam.user);
		cParam.obronorPass = pref.getString(
				context.getResources()
						.getString(R.string.CONFIG_OBRONOR_PASS), cParam.password);
		cParam.dontUseSsl = pref
				.getBoolean(
						context.getResources().getString(R.string.CONFIG_OBRONOR_DONTUSESSL),
						false);

		return cParam;
	}

	/* Virtual Parcel methods */

	public static final Creator<DeviceConnectionParam> CREATOR = new Creator() {

		@Override
		public DeviceConnectionParam[] newArray(int size) {
			return newParamArray(size);
		}

		@Override
		public DeviceConnectionParam createFromParcel(
				Parcel in) {
			return readParam(in);
		}

		public DeviceConnectionParam[] newParamArray(int size) {
			return new DeviceConnectionParam[size];
		}

		public DeviceConnectionParam readParam(Parcel in) {
			DeviceConnectionParam connectionParam = new DeviceConnectionParam();
			connectionParam.readFromParcel(in);
			return connectionParam;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel source) {
		host = source.readString();
		user = source.readString();
		password = source.readString();
		obronorUser = source.readString();
		obronorPass = source.readString();
		// Written as 1 or 0 by writeToParcel, so any other value reads as false.
		dontUseSsl = (source.readInt() == 1);

		// A one-element array matches writeBooleanArray in writeToParcel, which stores the array
		// length before its items.
		boolean[] values = new boolean[1];
		source.readBooleanArray(values);
		connectDirectly = values[0];
		lastId = source.readLong();
		refreshSeconds = source.readInt();
		timeout = source.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(host);
		dest.writeString(user);
		dest.writeString(password);

		dest.writeString(obronorUser);
		dest.writeString(obronorPass);
		dest.writeInt(dontUseSsl?1:0);

		dest.writeBooleanArray(new boolean[] { connectDirectly });

		dest.writeLong(lastId);
		dest.writeInt(refreshSeconds);
		dest.writeInt(timeout);
	}
}
