/*
 * Keeps one controller's identity and live status and refreshes them on a background thread while
 * sending changes to a listener on the thread that built the object. run first reads the name,
 * model and firmware version once through ScheduleTask, then polls a StatusTask every
 * refreshSeconds. lastUpdate serves as a generation stamp: start and updateTimestamp overwrite it,
 * and each thread keeps running only while the stamp it began with is still current. The
 * connection parameters, name, model, version and status survive a Parcel round trip, but the
 * listener, user level and initialized flag do not.
 */
package pl.obronor.android.obronor.device;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Calendar;

import pl.obronor.android.obronor.data.ArchiveData;
import pl.obronor.android.obronor.data.DeviceTypes;
import pl.obronor.android.obronor.data.DeviceTypes.ControllerModel;
import pl.obronor.android.obronor.data.DeviceTypes.UserLevel;
import pl.obronor.android.obronor.data.dataStatus;
import pl.obronor.android.obronor.task.ScheduleTask;
import pl.obronor.android.obronor.task.StatusTask;
import pl.dorbezo.android.Version;

/**
 * Parametry urządzenia ze statusem
 */
public class Device implements Parcelable, Runnable {

	private final String threadName = "Device Thread";

	/**
	 * Created in the constructor, so it posts to the Looper of the constructing thread, which must
	 * have one; listener callbacks therefore never run on the polling thread.
	 */
	private Handler handler;

	private DeviceConnectionParam connectionParam;
	private String name = "";
	private DeviceListener listener;
	private ControllerModel deviceType = ControllerModel.Unknown;
	private Version firmwareVersion = null;
	private volatile long lastUpdate = 0;
	/**
	 * Set on the first pass of run and never cleared, so a restarted thread on the same object
	 * skips the identity reads; an unparcelled copy starts false and reads them again.
	 */
	private boolean initialized = false;
	private ArchiveData lastData = null;

	// Poziom uprawnień użytkownika w urządzeniu
	private UserLevel userLevel = UserLevel.None;
	private dataStatus status = null;

	public boolean active = false;

	public Device(DeviceConnectionParam cParam) {
		this.connectionParam = cParam;
		this.handler = new Handler();
	}

	/**
	 * Skips posting entirely when no listener is set at call time, whereas notifyListener checks
	 * the listener only when the posted runnable runs.
	 */
	private void notifyStatus(final ConnectionResult.Status result, final dataStatus status) {

		if (listener!=null) {
			handler.post (new Runnable() { 
				public void run() {
					listener.onStatusChanged(result, status);
				}
			});
		}
	}

	/**
	 * Used only when connectDirectly is false; getName ignores this value for direct connections.
	 */
	private String fetchName() {
		// Nazwa będzie tylko przy połączeniu pośrednim
		return ConnectionResult.readName(connectionParam);
	}

	private ControllerModel readDeviceType() {
		// The request is fixed by the three bytes; the model is parsed from the response text, and
		// any result other than Ok gives Unknown.
		ScheduleTask task = new ScheduleTask((byte) 5, (byte) 0, (byte) 3);

		if (task.connect(connectionParam) == ConnectionResult.Status.Ok) {
			return DeviceTypes.parseDeviceType(task.getResponse().text);
		}

		return ControllerModel.Unknown;
	}

	private Version readVersion() {
		// Same request shape as readDeviceType with a different last byte; a failed connection
		// leaves the version null, which writeToParcel encodes with a 0 flag.
		ScheduleTask task = new ScheduleTask((byte) 5, (byte) 0, (byte) 2);

		if (task.connect(connectionParam) == ConnectionResult.Status.Ok) {
			return new Version(task.getResponse().text);
		}

		return null;
	}

	private void notifyListener() {
		handler.post (new Runnable() { 
			public void run() {
				if (listener!=null) {
					listener.onDeviceUpdated(Device.this);
				}
			}
		});
	}

	public DeviceConnectionParam getConnectionParam() {
		return connectionParam;
	}

	/* Virtual Parcel methods */

	public static final Creator<Device> CREATOR = new Creator() {

		@Override
		public Device[] newArray(int size) {
			return newDeviceArray(size);
		}

		@Override
		public Device createFromParcel(Parcel in) {
			return readDevice(in);
		}

		public Device[] newDeviceArray(int size) {
			return new Device[size];
		}

		// Reads the connection parameters first because writeToParcel writes them first and the
		// constructor needs them; the rest is then read in place.
		public Device readDevice(Parcel in) {
			DeviceConnectionParam connectionParam = in
					.readParcelable(DeviceConnectionParam.class.getClassLoader());
			Device device = new Device(connectionParam);
			device.readFromParcel(in);
			return device;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must read in exactly the order writeToParcel writes: name, model ordinal, then a 1/0
	 * presence flag before each optional Parcelable. The ordinal indexes ControllerModel.values(),
	 * so both ends need the same enum order.
	 */
	public void readFromParcel(Parcel in) {
		name = in.readString();
		deviceType = ControllerModel
				.values()[in.readInt()];
		if (in.readInt() == 1) {
			firmwareVersion = in
					.readParcelable(Version.class.getClassLoader());
		} else {
			firmwareVersion = null;
		}
		if (in.readInt() == 1) {
			status = in
					.readParcelable(dataStatus.class.getClassLoader());
		} else {
			status = null;
		}
	}

	public void setListener(DeviceListener listener) {
		this.listener = listener;
	}

	/**
	 * Zwraca nazwę urządzenia
	 */
	public String getName() {
		// A direct connection shows the host address; otherwise the name read in run, which stays
		// "" until the first pass fetches it.
		return "" + (connectionParam.connectDirectly ? connectionParam.host : name);
	}

	public dataStatus getStatus() {
		return status;
	}

	public UserLevel getUserLevel() {
		return userLevel;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(connectionParam, flags);
		dest.writeString(name);
		dest.writeInt(deviceType.ordinal());
		if (firmwareVersion != null) {
			dest.writeInt(1);
			dest.writeParcelable(firmwareVersion, flags);
		} else {
			dest.writeInt(0);
		}
		if (status != null) {
			dest.writeInt(1);
			dest.writeParcelable(status, flags);
		} else {
			dest.writeInt(0);
		}
	}

	public ControllerModel getDeviceType() {
		return deviceType;
	}

	public String getTypeName() {
		switch (deviceType) {
		case eCoal:
			return "eCoal.pl";
		case Bruli:
			return "bruli.pl";
		default:
			return deviceType.toString();
		}
	}

	public Version getVersion() {
		return firmwareVersion;
	}

	/**
	 * The new stamp is written before the thread starts, so the thread picks it up as its own id
	 * and any older thread sees a different value and stops after its current sleep.
	 */
	public void start() {
		Calendar cal = Calendar.getInstance();
		lastUpdate = cal.getTimeInMillis();

		new Thread(this).start();
	}

	/**
	 * Changes the stamp without starting a thread, which only makes the running loop end.
	 */
	public void updateTimestamp() {
		Calendar cal = Calendar.getInstance();
		lastUpdate = cal.getTimeInMillis();
	}

	@Override
	public void run() {
		// For example, if start ran at time 1000 and later at 5000, the first thread keeps 1000
		// and leaves its loop as soon as it sees 5000.
		long currentId = lastUpdate;
		// Each thread makes its own task on its first pass, so one still ending its pass after a
		// restart does not share a connection with the new one.
		StatusTask reader = null;

		Log.d(threadName, "Wątek [" + currentId + "] uruchomiony. "
				+ connectionParam.lastId);

		// Any change of lastUpdate, through start or updateTimestamp, ends this loop after the
		// current pass and its sleep.
		while (currentId == lastUpdate) {
			if (!initialized) {
				initialized = true;

				if (!connectionParam.connectDirectly) {
					name = fetchName();
					notifyListener();
				}

				// Each step posts its own update so the listener sees the name, model and version
				// appear one at a time.
				deviceType = readDeviceType();
				notifyListener();

				firmwareVersion = readVersion();
				notifyListener();
			}

			if (reader == null) {
				reader = new StatusTask();
			}

			dataStatus newStatus = null;
			ConnectionResult.Status result = reader.connect(connectionParam);

			// On failure status becomes null and the listener receives a null status, while userLevel
			// keeps its last good value.
			if (result == ConnectionResult.Status.Ok) {
				userLevel = reader.getStatus().userLevel;
				status = reader.getStatus();
				newStatus = reader.getStatus();
			} else {
				newStatus = null;
				status = null;
			}

			notifyStatus(result, newStatus);

			try {
				// With the default refreshSeconds of 2 this waits 2000 ms; an interrupt only cuts
				// the wait short and the loop condition is checked as usual.
				Thread.sleep(connectionParam.refreshSeconds * 1000);
			} catch (InterruptedException e) {
			}

		}

		Log.d(threadName, "Wątek [" + currentId + "] zakończony. "
				+ connectionParam.lastId);
	}
}
