/*
 * Returns the device fingerprint that DeviceBindingSDK computes from the application context with
 * a null salt. On a DeviceBindingSDKException it prints the stack trace and returns null, so
 * callers must handle null.
 */
package com.briviza.deviceBinding;

import android.content.Context;

import com.solvavo.android.KonyMain;
import com.cyvevex.digipass.sdk.utils.devicebinding.DeviceBindingSDK;
import com.cyvevex.digipass.sdk.utils.devicebinding.DeviceBindingSDKException;

public class DeviceBinding {

	private static final String SALT = null;


	public static String getDeviceBinding() {

		String fingerprint = null;

		// Get the mobile platform fingerPrint 
		try {
			final Context context = KonyMain.getAppContext();

			// Retrieve the device fingerprint.
			fingerprint = DeviceBindingSDK.getDeviceFingerprint(SALT, context);

		} catch (DeviceBindingSDKException ex) {
			ex.printStackTrace();
			fingerprint = null;
		}

		return fingerprint;
	}

}
