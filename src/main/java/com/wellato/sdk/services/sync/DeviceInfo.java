/*
 * Supplies the device details that SyncImpl sends to the native sync engine: fixed android
 * strings, the build model and OS release, the secure Android ID, and a tablet or mobile class
 * taken from the screen size.
 */
package com.wellato.sdk.services.sync;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.wellato.sdk.client.KonyClient;

class DeviceInfo extends Application {

	public static String getOS() {
		return "android";
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceId_2() {
		Context cntxt = KonyClient.mContext;
		
		return Settings.Secure.getString(cntxt.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
		
	public static String getUserAgent() {
		return "android";
	}

	public static String getChannel() {
		DisplayMetrics metrics = KonyClient.mContext.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		// Either pixel dimension over its limit gives tablet, so 720x1184 is mobile while 720x1280
		// is tablet because of its height.
		if (width > 1023 || height > 1184)
			return "tablet";
		else
			return "mobile";
	}

	public static String getPlatform() {
		return "android";
	}
}
