package com.mirirex.tracker.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.apache.http.auth.InvalidCredentialsException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class MirirexUtils provides a set of utilities methods.
 */
public class MirirexUtils {

	/** Event request status constant names. */
	public static final String REQUEST_STATUS_NAME = "reqStatus";

	/** Event request pending possible value. */
	public static final String REQUEST_PENDING = "reqPending";

	/** Event request type constant name. */
	public static final String REQUEST_TYPE = "reqType";

	/** Package name param related to HTTP request object. */
	public static final String PARAMS_PACKAGE_NAME = "packageName";

	/** Android id param related to HTTP request object. */
	public static final String PARAMS_ANDROID_ID = "androidId";

	/** Device id param related to HTTP request object. */
	public static final String PARAMS_DEVICE_ID = "deviceId";

	/** Click id param related to HTTP request object. */
	public static final String PARAMS_CLICK_ID = "clickId";

	/** Event time param related to HTTP request object. */
	public static final String PARAMS_EVENT_TIME = "eventTime";

	/** Credentials file key or name contained into a json file. */
	public static final String MIRIREX_CREDENTIALS_KEY = "credentials";

	/** Event request id constant name constant. */
	public static final String MIRIREX_REQUEST_ID_KEY = "reqid";

	/** Event id constant name constant. */
	public static final String MIRIREX_EVENT_ID_KEY = "eventid";

	/** Application id constant name constant. */
	public static final String MIRIREX_APP_ID = "appid";

	/** Device id constant name constant. */
	public static final String MIRIREX_DEVICE_ID = "deviceid";

	/** Android id constant name constant. */
	public static final String MIRIREX_ANDROID_ID = "androidid";

	/** Event date constant name constant. */
	public static final String MIRIREX_EVENT_DATE = "date";

	/** Application software version constant name constant. */
	public static final String MIRIREX_SOFT_VER = "softver";

	/** Application package name constant name constant. */
	public static final String MIRIREX_PACKAGE_NAME = "package";

	/** Application install event special id. */
	public static final String INSTALL_EVENT_ID = "install";

	/** JSONObject name to store the pending events list in the shared prefs storage. */
	public static final String PENDING_EVENTS_CONTAINER = "eventData";

	/** LOG boolean. */
	public static boolean LOG = true;

	/** Alpha numerical characters. */
	private static final String ALPHANUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	/** Instance of the Random object. */
	private static Random rand = new Random();

	/** Key of the custom parameters object. */
	public static final String MIRIREX_CUSTOM_PARAMS = "custom";

	/**
	 * Fill JSON object with common device data.
	 *
	 * @param context the context
	 * @param jsonObject the JSON object
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws JSONException the jSON exception
	 */
	public static void fillJSONObjectWithCommonDeviceData(final Context context, final JSONObject jsonObject)
			throws UnsupportedEncodingException, JSONException {

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// May be null on devices without telephony; "0" stands in so the key is always present.
		String deviceId = telephonyManager.getDeviceId();
		if ((deviceId == null)) {
			deviceId = "0";
		}
		jsonObject.put(PARAMS_DEVICE_ID, URLEncoder.encode(deviceId, "UTF-8"));

		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if ((androidId == null)) {
			androidId = "0";
		}

		jsonObject.put(PARAMS_ANDROID_ID, URLEncoder.encode(androidId, "UTF-8"));

		Context applicationContext = context.getApplicationContext();
		String packageName = "null_package";
		if (applicationContext != null) {
			// The package name is encoded here and again when put, so it ends up encoded twice.
			packageName = URLEncoder.encode(applicationContext.getPackageName(), "UTF-8");
		}

		jsonObject.put(PARAMS_PACKAGE_NAME, URLEncoder.encode(packageName, "UTF-8"));
		jsonObject.put(MIRIREX_APP_ID, URLEncoder.encode(packageName, "UTF-8"));

		jsonObject.put(PARAMS_EVENT_TIME,
				URLEncoder.encode(MirirexUtils.getUTCdatetimeAsString(), "UTF-8"));

		jsonObject.put(MIRIREX_SOFT_VER,
				URLEncoder.encode(MirirexUtils.getSoftwareVersion(context), "UTF-8"));

		// A fresh 16-character request id; this "reqid" is the key used to dedupe pending events.
		jsonObject.put(MIRIREX_REQUEST_ID_KEY, URLEncoder.encode(MirirexUtils.randomString(16),
				"UTF-8"));
	}

	/**
	 * Gets the current UTC timestamp as a String.
	 *
	 * @return the UTC datetime as string
	 */
	public static String getUTCdatetimeAsString() {
		final String dateformat = "yyyy-MM-dd HH:mm:ss";
		// A new formatter per call, since SimpleDateFormat is not thread-safe.
		final SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
		// UTC so timestamps compare across device time zones, e.g. "2020-01-31 23:59:59".
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		final String utcTime = sdf.format(new Date());

		return utcTime;
	}

	/**
	 * Is connected to internet.
	 *
	 * @param context the context
	 * @return true, if is connected to internet
	 */
	public static boolean isConnectedToInternet(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Any one connected network counts; reachability of a specific host is not
					// checked.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Json to string from asset folder.
	 *
	 * @param fileName the file name
	 * @param context the context
	 * @return the string
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws InvalidCredentialsException the invalid credentials exception
	 */
	public static String jsonToStringFromAssetFolder(final String fileName, final Context context)
			throws IOException, InvalidCredentialsException {

		AssetManager manager = context.getAssets();
		try {
			InputStream file = manager.open(fileName);
			// available() is taken as the whole file size, and a single read call fills the
			// buffer.
			byte[] data = new byte[file.available()];
			file.read(data);
			file.close();
			return new String(data);
		} catch (final Exception e) {
			// Any failure, missing file or read error, is reported as an invalid credentials file.
			throw new InvalidCredentialsException(
					"Invalid credentials file. Credentials file must exist within assets path.", e);
		}
	}

	/**
	 * Json file to java objects parsing.
	 *
	 * @param json the json
	 * @return the string
	 * @throws InvalidCredentialsException the invalid credentials exception
	 */
	public static String jsonFileToJavaObjectsParsing(final String json)
			throws InvalidCredentialsException {

		try {
			JSONObject jsonObject;

			jsonObject = new JSONObject(json);

			// Throws when the "credentials" key is missing, reported below as a bad format.
			return jsonObject.getString(MIRIREX_CREDENTIALS_KEY);
		} catch (final Exception e) {
			throw new InvalidCredentialsException("Invalid credentials format", e);
		}
	}

	/**
	 * Gets the software version.
	 *
	 * @param context the context
	 * @return the software version
	 */
	public static String getSoftwareVersion(final Context context) {
		String version = "na";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0);
			// versionName may be null; "na" is returned then and when the package is not found.
			if (pinfo.versionName != null) {
				version = pinfo.versionName;
			}

		} catch (final PackageManager.NameNotFoundException e) { }

		return version;
	}

	/**
	 * Generates a random String.
	 *
	 * @param len the len
	 * @return the string
	 */
	public static String randomString(final int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			// Each character is drawn uniformly from 62 alphanumerics, giving 62^16 possible
			// 16-character ids.
			sb.append(ALPHANUM.charAt(rand.nextInt(ALPHANUM.length())));
		}
		return sb.toString();
	}

	/**
	 * Fill JSON object with custom particular attributes.
	 *
	 * @param eventDetails the event details
	 * @param params the params
	 */
	public static void fillJSONObjectWithCustomAttributes(final Map<String, String> eventDetails,
			final JSONObject params) {

		// At most 5 custom entries are taken, in the map's iteration order; extra keys are
		// dropped.
		int maxSize = 5, currentSize = 0;
		JSONObject customParams = new JSONObject();

		Iterator<String> it = eventDetails.keySet().iterator();
		while (it.hasNext() && (currentSize < maxSize)) {
			// Counted before the put, so an entry that fails to encode still uses up one of the 5
			// slots.
			currentSize++;
			String objKey = it.next();

			try {
				// Keys get a "custom_" prefix, e.g. "level" becomes "custom_level".
				customParams.put(URLEncoder.encode("custom_" + objKey, "UTF-8"),
						URLEncoder.encode(eventDetails.get(objKey), "UTF-8"));
			} catch (final Exception e) { }
		}

		try {
			// Always set, even when empty, so "custom" is present in every request.
			params.put(MIRIREX_CUSTOM_PARAMS, customParams);

		} catch (final Exception e) {
            if (LOG) Log.d("Error filling the custom parameters list within the parameters object", e.toString());
		}
	}

}
