// Stand-in for the device-binding SDK (the vendor library is not part of this project): the
// fingerprint is computed here from the salt and the device's own identifiers.
package com.cyvevex.digipass.sdk.utils.devicebinding;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceBindingSDK {

    private DeviceBindingSDK() {
    }

    /**
     * SHA-256 (64 upper-case hex characters) over the salt, the Android ID, the manufacturer, model
     * and device names and the application's package name, so it changes with the device, the app
     * and the salt.
     */
    public static String getDeviceFingerprint(String salt, Context context) throws DeviceBindingSDKException {
        if (context == null) {
            throw new DeviceBindingSDKException(DeviceBindingSDKException.CONTEXT_NULL);
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String identifiers = (salt == null ? "" : salt) + '|' + (androidId == null ? "" : androidId) + '|'
                + Build.MANUFACTURER + '|' + Build.MODEL + '|' + Build.DEVICE + '|' + context.getPackageName();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(identifiers.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
