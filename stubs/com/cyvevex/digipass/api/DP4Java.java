// Stand-in for the legacy token engine (the vendor library for 56-byte vectors is not part of this
// project). It keeps a PIN check value in bytes 2..9 of the dynamic vector, the tries left in byte
// 0x36 and the state in byte 1 (1 usable, 2 locked), as VDS_PINManager reads them; the try limit is
// byte 26 of the static vector.
package com.cyvevex.digipass.api;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class DP4Java {

    private static final int CHECK_OFFSET = 2;
    private static final int CHECK_LENGTH = 8;
    private static final int STATE = 1;
    private static final int TRIES = 0x36;
    private static final int STATIC_TRY_LIMIT = 26;

    /**
     * True when the PIN matches; a wrong PIN uses up a try, and the last one locks the vector.
     */
    public boolean vdsPINManagement(byte[] staticVector, byte[] dynamicVector, byte[] pin, byte[] key) {
        if (dynamicVector[STATE] == 2) {
            return false;
        }
        byte[] check = check(pin, key);
        byte[] stored = Arrays.copyOfRange(dynamicVector, CHECK_OFFSET, CHECK_OFFSET + CHECK_LENGTH);
        if (Arrays.equals(check, stored)) {
            dynamicVector[TRIES] = staticVector[STATIC_TRY_LIMIT];
            dynamicVector[STATE] = 1;
            return true;
        }
        if (dynamicVector[TRIES] > 0) {
            dynamicVector[TRIES]--;
        }
        dynamicVector[STATE] = (byte) (dynamicVector[TRIES] == 0 ? 2 : 1);
        return false;
    }

    /**
     * 0 when the old PIN matched and the new one is stored; -101 (wrong PIN) or -105 (locked)
     * otherwise.
     */
    public int vdsSetNewPIN(byte[] staticVector, byte[] dynamicVector, byte[] oldPin, byte[] newPin, byte[] key) {
        if (!vdsPINManagement(staticVector, dynamicVector, oldPin, key)) {
            return dynamicVector[STATE] == 2 ? -105 : -101;
        }
        System.arraycopy(check(newPin, key), 0, dynamicVector, CHECK_OFFSET, CHECK_LENGTH);
        return 0;
    }

    /**
     * The first 8 bytes of SHA-256 over the key and the PIN digits (a leading length byte, as
     * VDS_Utils writes it, is left out).
     */
    private static byte[] check(byte[] pin, byte[] key) {
        int start = pin.length > 0 && (pin[0] & 0xFF) == pin.length - 1 ? 1 : 0;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            if (key != null) {
                digest.update(key);
            }
            digest.update(pin, start, pin.length - start);
            return Arrays.copyOf(digest.digest(), CHECK_LENGTH);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
