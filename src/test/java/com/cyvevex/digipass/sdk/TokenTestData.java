package com.cyvevex.digipass.sdk;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import java.io.ByteArrayOutputStream;

/**
 * Activation data made for the tests: a static vector (serial prefix VDS, hex activation codes,
 * password mandatory (4 to 8 characters, 3 tries), weak passwords refused, token derivation
 * allowed, 24 device id bits) with the activation application and one time-based application
 * (32-second steps, 6 digits, derivable), in an XFAD with serial suffix 1234567.
 */
public final class TokenTestData {
    public static final String ACTIVATION_PASSWORD = "actpass";
    public static final String PASSWORD = "135790";
    public static final int TIME_STEP_SECONDS = 32;

    private TokenTestData() {
    }

    public static byte[] staticVector() {
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        item(items, 0x01, "VDS".getBytes());
        item(items, 0x02, 0x01, 0x61);
        item(items, 0x03, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1A, 0x1B, 0x1C, 0x1D, 0x1E, 0x1F);
        item(items, 0x04, 4, 8, 0, 3, 3, 0, 24, 10, 0);
        items.write(0x3D);
        items.write(17);
        item(items, 0x15, 0x00, 0x01, 1, 0, 0, 0, 0, 2, 0, 0, 0, 0);
        item(items, 0x2B, 1);
        items.write(0x11);
        items.write(28);
        item(items, 0x14, 1);
        item(items, 0x15, 0x02, 0x21, 1, 0, 0, 0, 0, 2, 0, 0, 0, 0);
        item(items, 0x16, "OTP".getBytes());
        item(items, 0x29, 6);
        item(items, 0x2B, 1);
        byte[] body = items.toByteArray();
        byte[] staticVector = new byte[4 + body.length];
        staticVector[0] = 0x01;
        staticVector[1] = 8;
        staticVector[2] = (byte) (body.length >> 8);
        staticVector[3] = (byte) body.length;
        System.arraycopy(body, 0, staticVector, 4, body.length);
        return staticVector;
    }

    /** Static vector, serial number suffix, activation code (16 hex characters). */
    public static String xfad() {
        return UtilitiesSDK.bytesToHexa(staticVector()) + "1234567" + "0123456789ABCDEF";
    }

    private static void item(ByteArrayOutputStream out, int tag, int... value) {
        out.write(tag);
        out.write(value.length);
        for (int v : value) {
            out.write(v);
        }
    }

    private static void item(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }
}
