/*
 * Keeps static metrics state shared across the client and assembles the reporting JSON from device
 * data, the app configuration and the SDK version. getDeviceInfo adds extra fields by report type.
 * The events type reads temp_batchSize stored events through BatchEventManager, so that size
 * should be set before the call. captureBackgroundTime writes the current time to storage and
 * clearLastAccess removes it.
 */
package com.wellato.sdk.client;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State and payloads of the metrics service: the in-memory event buffer, the session id, the last
 * access time, and the konyreportingparams JSON sent with each report.
 */
class MetricsUtility {

	private static String TAG = "MetricsUtility";
	private static final String KEY_LAST_ACCESS_TIME = "konyLastAccessTime";
	private static final String KEY_USER_ID = "konyUserID";
	private static final String KEY_GROUP_ID = "groupId";

	/**
	 * Vector synchronizes each single call, but a sequence of calls on it is not atomic.
	 */
	static Vector<Hashtable> eventBuffer = new Vector<Hashtable>();
	/**
	 * How many stored events the next events payload reads.
	 */
	static int temp_batchSize = 0;
	static String sessionId = null;
	private static String groupId = null;
	private static Object metrics = null;

	static void captureBackgroundTime() {
		// Stored as a Long of epoch milliseconds, which KonyStorageManager keeps with its long
		// type.
		KonyClient.getStorageManager().storeItem(KEY_LAST_ACCESS_TIME, Long.valueOf(new Date().getTime()));
	}

	static void clearLastAccess() {
		KonyClient.getStorageManager().removeItem(KEY_LAST_ACCESS_TIME);
	}

	static void setGroupId(String id) {
		groupId = id;
	}

	static void setMetrics(Object data) {
		metrics = data;
	}

	static String getCurrentDateTime() {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. The UTC
		// zone makes the literal Z in the pattern accurate.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/**
	 * The session id set by the app, or one made for this run when none is set.
	 */
	static synchronized String getSID() {
		if (sessionId == null) {
			sessionId = KonyUtil.generateUUID();
		}
		return sessionId;
	}

	/**
	 * @param type 1 session, 2 custom metrics (adds the group id and the metrics), 4 events (adds a
	 *            batch of stored events)
	 */
	static JSONObject getDeviceInfo(int type) {
		JSONObject info = new JSONObject();
		try {
			Context context = KonyClient.getContext();
			info.put(KonyConstants.METRICS_DEVICEMODEL, Build.MODEL);
			info.put(KonyConstants.METRICS_OS, Build.VERSION.RELEASE);
			// The user agent property may be null, and JSONObject.put with a null value removes
			// the key instead of storing null. The same applies to the group id and the stored
			// user id.
			info.put(KonyConstants.METRICS_USERAGENT, System.getProperty("http.agent"));
			info.put(KonyConstants.METRICS_DEVICEID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			try {
				// A failure here only drops the app version field; the rest of the payload is
				// still built.
				info.put(KonyConstants.METRICS_AVERSION, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (Exception e) {
				KonyLogger.d(TAG, "No app version: " + e.getMessage());
			}
			String[] appKeys = {KonyConstants.METRICS_AID, KonyConstants.METRICS_ANAME, KonyConstants.METRICS_MFAPPID,
					KonyConstants.METRICS_MFANAME, KonyConstants.METRICS_MFBASEID};
			for (String key : appKeys) {
				// A key missing from the app configuration yields null, which leaves that field
				// out of the payload.
				info.put(key, KonySettings.appConfiguration.get(key));
			}
			info.put(KonyConstants.METRICS_CHANNEL, "mobile");
			info.put(KonyConstants.METRICS_ATYPE, "native");
			info.put(KonyConstants.METRICS_PLATFORM, KonyVersion.getPlatformType());
			info.put(KonyConstants.METRICS_SDKTYPE, KonyVersion.getSdkType());
			info.put(KonyConstants.METRICS_SDKVERSION, KonyVersion.getSdkVersion());
			info.put(KonyConstants.METRICS_KUID, KonyClient.getStorageManager().getItem(KEY_USER_ID));
			info.put(KonyConstants.METRICS_RSID, getSID());

			// Only the custom and events types add fields; any other type gets the common fields
			// alone.
			if (type == KonyConstants.METRICS_CUSTOME_TYPE) {
				info.put(KEY_GROUP_ID, groupId);
				info.put(KonyConstants.METRICS_METRICS, toJSON(metrics));
			} else if (type == KonyConstants.METRICS_EVENTS_TYPE) {
				JSONArray events = new JSONArray();
				// A null batch still yields an empty events array, so the events key is always
				// present for this type.
				Vector<Hashtable> batch = BatchEventManager.getBatchEventsFromDB(temp_batchSize);
				if (batch != null) {
					for (Hashtable event : batch) {
						events.put(new JSONObject(event));
					}
				}
				info.put(KonyConstants.METRICS_EVENTS, events);
				info.put(KonyConstants.METRICS_SVCID, KonyConstants.SVCID_SENDEVENTS);
			}
		} catch (JSONException e) {
			// A JSON failure stops filling part way, and the partly built object is still
			// returned.
			KonyLogger.e(TAG, "Unable to build the reporting params: " + e.getMessage());
		}
		return info;
	}

	/**
	 * Custom metrics arrive as JSON or as Vector/Hashtable; the latter are turned into JSON.
	 */
	private static Object toJSON(Object data) {
		if (data instanceof Vector) {
			return new JSONArray((Vector) data);
		} else if (data instanceof Hashtable) {
			return new JSONObject((Hashtable) data);
		}
		// Any other value, including null and JSON already built, passes through unchanged.
		return data;
	}
}
