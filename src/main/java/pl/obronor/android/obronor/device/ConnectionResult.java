package pl.obronor.android.obronor.device;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Jedna wymiana ze sterownikiem: polecenie (kind/subKind/address z opcjonalnymi bajtami) albo
 * plik o nazwie urządzenia. Bezpośrednio pod http://host, albo przez panel pod
 * http(s)://host/remote/lastId.
 */
public class ConnectionResult {

	public enum Status {
		New, Ok, Error_Connection, Error_Auth, Error_Http, Error_Parse
	}

	private String deviceName;
	private int kind, subKind, address;
	private byte[] body;
	private byte[] data = new byte[0];
	private Status state = Status.New;

	public ConnectionResult(String deviceName) {
		this.deviceName = deviceName;
	}

	public ConnectionResult(byte kind, byte subKind, byte address) {
		this(kind, subKind, address, null);
	}

	public ConnectionResult(byte kind, byte subKind, byte address, byte[] bytes) {
		this.kind = kind & 0xFF;
		this.subKind = subKind & 0xFF;
		this.address = address & 0xFF;
		this.body = bytes;
	}

	public byte[] getData() {
		return data;
	}

	public Status getState() {
		return state;
	}

	/**
	 * Returns true when the controller answered with 200; the answer is then in getData().
	 */
	public boolean execute(DeviceConnectionParam param) {
		String path = deviceName != null ? "/file/" + deviceName
				: "/cmd/" + kind + "/" + subKind + "/" + address;
		try {
			HttpURLConnection conn = open(param, baseUrl(param) + path, deviceName != null ? "GET" : "POST", !param.connectDirectly);
			if (deviceName == null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body != null ? body : new byte[0]);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				data = readAll(conn.getInputStream());
				state = Status.Ok;
			} else {
				state = code == HttpURLConnection.HTTP_UNAUTHORIZED ? Status.Error_Auth : Status.Error_Http;
			}
			conn.disconnect();
		} catch (IOException e) {
			Log.e("obroNorMobile", "Błąd połączenia: " + e);
			state = Status.Error_Connection;
		}
		return state == Status.Ok;
	}

	/**
	 * Nazwa sterownika z panelu, null gdy jej nie ma.
	 */
	public static String readName(DeviceConnectionParam param) {
		try {
			return new String(get(param, baseUrl(param) + "/name", true), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Lista sterowników, które widzi ten login panelu, jako XML. Throws when the panel refuses.
	 */
	public static String fetchDeviceList(DeviceConnectionParam param, String query) throws IOException {
		String url = panelUrl(param) + "/devices?q=" + URLEncoder.encode(query == null ? "" : query, "UTF-8");
		return new String(get(param, url, true), "UTF-8");
	}

	/**
	 * Bieżący identyfikator sterownika w panelu; lastId, gdy panel nie odpowie.
	 */
	public static long resolveDeviceId(DeviceConnectionParam param) {
		try {
			return Long.parseLong(new String(get(param, baseUrl(param) + "/id", true), "UTF-8").trim());
		} catch (IOException | NumberFormatException e) {
			return param.lastId;
		}
	}

	private static String panelUrl(DeviceConnectionParam param) {
		return (param.dontUseSsl ? "http://" : "https://") + param.host;
	}

	private static String baseUrl(DeviceConnectionParam param) {
		if (param.connectDirectly)
			return "http://" + param.host;
		return panelUrl(param) + "/remote/" + param.lastId;
	}

	private static byte[] get(DeviceConnectionParam param, String url, boolean panel) throws IOException {
		HttpURLConnection conn = open(param, url, "GET", panel);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * panel: log in with the panel's user and password instead of the controller's.
	 */
	private static HttpURLConnection open(DeviceConnectionParam param, String url, String method, boolean panel) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(param.timeout * 1000);
		conn.setReadTimeout(param.timeout * 1000);
		String login = panel ? param.obronorUser + ":" + param.obronorPass
				: param.user + ":" + param.password;
		conn.setRequestProperty("Authorization",
				"Basic " + Base64.encodeToString(login.getBytes("UTF-8"), Base64.NO_WRAP));
		return conn;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
