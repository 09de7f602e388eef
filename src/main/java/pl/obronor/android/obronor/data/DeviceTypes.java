/*
 * Groups the enums shared by the data and task code, plus a lookup from the controller's reported
 * type string to a model. AlarmCode ordinals index a string array in AlarmArchive, and SensorType
 * ordinals in ArchiveData set byte offsets. For those enums the constant order is part of the data
 * format.
 */
package pl.obronor.android.obronor.data;

import android.util.Log;

public class DeviceTypes {

	/**
	 * Matches only these four exact, case-sensitive strings; anything else, even a near match,
	 * gives Unknown.
	 */
	public static ControllerModel parseDeviceType(String stringType) {
		Log.d("DeviceType", "Type: " + stringType);

		//eCoal
		if (stringType.equals("eCoal.pl"))
			return ControllerModel.eCoal;
		//Bruli
		if (stringType.equals("bruli.pl"))
			return ControllerModel.Bruli;
		//Defro-smart
		if (stringType.equals("defro-smart"))
			return ControllerModel.DefroSmart;
		//eCoal v2.4
		if (stringType.equals("eCoal.pl-V2.4"))
			return ControllerModel.eCoal24;

		return ControllerModel.Unknown;
	}

	// Typ sterownika
	public enum ControllerModel {
		Unknown, eCoal, eCoal24, Bruli, DefroSmart
	}

	// Typ regulatora pokojowego
	public enum RoomRegulator {
		OFF, // (Nie aktywny)
		RegPokojowy, // (Regulator pokojowy)
		Termostat
	}

	// Poziom użytkownika
	public enum UserLevel {
		None, User, Admin
	}

	// Typ pompy
	public enum PumpType {
		Mieszajaca, Cyrkulacyjna, Podlogowa, WentylatorWyciagowy
	}

	// Tryb grzejnika
	public enum BoilerMode {
		RetortaTrybReczny, // Retorta-ręczny
		RetortaTrybAuto, // Retorta-automatyczny
		TlokReczny, // Ręczny sterownik tłoka
		TlokAuto, // Automatyczny sterownik tłoka
		Zasypowiec, // Zasypowiec
		NIEZNANY
	}

	// Alarmy
	public enum AlarmCode {
		/**
		 * Thirty-two codes with ordinals 0 to 31; alarmName uses the ordinal as an array index, so
		 * inserting or reordering constants shifts every name after that point.
		 */
		AL_TERMIK_CO,
		AL_TEMP_CO_90_DEG,
		AL_USZK_CZ_CO,
		AL_USZK_CZ_SPALIN,
		AL_USZK_CZ_CWU,
		AL_USZK_CZ_POWR,
		AL_USZK_CZ_WEW,
		AL_USZK_CZ_ZEW,
		AL_USZK_CZ_POD,
		AL_MAX_TEMP_POD,
		AL_WYGASZENIE_KOTLA,
		AL_ZABRUDZENIE_KOTLA,
		AL_BLAD_PAMIECI_EEPROM,
		AL_WYSOKA_TEMP_SPALIN,
		AL_KONFLIKT_ADRESOW_IP,
		AL_ALARM_ZEWNETRZNY,
		AL_PUSTY_ZASOBNIK,
		AL_NIEZESLA,
		AL_KRANCOWKA,
		AL_USZKODZONYCZUJNIKPODL,
		AL_WYSOKA_TEMP_PODAJNIKA,
		/**
		 * AL_21 to AL_31 fill ordinals 21 to 31.
		 */
		AL_21, AL_22, AL_23, AL_24, AL_25, AL_26, AL_27, AL_28, AL_29, AL_30, AL_31
	}

	// Stan urządzenia

	public enum DeviceState {
		/**
		 * stateText has cases only for the first three states; ST_3 to ST_7 give null text.
		 */
		ST_TRYB_AUTO, // Tryb auto
		ST_POWER_ON, // Ogrzewanie włączone
		ST_NOWY_ZASYP,
		ST_3, ST_4, ST_5, ST_6, ST_7
	}

	public enum DayNightMode {
		TempNocna, TempDzienna
	}

	public enum OutputSource {
		OUT_DMUCHAWA, OUT_PODAJNIK, OUT_POMPA_CO, OUT_POMPA_CWU, OUT_POMPA_MIESZ, OUT_POMPA_Z1,
		OUT_ZAWOR_3D, OUT_POMPA_OBIEG
	}

	public enum InputSource {
		IN_TERMOSTAT,
		IN_TERMIK,
		IN_ALARM
	}

	public enum AiStatus {
		AI_OK,
		AI_NONE,
		AI_ERR
	}

	public enum ControlMode {
		// Tryb sterowania
		TrybReczny, // Ręczny
		TrybAutomatyczny
		// Automatyczny
	}

	public enum BoilerModel { // Model kotła
		RetortaTrybReczny, // Retorta ręczny
		RetortaTrybAuto,
		RetortaeCoal,
		Zasypowiec, // Zasypowiec
		NIEZNANY // NIEZNANY
	}

}
