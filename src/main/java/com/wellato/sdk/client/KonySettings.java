package com.wellato.sdk.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration of the SDK, read from the service document. A section missing from the document
 * leaves its map null; a document that can't be read leaves all service maps null and the reason in
 * currentException.
 */
class KonySettings {

	private static String TAG = "KonySettings";

	/**
	 * Set by setAppKeySecret, then extended by setAppConfig with the ids from the document.
	 */
	static Map<String, String> appConfiguration = null;
	/**
	 * Maps each provider name to a list of [url, type].
	 */
	static Map<String, List<String>> authConfiguration = null;
	static Map<String, String> integrationConfiguration = null;
	static Map<String, String> reportConfiguration = null;
	static Map<String, String> kmsConfiguration = null;
	static Map<String, String> syncConfiguration = null;
	/**
	 * The reason the last init failed; null after a readable document.
	 */
	static String currentException = null;

	static void setAppKeySecret(String appKey, String appSecret) {
		// A new map, so ids from an earlier document are dropped.
		appConfiguration = new HashMap<String, String>();
		appConfiguration.put(KonyConstants.APP_KEY, appKey);
		appConfiguration.put(KonyConstants.APP_SECRET, appSecret);
	}

	/**
	 * Reads the service document: appId, baseId and name are required; login
	 * [{prov,type,url}], integsvc {name:url}, reportingsvc {session,custom}, messagingsvc {url,appId}
	 * and sync {url} are optional. A login entry of type "anonymous" is the anonymous provider.
	 *
	 * @return false, with the reason in currentException, when the document can't be used
	 */
	static boolean setAppConfig(JSONObject serviceDoc) {
		// Cleared first, so a failed read leaves no maps from an earlier document in place.
		currentException = null;
		authConfiguration = null;
		integrationConfiguration = null;
		reportConfiguration = null;
		kmsConfiguration = null;
		syncConfiguration = null;
		try {
			if (appConfiguration == null) {
				// Thrown as a JSONException so this case shares the failure path below.
				throw new JSONException("App key and secret are not set");
			}
			for (String key : new String[] {KonyConstants.APP_APPID, KonyConstants.APP_BASEID, KonyConstants.APP_NAME}) {
				// isNull is true both for a missing key and for an explicit JSON null.
				if (serviceDoc.isNull(key)) {
					throw new JSONException(key + " is missing");
				}
			}
			// Built apart and published only after every section has parsed, so a bad section
			// leaves the maps null rather than half-filled.
			Map<String, List<String>> auth = new HashMap<String, List<String>>();
			if (serviceDoc.has(KonyConstants.APP_LOGIN)) {
				JSONArray logins = serviceDoc.getJSONArray(KonyConstants.APP_LOGIN);
				for (int i = 0; i < logins.length(); i++) {
					JSONObject login = logins.getJSONObject(i);
					// The type may be absent and reads as an empty string. Only url is always
					// required, and prov only for non-anonymous entries.
					String type = login.optString(KonyConstants.APP_TYPE);
					List<String> data = new ArrayList<String>();
					data.add(login.getString(KonyConstants.APP_URL));
					data.add(type);
					// All anonymous entries share one key, so a later one replaces an earlier one;
					// a repeated prov behaves the same way.
					auth.put(KonyConstants.AUTH_TYPE_ANONYMOUS.equals(type) ? KonyConstants.AUTH_PROVIDER_ANONYMOUS
							: login.getString(KonyConstants.APP_PROVIDER), data);
				}
			}
			Map<String, String> integration = readSection(serviceDoc, KonyConstants.APP_INTEGRATION, null, null);
			// The session and custom entries are renamed to the SESSION_URL and CUSTOM_URL keys.
			Map<String, String> report = readSection(serviceDoc, KonyConstants.APP_REPORT,
					new String[] {KonyConstants.APP_SESSION, KonyConstants.APP_CUSTOM},
					new String[] {KonyConstants.SESSION_URL, KonyConstants.CUSTOM_URL});
			Map<String, String> kms = readSection(serviceDoc, KonyConstants.APP_KMS, null, null);
			Map<String, String> sync = readSection(serviceDoc, KonyConstants.APP_SYNC, null, null);

			// The app id and name are each stored twice, under the plain and the MF keys.
			appConfiguration.put(KonyConstants.APPID, serviceDoc.getString(KonyConstants.APP_APPID));
			appConfiguration.put(KonyConstants.APPNAME, serviceDoc.getString(KonyConstants.APP_NAME));
			appConfiguration.put(KonyConstants.MFAID, serviceDoc.getString(KonyConstants.APP_APPID));
			appConfiguration.put(KonyConstants.MFANAME, serviceDoc.getString(KonyConstants.APP_NAME));
			appConfiguration.put(KonyConstants.MFBASEID, serviceDoc.getString(KonyConstants.APP_BASEID));
			authConfiguration = auth;
			integrationConfiguration = integration;
			reportConfiguration = report;
			kmsConfiguration = kms;
			syncConfiguration = sync;
			// The document is cached only once accepted, and only when a storage manager exists.
			if (KonyClient.getStorageManager() != null) {
				KonyClient.getStorageManager().storeItem(KonyConstants.KEY_KONY_SERVICE_DOCUMENT, serviceDoc.toString());
			}
			return true;
		} catch (JSONException e) {
			// For example: "Invalid App Config. App key and secret are not set".
			currentException = "Invalid App Config. " + e.getMessage();
			KonyLogger.e(TAG, currentException);
			return false;
		}
	}

	/**
	 * Copies the string entries of one object of the document, renaming the keys in from to the
	 * keys in to.
	 *
	 * @return null when the document has no such object
	 */
	private static Map<String, String> readSection(JSONObject serviceDoc, String name, String[] from, String[] to)
			throws JSONException {
		if (!serviceDoc.has(name)) {
			return null;
		}
		// A section that is not an object throws and fails the whole read.
		JSONObject section = serviceDoc.getJSONObject(name);
		Map<String, String> values = new HashMap<String, String>();
		Iterator<String> keys = section.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			values.put(key, section.getString(key));
		}
		if (from != null) {
			for (int i = 0; i < from.length; i++) {
				// A rename key missing from the section is skipped. to must be at least as long as
				// from.
				if (values.containsKey(from[i])) {
					// Removing first leaves only the new name; for example, the session entry
					// moves to the SESSION_URL key.
					values.put(to[i], values.remove(from[i]));
				}
			}
		}
		return values;
	}
}
