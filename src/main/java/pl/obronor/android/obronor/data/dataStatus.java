/*
 * Decodes the controller's little-endian status packet into public fields and provides helpers
 * that turn those fields into display text. The fields cover sensor states and temperatures,
 * outputs, set points, alarm bits, the clock and event timing. parse keeps a copy of the raw
 * bytes, and Parcelable transfer sends only those bytes, so the receiving side rebuilds every
 * field by parsing again. Newer packets add optional tail sections; parse stops at the first one
 * that is missing, and fields it never reaches keep their earlier values.
 */
package pl.obronor.android.obronor.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import pl.obronor.android.obronor.R;
import pl.obronor.android.obronor.data.DeviceTypes.AiStatus;
import pl.obronor.android.obronor.data.DeviceTypes.AlarmCode;
import pl.obronor.android.obronor.data.DeviceTypes.ControlMode;
import pl.obronor.android.obronor.data.DeviceTypes.ControllerModel;
import pl.obronor.android.obronor.data.DeviceTypes.DayNightMode;
import pl.obronor.android.obronor.data.DeviceTypes.PumpType;
import pl.obronor.android.obronor.data.DeviceTypes.RoomRegulator;
import pl.obronor.android.obronor.data.DeviceTypes.UserLevel;
import pl.dorbezo.android.Version;

public class dataStatus extends DeviceData implements Parcelable
{
	/**
	 * One temperature input; state decides whether the temperature number is shown or replaced by
	 * a marker.
	 */
	public class SensorReading
	{
		public AiStatus state = AiStatus.AI_NONE;
		public float temperature;
		
		public String getDisplayText()
		{
			switch(state)
			{
			case AI_ERR:
				return "Błąd";
			case AI_NONE:
				return "----";
			case AI_OK:
				return temperature + " °C";
			}
			return "";
		}
		
		public String getShortText()
		{
			switch(state)
			{
			case AI_ERR:
				return "E";
			case AI_NONE:
				return "---";
			case AI_OK:
				return temperature + "°";
			}
			return "";
		}
	}
	
	/**
	 * Sensors 1 to 8 take their state from packet bytes 0x00 to 0x07 and their temperature from
	 * the two-byte pairs starting at 0x08.
	 */
	public SensorReading sensor1, sensor2, sensor3, sensor4, sensor5, sensor6, sensor7, sensor8;
	public byte 		statusFlags, pumpState;
	public ControlMode controlMode;
	public byte			param050Index, param016Index;
	public byte			coSetPoint, cwuSetPoint, blowerPower;
	public int			alarmMask;
	public int			stateMask;
	public PumpType		pumpType;
	public UserLevel	userLevel;
	public Calendar		currentTime;
	public boolean		pumpOn, fanOn, heaterOn;
	public float 		roomDaySetPoint, roomNightSetPoint, returnTemp, feedTemp;
	public RoomRegulator	roomRegulator;
	public DayNightMode roomDayNightMode;
	public int 			runSeconds;
	public Calendar		nextEventTime;
	public int 			delayMinutes;
	public int 			tankLevel, auxStatus2;
	public float 		floorDaySetPoint, floorNightSetPoint;
	public DayNightMode	floorDayNightMode;
	public Boolean		extraFlag;
	
	/**
	 * Copy of the last parsed packet, and the only data written to a Parcel.
	 */
	private byte[]		rawData = new byte[0];
	
	// ===============================================================
	// Metody do odczytywania z bitstream
	// ===============================================================
	
	private float readTemperature(byte[] data, int startIndex)
	{
		// Combines two bytes low first, then casts to short so the value is signed tenths of a
		// degree: bytes 0xFB 0xFF give -5, returned as -0.5.
		int temp = (0x00FF & data[startIndex]);
		temp |= (0x00FF & data[startIndex+1]) << 8;
		return (short) temp / 10.0f;
	}
	
	/**
	 * Two bytes, low first, with no sign extension, so the result lies in 0 to 65535.
	 */
	private int readUnsignedShort(byte[] data, int indexLo, int indexHi)
	{
		int temp = (0x0000FF & data[indexLo]);
		temp |= (0x0000FF & data[indexHi]) << 8;
		return temp;
	}

    /**
     * Assembles a 32-bit value from four arbitrary positions, least significant first, so a field
     * split across the packet can be joined.
     */
    private int readInt32(byte[] data, int index0, int index1, int index2, int index3) {
        int temp = (0x000000FF & data[index0]);
        temp |= (0x000000FF & data[index1]) << 8;
        temp |= (0x000000FF & data[index2]) << 16;
        temp |= (0x000000FF & data[index3]) << 24;
        return temp;
    }

	/**
	 * Maps the raw sensor state byte: 0 is OK, 1 is not present and 2 is error; any other value
	 * yields null.
	 */
	private AiStatus decodeSensorState(byte data)
	{
		switch (data)
		{
		case 0x00:
			return AiStatus.AI_OK;
		case 0x01:
			return AiStatus.AI_NONE;	
		case 0x02:
			return AiStatus.AI_ERR;
		}
		
		return null;
	}
	
	// ===============================================================
	// Metody
	// ===============================================================
	
	public String formatTime()
	{
		if(currentTime == null)
			return "";
		
	    SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yyyy HH:mm", Locale.getDefault());
	    return ft.format(currentTime.getTime());
	}

    /** Ilość aktywnych alarmów */
	public int countAlarms()
	{
		int result = 0;
        // Counts the set bits across all 32 bits of alarmMask; a mask of 0x0005 gives 2.
        for(int i = 0; i < 32; ++i)
			if((alarmMask & (1 << i)) != 0)
				result++;
		
		return result;
	}

    /** Czy bit danego wejścia jest ustawiony w masce stanu */
	public boolean hasAlarm(DeviceTypes.InputSource outputSource)
	{
		// Bit n of stateMask stands for the input whose ordinal is n, so the input enum order has
		// to match the packet's bit order.
		return (stateMask & (1 << outputSource.ordinal())) != 0;
	}

    /** Czy bit danego wyjścia jest ustawiony we flagach statusu */
    public boolean hasStatusFlag(DeviceTypes.OutputSource source)
    {
        return (statusFlags & (1 << source.ordinal())) != 0;
    }
	
	public String getAlarmsText(Context context)
	{
		String result = "";

        for(int i = 0; i < 32; ++i)
        {
			int mask = (1 << i);

            if((alarmMask & mask) != 0)
            {
				if(!result.equals(""))
					result += ", ";
				// Bit i is looked up as the i-th AlarmCode; a bit with no matching code throws
				// inside the try and is shown as <Alarm:i> instead.
				try {
                    AlarmCode code = AlarmCode.values()[i];

                    result += AlarmArchive.alarmName(context, code);
				} catch (Exception e) {
					result += "<Alarm:" + i + ">";
				}
			}
		}

		return result;
	}

    /**
     * Tryb sterowania.
     * @param context Kontekst.
     * @return tryb: "ręczny" lub "automatyczny"
     */
	public String getModeText(Context context)
	{
		return controlMode == ControlMode.TrybAutomatyczny ?
				context.getResources().getString(R.string.State_ModeAuto) :
				context.getResources().getString(R.string.State_ModeManual);
	}

    /**
     * Tekst wartości parametru 078.
     * @param controllerModel Model kontrolera
     * @param context Kontekst
     * @return Tekst wartości parametru 078
     */
    public String getParam078Text(ControllerModel controllerModel, Context context)
    {
        // The roomRegulator ordinal indexes the model's string array, so each array has to follow
        // the enum order.
        if(controllerModel == ControllerModel.Bruli)
            return context.getResources().getStringArray(R.array.bruli_param_078_values)[roomRegulator.ordinal()];
        else
            return context.getResources().getStringArray(R.array.ecoal_param_078_values)[roomRegulator.ordinal()];
    }

	public String getParam050Text(ControllerModel controllerModel, Context context)
	{
		if(controllerModel == ControllerModel.Bruli)
			return context.getResources().getStringArray(R.array.bruli_param_050_values)[param050Index];
		else
			return context.getResources().getStringArray(R.array.ecoal_param_050_values)[param050Index];
	}
	
	public String getParam016Text(ControllerModel controllerModel, Version firmwareVersion, Context context)
	{
		if(firmwareVersion == null)
			return "";
		else if(controllerModel == ControllerModel.Bruli)
			return context.getResources().getStringArray(R.array.bruli_param_016_values_ver2)[param016Index];
		else if(firmwareVersion.compareVersion(new Version("0.3.0.0")) <= 0)
			return context.getResources().getStringArray(R.array.ecoal_param_016_values_0_3_0_0)[param016Index];
		else
			return context.getResources().getStringArray(R.array.ecoal_param_016_values)[param016Index];
	}
	
	public String getNextEventText()
	{
		if(nextEventTime == null)
			return "---";
		
		// The event time is cloned so that adding the delay leaves nextEventTime unchanged. An
		// event at 10:00 with delayMinutes 15 shows as 10:15, unless that is already before
		// currentTime.
		Calendar realEventTime = (Calendar) nextEventTime.clone();
		realEventTime.add(Calendar.MINUTE, delayMinutes);
		
		if(realEventTime.getTimeInMillis() < currentTime.getTimeInMillis())
			return "---";

        SimpleDateFormat ft = new SimpleDateFormat ("dd MMM HH:mm", Locale.getDefault());
		return ft.format(realEventTime.getTime());
	}

	/** Konstruktor */
	public dataStatus()
	{
		sensor1 = new SensorReading();
		sensor2 = new SensorReading();
		sensor3 = new SensorReading();
		sensor4 = new SensorReading();
		sensor5 = new SensorReading();
		sensor6 = new SensorReading();
		sensor7 = new SensorReading();
		sensor8 = new SensorReading();
		alarmMask = 0;
		stateMask = 0;
		userLevel = UserLevel.None;
		// extraFlag is a boxed Boolean, so it is set here to keep it from being null until a
		// packet long enough to carry it arrives.
		extraFlag = false;
	}
	
	// ===============================================================
	// Parcelable
	// ===============================================================

    @Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The length goes first so readFromParcel knows how many bytes to read; an empty array
        // writes only the length.
        dest.writeInt(rawData.length);
		if(rawData.length > 0)
			dest.writeByteArray(rawData);
    }

	public static final Parcelable.Creator<dataStatus> CREATOR = new Parcelable.Creator<dataStatus>() {
        public dataStatus createFromParcel(Parcel in) {
        	dataStatus result = new dataStatus();
        	result.readFromParcel(in);
            return result;
        }

        public dataStatus[] newArray(int size) {
            return new dataStatus[size];
        }
    };

	/** Odczytywanie statusu */
	public void readFromParcel(Parcel in)
    {
		// Reads in the order writeToParcel wrote, length and then bytes, and parses those bytes
		// again to restore every field.
		int length = in.readInt();
		if(length > 0)
		{
			byte[] temp = new byte[length];
			in.readByteArray(temp);
			parse(temp);
		}
    }

	/** Dekodowanie danych */
	@Override
	public boolean parse(byte[] data) {
		
		// The copy is kept even if decoding later fails, so a Parcel still carries the bytes as
		// received.
		rawData  = data.clone();

		try
		{
            // Odczytywanie statusu
			ByteBuffer stream = ByteBuffer.wrap(data);
            stream.order(ByteOrder.LITTLE_ENDIAN);

			sensor1.state = decodeSensorState(data[0x0000]);
			sensor2.state = decodeSensorState(data[0x0001]);
			sensor3.state = decodeSensorState(data[0x0002]);
			sensor4.state = decodeSensorState(data[0x0003]);
			sensor5.state = decodeSensorState(data[0x0004]);
			sensor6.state = decodeSensorState(data[0x0005]);
			sensor7.state = decodeSensorState(data[0x0006]);
			sensor8.state = decodeSensorState(data[0x0007]);
			
			sensor1.temperature = readTemperature(data, 0x0008);
			sensor2.temperature = readTemperature(data, 0x000A);
			sensor3.temperature = readTemperature(data, 0x000C);
			sensor4.temperature = readTemperature(data, 0x000E);
			sensor5.temperature = readTemperature(data, 0x0010);
			sensor6.temperature = readTemperature(data, 0x0012);
			sensor7.temperature = readTemperature(data, 0x0014);
			sensor8.temperature = readTemperature(data, 0x0016);

			statusFlags = data[0x0018];
			pumpState   = data[0x0019];
			// Enum bytes index values() directly; an out-of-range or negative byte throws, and
			// parse then returns false.
			controlMode = ControlMode.values()[data[0x001A]];
			
			param050Index = data[0x001B];
			param016Index = data[0x001C];
			
			coSetPoint = data[0x001D];
			cwuSetPoint = data[0x001E];
			blowerPower = data[0x001F];
			
            // Packets longer than 0x37 extend the alarm mask to 32 bits, with the high half at
            // 0x36 and 0x37: 01 00 at 0x20 and 02 00 at 0x36 give 0x00020001. Shorter packets have
            // only the low 16 bits.
            alarmMask    = data.length > 0x0037 ?
                            readInt32(data, 0x0020, 0x0021, 0x0036, 0x0037) :
                            readUnsignedShort(data, 0x0020, 0x0021);

			pumpType  = PumpType.values()[data[0x0022]];
			userLevel = UserLevel.values()[data[0x0023]];
			
			currentTime = Calendar.getInstance();
			// The year is stored as an offset from 2000 and the month as 1 to 12, which is
			// converted to Calendar's zero-based month.
			currentTime.set(data[0x0024] + 2000,
							data[0x0025] - 1,
							data[0x0026],
							data[0x0027],
							data[0x0028],
							data[0x0029]);

			pumpOn   = data[0x002A] == 1;
			fanOn    = data[0x002B] == 1;
			heaterOn = data[0x002C] == 1;
			
			// From here the packet may end early; each check returns success and leaves the later
			// fields unchanged.
			if(data.length <= 0x002D)
				return true;

			roomRegulator = RoomRegulator.values()[data[0x002D]];

			if(data.length <= 0x002E)
				return true;

			roomDayNightMode = DayNightMode.values()[data[0x002E]];

			if(data.length <= 0x0035)
				return true;
			
			// Room set points are signed tenths: a stored 215 becomes 21.5.
			roomDaySetPoint   = stream.getShort(0x002F) / 10.0f;
			roomNightSetPoint = stream.getShort(0x0031) / 10.0f;
			returnTemp        = data[0x0033];
			feedTemp          = data[0x0034];

			stateMask = data[0x0035];

			// Integer.MAX_VALUE marks a packet too short to carry the run time.
			if(data.length > 0x003B)
				runSeconds = stream.getInt(0x0038);
			else
				runSeconds = Integer.MAX_VALUE;
				
			// When the packet lacks the event bytes, nextEventTime stays at the phone's current
			// time at the moment of parsing.
			nextEventTime = Calendar.getInstance();
			if(data.length > 0x0040)
			nextEventTime.set(data[0x003C] + 2000,
								data[0x003D] - 1,
								data[0x003E],
								data[0x003F],
								data[0x0040],
								0);

			// Integer.MAX_VALUE remains when neither delay form fits the packet.
			delayMinutes = Integer.MAX_VALUE;
            // The long form joins a 24-bit count from 0x41, 0x42 and 0x45, low byte first, so
            // 0x10, 0x00 and 0x01 give 65552. The medium form reads only the unsigned 16 bits at
            // 0x41.
            if(data.length > 0x0045)
            {
				delayMinutes = (stream.get(0x0041) & 0x000000FF) |
							   ((stream.get(0x0042) & 0x000000FF) << 8) |
							   ((stream.get(0x0045) & 0x000000FF) << 16);
            }
            else if(data.length > 0x0042)
			{
				delayMinutes = stream.getShort(0x0041) & 0x0000FFFF;
			}

			tankLevel = 0x007F; // 0x7F gdy brak w pakiecie
			if(data.length > 0x0043)
				tankLevel = data[0x0043];

			auxStatus2 = 0x007F; // 0x7F gdy brak w pakiecie
			if(data.length > 0x0044)
				auxStatus2 = data[0x0044];

			// Each remaining field is read only if its last byte lies within the packet; otherwise
			// it keeps its earlier value.
			if(data.length > 0x0047)
				floorDaySetPoint = stream.getShort(0x0046) / 10.0f;

			if(data.length > 0x0049)
				floorNightSetPoint = stream.getShort(0x0048) / 10.0f;
			
			if(data.length > 0x004A)
				floorDayNightMode = DayNightMode.values()[stream.get(0x004A)];
			
			if(data.length > 0x004B)
				extraFlag = stream.get(0x004B) == 1;

			return true;
		}
		catch(Exception e)
		{
			// Reading past the end of a short packet, or an enum byte outside its range, ends
			// here; fields already set keep their new values.
			Log.e("obroNorMobile", "Błąd parsowania statusu: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
}
