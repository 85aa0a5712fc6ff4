/*
 * Static helpers used across the app: text formatting and cleanup, lenient parsing, JSON array
 * search and removal, and a blocking HTTP client. sendRequest is the central path. It checks
 * connectivity, sends a JSON body by POST (or GET when there is none), and returns the response
 * text, an error message or null, all as a plain String. Requests that share a session key share
 * cookies. attachCookies puts the stored value on the outgoing request and storeCookies replaces
 * it from the response; both lock on the class object around cookieStore.
 */
package com.belronix.mobile.android.util;

import com.belronix.mobile.android.service.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

	/**
	 * sanitizeText uses these pairs to turn HTML comment markers into square brackets.
	 */
	private static final CharSequence COMMENT_START = "<!--";
	private static final CharSequence BRACKET_OPEN = "[";
	private static final CharSequence COMMENT_END = "-->";
	private static final CharSequence BRACKET_CLOSE = "]";
	public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd");
	public static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Maps a session key to the joined cookie string last received for it. It is read and written
	 * only inside blocks synchronized on CommonUtils.class.
	 */
	private static Hashtable<String, String> cookieStore = new Hashtable<String, String>();

	/**
	 * Values up to 1, including zero and negatives, give "1 meter". Below 1000 the value is
	 * truncated, so 999.9 gives "999 meters". From 1000 up it is shown in kilometres with one
	 * decimal in the default locale, so 1500 gives "1.5 km".
	 */
	public static String formatDistance(float distanceInMeters) {
		if (distanceInMeters <= 1) {
			return "1 meter";
		} else if (distanceInMeters < 1000) {
			return String.format("%d meters", (int) distanceInMeters);
		} else {
			float distanceInKm = distanceInMeters / 1000;
			return String.format("%.1f km", distanceInKm);
		}
	}

	/**
	 * Left-pads with '0' up to len characters and never truncates, so padHex(255, 4) gives "00ff"
	 * and padHex(255, 1) gives "ff". Negative numbers come out as eight two's-complement digits.
	 */
	public static String padHex(int number, int len) {
		String hexNum = Integer.toHexString(number);
		int padLen = len - hexNum.length();
		if (padLen > 0) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < padLen; i++)
				buf.append("0");
			buf.append(hexNum);
			return buf.toString();
		} else {
			return hexNum;
		}
	}

	public static String longToString(long val) {
		return Long.toString(val);
	}

	public static String toStringOrNull(Object object) {
		return object == null ? null : object.toString();
	}

	/**
	 * Blank input, including null, gives "". Otherwise quotes, backslashes, angle brackets and
	 * line breaks are swapped for harmless characters. maxLen of zero or less means no limit.
	 */
	public static String sanitizeText(String str, int maxLen) {
		if (isBlank(str))
			return "";

		// The comment markers are replaced before single '<' and '>', so "<!--" becomes "[" rather
		// than "(!--". The cut to maxLen happens after these replacements, so it counts the
		// shortened text.
		str = str.replace('"', '\'').replace('\\', '|')
				.replace(COMMENT_START, BRACKET_OPEN)
				.replace(COMMENT_END, BRACKET_CLOSE).replace('<', '(')
				.replace('>', ')').replace('\n', ' ').replace('\r', ' ');

		if (maxLen > 0 && (str.length() > maxLen)) {
			str = str.substring(0, maxLen);
		}

		return str;
	}

	/**
	 * Callers cannot tell success from failure by type. A network or IO failure returns a message
	 * string, which may be null. A non-200 status returns the error body or "http code N :
	 * message". sessionKey selects the cookie set, and a blank key skips cookies.
	 */
	public static String sendRequest(String url, String requestBodyStr,
			String sessionKey, boolean isTrace) {
		HttpURLConnection connection = null;

		if (isTrace) {
			DeviceUtils.writeLog("Tools", "sendRequest:" + requestBodyStr);
		}

		// When this returns false, no connection is opened and a fixed message is returned.
		boolean isNetworkAvailable = DeviceUtils.updateNetworkStatus(true);
		if (!isNetworkAvailable) {
			return "No internet connection.";
		}

		try {
			URL objUrl = new URL(url);
			connection = (HttpURLConnection) objUrl.openConnection();

			// A null, empty or whitespace-only body makes the request a GET.
			String requestMethod = isBlank(requestBodyStr) ? "GET" : "POST";
			connection.setRequestMethod(requestMethod);
			connection.setRequestProperty("Content-type", "application/json");
			connection.setRequestProperty("Accept-Encoding", "gzip");

			attachCookies(connection, sessionKey);

			// Output (and chunked streaming) would turn a GET into a POST, so only a body sets them.
			if (!isBlank(requestBodyStr)) {
				connection.setDoOutput(true);
				// A chunk length of 0 tells HttpURLConnection to use its default chunk size.
				connection.setChunkedStreamingMode(0);
			}
			// The connect timeout is 60 s and the read timeout is 90 s.
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(90000);

			if (!isBlank(requestBodyStr)) {
				// getOutputStream connects implicitly, so the body is written before connect().
				// PrintStream encodes it with the platform default charset.
				PrintStream printStream = new PrintStream(
						connection.getOutputStream());
				printStream.print(requestBodyStr);
				printStream.close();
			}

			connection.connect();

		} catch (IOException e1) {
			if (connection != null)
				connection.disconnect();
			// The exception message becomes the result, and it can be null.
			return e1.getMessage();
		}

		// If both attempts below throw, the code stays -1 and the error-stream branch handles it.
		int responseCode = -1;
		try {
			responseCode = connection.getResponseCode();
		} catch (IOException e) {
			try {
				responseCode = connection.getResponseCode();
			} catch (IOException e2) {
			}
		}
		
		String resultStr = null;

		try {
			InputStream inputStream = null;
			// Only 200 reads the normal stream, so 201 or 204 also go through the error branch.
			// The status message is kept in case the error stream is null, which gives, for
			// example, "http code 404 : Not Found".
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
			} else {
				inputStream = connection.getErrorStream();
				resultStr = connection.getResponseMessage();
			}
			// When the server reports gzip, which Accept-Encoding invited, the stream is wrapped
			// so readStream sees decompressed bytes.
			if ("gzip".equals(connection.getContentEncoding())){
				inputStream = new GZIPInputStream(inputStream);
			}

			if (inputStream == null) {
				resultStr = "http code " + responseCode + " : " + resultStr;
			} else {
				// The body is decoded as UTF-8.
				String answer = readStream(inputStream);
				// A blank body keeps the earlier value: null after a 200, or the status message
				// otherwise.
				if (!isBlank(answer)) {
					resultStr = answer;
				}
			}
			
			if (isTrace) {
				DeviceUtils.writeLog("Tools", "getResponse:" + resultStr);
			}

			// Cookies are saved only after the body was read without error. A malformed Set-Cookie
			// makes HttpCookie.parse throw, and the catch below returns that message.
			storeCookies(connection, sessionKey);

		} catch (Exception e) {
			connection.disconnect();
			return e.getMessage();
		}

		connection.disconnect();

		return resultStr;
	}

	/**
	 * Scans left to right. At each position the keys are tried in the map's iteration order and
	 * the first match wins, so overlapping keys depend on that order. Replacement text is never
	 * rescanned. For example, "Hi $n!" with {"$n" to "Bo"} gives "Hi Bo!". A null str gives null.
	 */
	public static String replaceTokens(String str,
			Map<String, String> replacementTokens) {
		if (str == null) {
			return null;
		}

		StringBuffer result = new StringBuffer();

		int cur = 0;
		int len = str.length();
		int i = 0;
		while (i < len) {
			cur = i;

			for (Map.Entry<String, String> item : replacementTokens.entrySet()) {
				String templStr = item.getKey();
				String replacement = item.getValue();
				int templLen = templStr.length();
				// Skips keys longer than the remaining text so the substring stays in range.
				if (templLen > len - i)
					continue;

				String current = str.substring(i, i + templLen);

				if (current.equals(templStr)) {
					i += templLen;
					result.append(replacement);
					break;
				}
			}

			// no token matched at this position: copy one character
			if (cur == i) {
				// Both branches copy the single character at i.
				result.append(i < len - 1 ? str.substring(i, i + 1)
						: str.substring(i));
				i++;
			}
		}

		return result.toString();
	}

	private static void storeCookies(HttpURLConnection connection,
			String sessionKey) {
		// A blank session key turns cookie tracking off for this request.
		synchronized (CommonUtils.class) {
			if (isBlank(sessionKey)) {
				return;
			}

			Map<String, List<String>> headerFields = connection.getHeaderFields();
			List<String> cookiesHeader = headerFields.get("Set-Cookie");
			StringBuffer cookies = new StringBuffer();
			if (cookiesHeader != null) {
				for (String cookie : cookiesHeader) {
					// Only the first cookie parsed from each header is kept. All of them are
					// joined with "; " (as a Cookie header lists them) and replace the previous
					// value for this sessionKey. A response without Set-Cookie leaves the old
					// value in place.
					cookie = HttpCookie.parse(cookie).get(0).toString();

					if (cookies.length() > 0) {
						cookies.append("; ");
					}
					cookies.append(cookie);
				}
			}

			if (cookies.length() > 0) {
				cookieStore.put(sessionKey, cookies.toString());
			}
		}
	}

	public static String stackTraceToString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static String boolToString(boolean value) {
		return value ? "true" : "false";
	}

	public static String bytesToString(byte[] buffer) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < buffer.length; i++) {
			out.append((char) buffer[i]);
		}
		return out.toString();
	}

	/**
	 * An index outside 0..length-1 returns the same array instance. Otherwise a new array is built
	 * without that element. Elements are read with optJSONObject, so non-object entries are read
	 * as null.
	 */
	public static JSONArray removeJsonAt(JSONArray jarray, int index) {
		if (index < 0) {
			return jarray;
		}
		int size = jarray.length();
		if (index >= size) {
			return jarray;
		}

		JSONArray result = new JSONArray();

		for (int i = 0; i < size; i++) {
			if (i != index) {
				JSONObject jobj = jarray.optJSONObject(i);
				result.put(jobj);
			}
		}

		return result;
	}

	/**
	 * Always builds a new array. Indices out of range are ignored, and duplicates are harmless.
	 * Each element is checked against the whole index list.
	 */
	public static JSONArray removeJsonIndices(JSONArray jarray,
			ArrayList<Integer> indices) {
		int size = jarray.length();
		JSONArray result = new JSONArray();

		for (int i = 0; i < size; i++) {
			boolean isSkip = false;
			for (Integer skipIdx : indices) {
				isSkip = i == skipIdx;
				if (isSkip)
					break;
			}
			if (!isSkip) {
				JSONObject jobj = jarray.optJSONObject(i);
				result.put(jobj);
			}
		}

		return result;
	}
	
	public static JSONObject newJsonObject() {
		return new JSONObject();
	}

	/**
	 * putOpt skips null values, so a null reqClass or reqMethod leaves that key out.
	 */
	public static JSONObject buildJsonRequest(String reqClass, String reqMethod) throws JSONException {
		JSONObject jobj = newJsonObject();
		jobj.putOpt("reqClass", reqClass);
		jobj.putOpt("reqMethod", reqMethod);
		return jobj;
	}

	public static JSONObject findJsonObject(JSONArray jarr, String keyName,
			Object keyValue) {
		// Returns the first match; see indexOfJson for how values compare.
		int idx = indexOfJson(jarr, keyName, keyValue);
		if (idx < 0) {
			return null;
		}
		return jarr.optJSONObject(idx);
	}

	private static void attachCookies(HttpURLConnection connection,
			String sessionKey) {
		synchronized (CommonUtils.class) {
			if (isBlank(sessionKey)) {
				return;
			}

			String cookies = cookieStore.get(sessionKey);
			if (cookies != null) {
				// No entry for the key means no Cookie header is sent.
				connection.setRequestProperty("Cookie", cookies);
			}
		}
	}

	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		// trim() removes every character up to U+0020, so tabs and line breaks alone also count as
		// blank.
		return str.trim().length() == 0;
	}

	public static boolean containsString(String item, Vector<String> vector) {
		// A null item is never found, even if the vector holds null.
		if (item == null) {
			return false;
		}

		for (String str : vector) {
			if (item.equals(str))
				return true;
		}

		return false;
	}

	/**
	 * Compares only hour of day and minute, ignoring date and seconds. Equal times count as
	 * before: 09:30 against 09:30 gives true, and 10:00 against 09:59 gives false.
	 */
	public static boolean isBeforeTime(Calendar timeA, Calendar timeB) {
		int hourA = timeA.get(Calendar.HOUR_OF_DAY);
		int hourB = timeB.get(Calendar.HOUR_OF_DAY);
		if (hourA < hourB) {
			return true;
		}

		if (hourA > hourB) {
			return false;
		}

		int minuteA = timeA.get(Calendar.MINUTE);
		int minuteB = timeB.get(Calendar.MINUTE);
		return minuteA <= minuteB;
	}

	/**
	 * Reads one byte per call until -1 and boxes each one. The stream is left open for the caller
	 * to close. byteValue narrows 0..255 back to signed bytes.
	 */
	public static byte[] readAllBytes(InputStream inputStream)
			throws IOException {
		ArrayList<Integer> bytes = new ArrayList<Integer>();
		while (true) {
			int b = inputStream.read();
			if (b < 0) {
				break;
			}

			bytes.add(b);
		}

		int len = bytes.size();
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = bytes.get(i).byteValue();
		}

		return result;
	}

	/**
	 * The comparison follows the runtime type of keyValue. A missing key reads as 0 for the
	 * numeric types and as "" for String, so searching 0L matches an object without the key. Any
	 * other type is compared by reference. Returns -1 when nothing matches.
	 */
	public static int indexOfJson(JSONArray jarr, String keyName, Object keyValue) {
		for (int i = 0; i < jarr.length(); i++) {
			JSONObject jobj = jarr.optJSONObject(i);
			if (keyValue instanceof Long) {
				long lcode = jobj.optLong(keyName);
				if (lcode == ((Long) keyValue).longValue()) {
					return i;
				}
			} else if (keyValue instanceof Double) {
				double lcode = jobj.optDouble(keyName);
				if (lcode == ((Double) keyValue).doubleValue()) {
					return i;
				}
			} else if (keyValue instanceof Integer) {
				int lcode = jobj.optInt(keyName);
				if (lcode == ((Integer) keyValue).intValue()) {
					return i;
				}
			} else if (keyValue instanceof String) {
				String lcode = jobj.optString(keyName);
				if (lcode.equals(keyValue)) {
					return i;
				}
			} else {
				Object lcode = jobj.opt(keyName);
				if (lcode == keyValue) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Milliseconds are truncated to whole seconds, so 999 gives "0 seconds". 61000 gives "1
	 * minute". 3,720,000 ms is 62 minutes and gives "1 hour 2 minutes", while exactly 7,200,000
	 * gives "2 hours" with no minute part.
	 */
	public static String formatDuration(long miliseconds) {
		int seconds = (int) (miliseconds / 1000);

		if (seconds == 1) {
			return "1 second";
		} else if (seconds < 60) {
			return String.format("%d seconds", seconds);
		}

		int minutes = seconds / 60;

		if (minutes == 1) {
			return "1 minute";
		} else if (minutes < 60) {
			return String.format("%d minutes", minutes);
		}

		int hours = minutes / 60;
		minutes = minutes - hours * 60;

		StringBuffer buf = new StringBuffer();

		if (hours == 1) {
			buf.append("1 hour");
		} else {
			buf.append(hours).append(" hours");
		}

		if (minutes == 1) {
			buf.append(" 1 minute");
		} else if (minutes > 1) {
			buf.append(" ").append(minutes).append(" minutes");
		}

		return buf.toString();
	}

	private static String readStream(InputStream inputStream) throws IOException {
		// Reads one char at a time and does not close the stream.
		Reader reader = new InputStreamReader(inputStream, "UTF-8");
		StringBuffer result = new StringBuffer();
		while (true) {
			int b = reader.read();
			if (b < 0)
				break;

			result.append((char) b);
		}

		return result.toString();
	}

	public static String trimOrEmpty(String value) {
		if (value == null) {
			return "";
		}

		return value.trim();
	}

	public static String replacePort(String source, String portReference) {
		int posPortSource = source.indexOf(':');
		int posPortReference = portReference.indexOf(':');
		if (posPortSource < 0 || posPortReference < 0) {
			return portReference;
		}

		return new StringBuffer(source.substring(0, posPortSource)).append(
				portReference.substring(posPortReference)).toString();
	}

	public static String errorMessage(Throwable e) {
		String error = e.getMessage();
		if (isBlank(error)) {
			// With no message, the class name is used, for example
			// "java.lang.NullPointerException".
			error = e.getClass().getName();
		}
		return error;
	}

	public static String trimTrailingNewlines(String str) {
		if (str == null) {
			return "";
		}

		// Null gives "". trim() already strips surrounding characters up to U+0020, which include
		// '\r' and '\n'.
		str = str.trim();
		int len = str.length();
		int lastIdx = len;
		for (int i = len - 1; i >= 0; i--) {
			char ch = str.charAt(i);
			switch (ch) {
			case '\r':
			case '\n':
				lastIdx = i;
				break;
			default:
				if (lastIdx == len) {
					return str;
				}
				return str.substring(0, lastIdx);
			}
		}

		return str;
	}

	public static int parseIntOrZero(String str) {
		if (str == null) {
			return 0;
		}

		// The input is not trimmed, so " 12" gives 0. Out-of-range values such as "3000000000"
		// also give 0.
		try {
			return Integer.valueOf(str);
		} catch (Exception e) {
			return 0;
		}
	}

	public static double parseDoubleOrZero(String str) {
		try {
			// Null throws inside the try and yields 0. Double.valueOf ignores surrounding
			// whitespace, so " 1.5" gives 1.5.
			return Double.valueOf(str);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Removes control chars below 32 (including \n \r) and trims surrounding spaces.
	 */
	private static String stripControlChars(String text) {
		if (text == null) {
			return null;
		}

		StringBuilder result = new StringBuilder();
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);
			if (ch >= 32) {
				result.append(ch);
			}
		}

		return result.toString().trim();
	}

	public static JSONObject parseJson(String text) throws JSONException {
		// Newlines are removed even inside JSON string values. Blank text gives null. Malformed
		// JSON throws JSONException.
		text = stripControlChars(text);

		if (isBlank(text))
			return null;

		return new JSONObject(text);
	}

	/**
	 * Each char becomes uppercase hex, zero-padded only below 16, so "A\n" gives "410A". Chars at
	 * or above U+0100 produce three or four digits, so the width per char varies.
	 */
	public static String toHex(String arg) {
		StringBuffer buf = new StringBuffer();
		int len = arg.length();
		for (int i = 0; i < len; i++) {
			char ch = arg.charAt(i);
			if (ch < 16) {
				buf.append('0');
			}
			buf.append(Integer.toHexString(ch).toUpperCase());
		}
		return buf.toString();
	}

	public static String normalizeUpper(String str) {
		str = stripControlChars(str);

		if (isBlank(str))
			return "";

		// toUpperCase uses the default locale.
		return str.toUpperCase();
	}

	public static boolean parseBoolean(String str) {
		if (str == null) {
			return false;
		}

		str = str.trim();
		// After trimming, "1", "y", "yes" and "true" in any case give true; anything else gives
		// false.
		return "1".equals(str) || "Y".equalsIgnoreCase(str)
				|| "yes".equalsIgnoreCase(str) || "true".equalsIgnoreCase(str);
	}
}
