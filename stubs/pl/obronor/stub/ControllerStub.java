/*
 * Stand-in for the boiler controller, its web panel and the log server: a small HTTP server on 127.0.0.1, written
 * with the JDK alone, its state in memory. It answers what the app asks (PROJECT.md, "The exchange
 * with the controller"), building every answer from that state. Not the real controller.
 *
 * Start: java stubs/pl/obronor/stub/ControllerStub.java [port]   (prints "PORT <n>")
 */
package pl.obronor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ControllerStub {

	// Logins: the controller's own, and the panel's
	public volatile String user = "admin", password = "admin";
	public volatile String panelUser = "panel", panelPassword = "panel";

	// Identity
	public volatile String type = "eCoal.pl", version = "0.3.1.7";
	public volatile long deviceId = 1001; // this controller's id on the panel
	public volatile int answerDelay = 0; // milliseconds each command takes, as on a slow link

	// Analog inputs 1..8 in tenths of a degree and their states (0 ok, 1 none, 2 error):
	// 1 floor, 2 room, 3 outdoor, 4 hot water, 5 return, 6 feeder, 7 central heating, 8 flue
	public final short[] temperature = { 352, 214, -35, 481, 455, 312, 625, 1450 };
	public final byte[] sensorState = new byte[8];

	// Outputs, modes and alarms, as the status packet carries them
	public volatile int tankLevel = 75;
	public volatile int outputs = 0b101; // OutputSource bits: blower, CO pump
	public volatile int userLevel = 2; // 0 none, 1 user, 2 admin
	public volatile int alarmMask = 0;
	public volatile boolean pumpOn = true, fanOn = false, heaterOn = true, newCharge = false;
	public volatile int roomRegulator = 1, dayNight = 1, floorDayNight = 1;
	public volatile short floorDay = 300, floorNight = 250;

	// Parameters by address: value, min, max, default. Those the status packet carries:
	// 8 blower power, 17 hot water set point, 32/33 room day/night (tenths), 40 CO set point,
	// 51 mode (0 manual, 1 automatic). 30/31 the heating curve at -10 and +10 degrees, 41 the CO
	// reduction, 119 the boiler model (1 retort, automatic).
	public final Map<Integer, short[]> parameters = new HashMap<>();
	// Week schedules by programmer code: 7 days of 48 half-hour slots, 6 bytes a day
	public final Map<Integer, byte[]> schedules = new HashMap<>();
	// Feeder temperatures of the last days, lowest and highest, as the histogram (5/0/26) reports
	public final byte[] histogramMin = { 14, 15, 15, 16, 18 }, histogramMax = { 28, 30, 30, 33, 36 };
	// The alarm log: each entry time, alarm bits and state flags (logAlarms adds one)
	public final List<Object[]> alarmLog = new ArrayList<>();

	{
		for (int a = 0; a < 256; a++)
			parameters.put(a, new short[] { 0, 0, 1, 0 });
		short[][] known = { { 8, 40, 30, 100, 40 }, { 17, 50, 35, 65, 50 }, { 29, 5, 1, 10, 5 },
				{ 30, 70, 40, 90, 70 }, { 31, 40, 25, 60, 40 }, { 32, 215, 100, 300, 210 },
				{ 33, 180, 100, 300, 180 }, { 40, 60, 40, 90, 60 }, { 41, 5, 0, 20, 0 },
				{ 51, 1, 0, 1, 1 }, { 80, 200, 100, 300, 200 }, { 119, 1, 0, 3, 1 } };
		for (short[] k : known)
			parameters.put((int) k[0], Arrays.copyOfRange(k, 1, 5));
		for (int code : new int[] { 24, 25, 26, 27, 28, 83, 87, 91 })
			schedules.put(code, new byte[42]);
		logAlarms();
	}

	/** One controller on the panel's list, with this login's privileges (group 0-3). */
	public static class PanelDevice {
		public long id;
		public int privileges, program, state, alarms;
		public String name, version;

		public PanelDevice(long id, int privileges, int program, int state, String name, String version) {
			this.id = id;
			this.privileges = privileges;
			this.program = program;
			this.state = state;
			this.name = name;
			this.version = version;
		}
	}

	// The panel's list: program 2 eCoal.pl, 1 bruli.pl, 10 eCoal.pl 2.4; state 10 online
	public final List<PanelDevice> panelDevices = new ArrayList<>(List.of(
			new PanelDevice(1001, 3, 2, 10, "Kotłownia", "0.3.1.7"),
			new PanelDevice(1002, 3, 1, 0, "Dom letni", "0.1.17.20"),
			new PanelDevice(2001, 2, 10, 10, "Sąsiad zapis", "0.3.1.7"),
			new PanelDevice(3001, 1, 2, 0, "Sąsiad odczyt", "0.2.9.9"),
			new PanelDevice(4001, 0, 1, 10, "Szkoła publiczna", "0.1.17.12")));

	// The log server: the lines it was sent, and the answer it gives
	public final List<String> logLines = new ArrayList<>();
	public volatile int logAnswer = 200;

	private HttpServer server;

	public static void main(String[] args) throws IOException {
		ControllerStub stub = new ControllerStub();
		stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("PORT " + stub.getPort());
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		((ExecutorService) server.getExecutor()).shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String[] p = ex.getRequestURI().getPath().substring(1).split("/", -1);
			byte[] body = readAll(ex.getRequestBody());
			int off;
			if (p[0].equals("remotelog.php")) {
				// The log server: a form field "text" with one entry a line
				String form = new String(body, StandardCharsets.UTF_8);
				if (logAnswer == 200 && form.startsWith("text="))
					synchronized (this) {
						for (String line : URLDecoder.decode(form.substring(5), StandardCharsets.UTF_8).split("\n"))
							logLines.add(line);
					}
				reply(ex, logAnswer, new byte[0]);
				return;
			}
			if (p[0].equals("devices")) {
				if (!authorized(ex, panelUser, panelPassword))
					reply(ex, 401, new byte[0]);
				else
					reply(ex, 200, deviceList(query(ex, "q")).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (p[0].equals("remote")) {
				// Through the panel: /remote/<id>/...
				if (!authorized(ex, panelUser, panelPassword)) {
					reply(ex, 401, new byte[0]);
					return;
				}
				PanelDevice d = p.length < 3 ? null : panelDevice(Long.parseLong(p[1]));
				if (d != null && p[2].equals("name")) {
					reply(ex, 200, d.name.getBytes(StandardCharsets.UTF_8));
					return;
				}
				if (d != null && p[2].equals("id")) {
					reply(ex, 200, Long.toString(d.id).getBytes(StandardCharsets.UTF_8));
					return;
				}
				// Only this controller answers commands and files
				if (d == null || d.id != deviceId) {
					reply(ex, 404, new byte[0]);
					return;
				}
				off = 2;
			} else {
				if (!authorized(ex, user, password)) {
					reply(ex, 401, new byte[0]);
					return;
				}
				off = 0;
			}
			byte[] answer = null;
			if (p[off].equals("file"))
				answer = file(String.join("/", Arrays.copyOfRange(p, off + 1, p.length)));
			else if (p[off].equals("cmd") && p.length == off + 4) {
				LockSupport.parkNanos(answerDelay * 1000000L);
				answer = command(Integer.parseInt(p[off + 1]), Integer.parseInt(p[off + 2]), Integer.parseInt(p[off + 3]), body);
			}
			if (answer == null)
				reply(ex, 404, new byte[0]);
			else
				reply(ex, 200, answer);
		} catch (RuntimeException e) {
			reply(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** One command; null when the controller has no such address. */
	synchronized byte[] command(int kind, int subKind, int address, byte[] body) {
		if (kind == 6 && subKind == 0 && address == 0)
			return statusPacket();
		if (kind == 5 && subKind == 0 && address == 3)
			return type.getBytes(StandardCharsets.ISO_8859_1);
		if (kind == 5 && subKind == 0 && address == 2)
			return version.getBytes(StandardCharsets.ISO_8859_1);
		if (kind == 5 && subKind == 0 && address >= 0xB && address <= 0xF && body.length == 2) {
			// Manual outputs: blower, feeder, CO pump, hot water pump, mixing pump
			int bit = 1 << (address - 0xB);
			outputs = shortOf(body) != 0 ? outputs | bit : outputs & ~bit;
			return body;
		}
		if (kind == 5 && subKind == 0 && address == 26) {
			byte[] h = Arrays.copyOf(histogramMin, histogramMin.length * 2);
			System.arraycopy(histogramMax, 0, h, histogramMin.length, histogramMax.length);
			return h;
		}
		if ((kind == 1 || kind == 2) && subKind == 0 && body.length == 42 && schedules.containsKey(address)) {
			// A week schedule: read (kind 1) or written (kind 2)
			if (kind == 2)
				schedules.put(address, body.clone());
			return schedules.get(address).clone();
		}
		if (kind == 1 && subKind == 0 && parameters.containsKey(address)) {
			ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
			for (short v : parameters.get(address))
				b.putShort(v);
			return b.array();
		}
		if (kind == 2 && subKind == 0 && parameters.containsKey(address) && body.length == 2) {
			short[] p = parameters.get(address);
			short v = shortOf(body);
			if (v < p[1] || v > p[2])
				throw new IllegalArgumentException("out of range: " + v);
			p[0] = v;
			return body;
		}
		return null;
	}

	private short param(int address) {
		return parameters.get(address)[0];
	}

	private static short shortOf(byte[] body) {
		return ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getShort();
	}

	/** Adds the present alarm bits and state flags to the alarm log. */
	public synchronized void logAlarms() {
		int flags = (param(51) == 1 ? 1 : 0) | (heaterOn ? 2 : 0) | (newCharge ? 4 : 0);
		alarmLog.add(new Object[] { LocalDateTime.now(), alarmMask, flags });
	}

	/**
	 * The month's alarm file in the layout AlarmArchive.parse reads: a 64-byte header (year since
	 * 2000, month) and 8 bytes an entry (day, hour, minute, second packed in 24 bits; the alarm
	 * bits; the flags). Null for a month without entries.
	 */
	synchronized byte[] alarms(int year, int month) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { 0, 0, 0, (byte) (year - 2000), (byte) month });
		out.writeBytes(new byte[59]);
		for (Object[] e : alarmLog) {
			LocalDateTime t = (LocalDateTime) e[0];
			if (t.getYear() != year || t.getMonthValue() != month)
				continue;
			int time = t.getDayOfMonth() << 17 | t.getHour() << 12 | t.getMinute() << 6 | t.getSecond();
			ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
			b.put((byte) time).put((byte) (time >> 8)).put((byte) (time >> 16));
			b.putInt((Integer) e[1]).put((byte) (int) (Integer) e[2]);
			out.writeBytes(b.array());
		}
		return out.size() > 64 ? out.toByteArray() : null;
	}

	/** A file in the controller's device-name form; null when there is none. */
	synchronized byte[] file(String path) {
		Matcher m = Pattern.compile("arch/(\\d{4})/(\\d\\d)/arch(\\d\\d)\\.dat").matcher(path);
		Matcher a = Pattern.compile("arch/(\\d{4})/(\\d\\d)/alarms\\.dat").matcher(path);
		if (a.matches())
			return alarms(Integer.parseInt(a.group(1)), Integer.parseInt(a.group(2)));
		if (m.matches())
			return archive(LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))));
		return null;
	}

	/**
	 * A day's archive in the layout ArchiveData.parse reads (version 0.3: 64-byte header, a
	 * 24-byte record a minute, twelve readings in tenths): the present readings and set points
	 * for every minute of the day up to now. Null for a day still to come.
	 */
	byte[] archive(LocalDate day) {
		LocalDateTime now = LocalDateTime.now();
		if (day.isAfter(now.toLocalDate()))
			return null;
		int records = day.isBefore(now.toLocalDate()) ? 24 * 60 : now.getHour() * 60 + now.getMinute() + 1;
		ByteBuffer b = ByteBuffer.allocate(64 + records * 24).order(ByteOrder.LITTLE_ENDIAN);
		b.put(1, (byte) 3);
		b.put(3, (byte) (day.getYear() - 2000));
		b.put(4, (byte) day.getMonthValue());
		b.put(5, (byte) day.getDayOfMonth());
		short[] record = new short[12];
		for (int i = 0; i < 8; i++)
			record[i] = sensorState[i] == 0 ? temperature[i] : -30584;
		record[8] = (short) (param(40) * 10);
		record[9] = (short) (param(17) * 10);
		record[10] = param(32);
		record[11] = floorDay;
		for (int r = 0; r < records; r++)
			for (int i = 0; i < 12; i++)
				b.putShort(64 + r * 24 + i * 2, record[i]);
		return b.array();
	}

	/** The panel's list as XML, names containing the query only; names URL-encoded in windows-1250. */
	synchronized String deviceList(String query) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<devices>\n");
		for (PanelDevice d : panelDevices) {
			if (!d.name.toLowerCase().contains(query.toLowerCase()))
				continue;
			xml.append("<device id=\"").append(d.id).append("\" alarmcount=\"").append(d.alarms)
					.append("\" type=\"").append(d.program).append("\" connected=\"").append(d.state == 10 ? "1" : "0")
					.append("\" state=\"").append(d.state).append("\" privileges=\"").append(d.privileges)
					.append("\" version=\"").append(d.version).append("\">")
					.append(URLEncoder.encode(d.name, Charset.forName("windows-1250"))).append("</device>\n");
		}
		return xml.append("</devices>\n").toString();
	}

	synchronized PanelDevice panelDevice(long id) {
		for (PanelDevice d : panelDevices)
			if (d.id == id)
				return d;
		return null;
	}

	private static String query(HttpExchange ex, String key) {
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String pair : q.split("&"))
				if (pair.startsWith(key + "="))
					return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
		return "";
	}

	/** The status packet, in the layout dataStatus.parse reads. */
	synchronized byte[] statusPacket() {
		ByteBuffer b = ByteBuffer.allocate(0x4C).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 8; i++) {
			b.put(i, sensorState[i]);
			b.putShort(0x08 + 2 * i, temperature[i]);
		}
		b.put(0x18, (byte) outputs);
		b.put(0x1A, (byte) param(51));
		b.put(0x1D, (byte) param(40));
		b.put(0x1E, (byte) param(17));
		b.put(0x1F, (byte) param(8));
		b.putShort(0x20, (short) alarmMask);
		b.putShort(0x36, (short) (alarmMask >>> 16));
		b.put(0x23, (byte) userLevel);
		LocalDateTime now = LocalDateTime.now();
		putTime(b, 0x24, now);
		b.put(0x29, (byte) now.getSecond());
		b.put(0x2A, (byte) (pumpOn ? 1 : 0));
		b.put(0x2B, (byte) (fanOn ? 1 : 0));
		b.put(0x2C, (byte) (heaterOn ? 1 : 0));
		b.put(0x2D, (byte) roomRegulator);
		b.put(0x2E, (byte) dayNight);
		b.putShort(0x2F, param(32));
		b.putShort(0x31, param(33));
		b.putInt(0x38, 3600);
		putTime(b, 0x3C, now.plusHours(6));
		b.put(0x43, (byte) tankLevel);
		b.putShort(0x46, floorDay);
		b.putShort(0x48, floorNight);
		b.put(0x4A, (byte) floorDayNight);
		return b.array();
	}

	private static void putTime(ByteBuffer b, int at, LocalDateTime t) {
		b.put(at, (byte) (t.getYear() - 2000));
		b.put(at + 1, (byte) t.getMonthValue());
		b.put(at + 2, (byte) t.getDayOfMonth());
		b.put(at + 3, (byte) t.getHour());
		b.put(at + 4, (byte) t.getMinute());
	}

	private static boolean authorized(HttpExchange ex, String user, String password) {
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		return expected.equals(ex.getRequestHeaders().getFirst("Authorization"));
	}

	private static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
