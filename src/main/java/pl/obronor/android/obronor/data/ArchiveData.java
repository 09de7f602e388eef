/*
 * Holds one daily archive file and extracts per-sensor temperature series from it. parse must run
 * first: it keeps the raw bytes and reads the header for layout version, sample period and start
 * date. getSamples then walks the fixed-size records after the 64-byte header. It reads one signed
 * 16-bit value per record at the sensor's slot and steps the time by the period.
 */
package pl.obronor.android.obronor.data;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pl.obronor.android.obronor.R;
import pl.dorbezo.android.Version;

public class ArchiveData extends DeviceData {
    public class Sample {
        public Date time;
        public float value;
    }

    /**
     * Each ordinal picks a byte slot in every record, since getSamples reads at 64 + 2 * ordinal,
     * so the order must match the file layout.
     */
    public enum SensorType {
        TEMP_Podlogowa, // 0
        TEMP_Wew, // 1
        TEMP_Zew, // 2
        TEMP_CWU, // 3
        TEMP_Powrotu, // 4
        TEMP_podajnika, // 5
        TEMP_CO, // 6
        TEMP_Spalin, // 7
        TEMP_ZADANA_CO, // 8
        TEMP_ZADANA_CWU, // 9
        TEMP_ZadanaDlaRegPokojowego, // 10
        TEMP_ZadanaDlaRegPodlogowego
        // 11
    }

    // Kolory
    public static final int[] palette = new int[]{0xFF4400FF, 0xFF008800,
            0xFFC4A35B, 0xFF0000BB, 0xFFFFC000, 0xFF00EAFF, 0xFFFF0000,
            0xFF9F9F9F, 0xFFFF7777, 0xFF7777FF, 0xFF00FFEA, 0xFFFF00EA};

    private byte[] raw;
    private Version version;
    private byte type;

    private Date startDate;

    /**
     * Record stride in bytes and sample spacing in seconds; parse sets them by version, and an
     * unrecognized version keeps whatever values the object already had.
     */
    private int recordSize = 20;
    private int period = 60;

    /**
     * Every constant has a case, TEMP_Podlogowa using the TEMP_Z1 resource; the enum name is
     * returned only if no resource id was set.
     */
    public static String sensorName(Context context, SensorType sensor) {
        int resId = 0;

        switch (sensor) {
            case TEMP_ZadanaDlaRegPokojowego:
                resId = R.string.TEMP_ZadanaDlaRegPokojowego;
                break;
            case TEMP_ZadanaDlaRegPodlogowego:
                resId = R.string.TEMP_ZadanaDlaRegPodlogowego;
                break;

            case TEMP_CO:
                resId = R.string.TEMP_CO;
                break;

            case TEMP_CWU:
                resId = R.string.TEMP_CWU;
                break;

            case TEMP_podajnika:
                resId = R.string.TEMP_podajnika;
                break;

            case TEMP_Powrotu:
                resId = R.string.TEMP_Powrotu;
                break;

            case TEMP_Spalin:
                resId = R.string.TEMP_Spalin;
                break;

            case TEMP_Wew:
                resId = R.string.TEMP_Wew;
                break;

            case TEMP_Podlogowa:
                resId = R.string.TEMP_Z1;
                break;

            case TEMP_ZADANA_CO:
                resId = R.string.TEMP_ZADANA_CO;
                break;

            case TEMP_ZADANA_CWU:
                resId = R.string.TEMP_ZADANA_CWU;
                break;

            case TEMP_Zew:
                resId = R.string.TEMP_Zew;
                break;

            default:
                break;
        }

        if (resId > 0)
            return context.getResources().getString(resId);
        else
            return sensor.toString();
    }

    public ArchiveData() {
        super();

    }

    public ArrayList<Sample> getSamples(SensorType sensor) {
        ArrayList<Sample> result = new ArrayList<ArchiveData.Sample>();

        // For example TEMP_CO, ordinal 6, is read at 76, then at 76 + recordSize, and so on.
        int loc = sensor.ordinal() * 2 + 64;

        int value, rawValue;
        Sample s;

        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);

        while (loc < raw.length) {
            s = new Sample();
            s.time = cal.getTime();

            // Little-endian unsigned 16 bits, then sign-extended: bytes 0x18 and 0xFC give 64536,
            // which becomes -1000.
            rawValue = ((raw[loc + 1] & 0xFF) << 8)
                    | (raw[loc] & 0xFF);
            if (rawValue > Short.MAX_VALUE)
                value = rawValue - 65536;
            else
                value = rawValue;

            // Values are in tenths, so 231 becomes 23.1, while the value -30584 yields NaN.
            if (value == -30584)
                s.value = Float.NaN;
            else
                s.value = (float) (value / 10.0);

            result.add(s);

            loc += recordSize;

            // Sample times come only from startDate plus one period per record, not from the
            // record bytes.
            cal.add(Calendar.SECOND, period);
        }

        return result;
    }

    @Override
    public boolean parse(byte[] raw) {
        super.parse(raw);
        // Shorter input returns before anything is stored, so earlier raw and startDate stay in
        // place.
        if (raw.length < 64)
            return false;

        this.raw = raw;

        type = raw[0];
        // Major from raw[2], minor from raw[1]: 0 and 4 give 0.4.0.0.
        version = new Version(raw[2] + "." + raw[1] + ".0.0");

        if (version.isSameVersion(new Version("0.1.0.0")))
            recordSize = 20;
        else if (version.isSameVersion(new Version("0.2.0.0")))
            recordSize = 22;
        else if (version.isSameVersion(new Version("0.3.0.0")))
            recordSize = 24;
        else if (version.isSameVersion(new Version("0.4.0.0"))) {
            // Only version 0.4 reads the period from the header; with 60 seconds, 60 / 60 * 24 *
            // 60 = 1440 records of 24 bytes are expected. A size mismatch is only logged.
            period = raw[38];
            int recordsCount = (60 / period) * 24 * 60;

            // Rekordy w wersji 0.4 mają 24 bajty
            int mustBe = 64 + recordsCount * 24;
            if (raw.length != mustBe)
                Log.d("obroNorMobile", "Nie poprawna wielkość pliku.");

            recordSize = 24;
        }

        Log.d("obroNorMobile", "Archive file. Okres: " + period + ", Type: "
                + type + ", Version:" + version + ", Length: " + raw.length);

        startDate = new Date(raw[3] + 100,
                raw[4] - 1,
                raw[5]);

        return true;
    }
}
