package com.wellato.sdk.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Default StorageManager over the app's shared preferences. Integer, Long, Boolean and Float values
 * keep their type; any other value is stored as its string form.
 */
class KonyStorageManager implements StorageManager {

	private static final String PREFERENCES_NAME = "KonySdkStorage";

	private SharedPreferences getPreferences() {
		return KonyClient.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public Object getItem(String key) {
		// getAll returns each value with the type it was stored with, so an Integer stored here
		// comes back as an Integer. An absent key gives null.
		return getPreferences().getAll().get(key);
	}

	@Override
	public void storeItem(String key, Object value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		// A null value deletes the key instead of storing anything, so getItem then returns null.
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value.toString());
		}
		// commit writes before returning, so a getItem right after sees the new value.
		editor.commit();
	}

	@Override
	public void removeItem(String key) {
		getPreferences().edit().remove(key).commit();
	}
}
