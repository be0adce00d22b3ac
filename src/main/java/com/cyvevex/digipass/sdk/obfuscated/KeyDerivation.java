package com.cyvevex.digipass.sdk.obfuscated;

import org.bouncycastle.util.Arrays;

import com.cyvevex.digipass.managers.VDS_PINManager;
import com.cyvevex.digipass.sdk.models.DigipassException;
import com.cyvevex.digipass.sdk.models.SessionSerializer;
import com.cyvevex.digipass.sdk.responses.GenericResponse;
import com.cyvevex.digipass.sdk.responses.ValidationResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

/**
 * The storage key that protects the token secrets: PBKDF2-HMAC-SHA256 over the password and the
 * platform fingerprint (salt: the serial number), or the caller's encryption key. Its check value
 * (HMAC-SHA256 of the serial number under the key, 16 bytes) is kept in secretA. A wrong key uses
 * up one of the passwordFatal tries; the last one locks the DIGIPASS (status 2).
 */
public final class KeyDerivation {

    private KeyDerivation() {
    }

    /**
     * key is null whenever the return code is nonzero. On success the caller owns the key and
     * wipes it after use.
     */
    public static final class Result {
        private final int returnCode;
        public final byte[] key;

        public Result(int returnCode, byte[] key) {
            this.returnCode = returnCode;
            this.key = key;
        }

        public int getReturnCode() {
            return returnCode;
        }
    }

    /**
     * The password is checked against the policy (length always, weakness when it is first set),
     * then the derived key is set (new DIGIPASS) or verified.
     */
    static Result fromPassword(String password, DigipassDevice device, String fingerprint) {
        // Weakness is judged only for a new DIGIPASS, whose password is being set now. An existing
        // one is held to the length rules alone.
        int returnCode = checkPolicy(password, device, device.isNew());
        if (returnCode != 0) {
            return new Result(returnCode, null);
        }
        // The serial number is the salt. A policy failure above returns before any derivation, so
        // it never spends a try.
        return fromKey(device, password, fingerprint, null, device.info.serialNumber.getBytes());
    }

    /**
     * With a key, the storage key is a copy of it; without one, it is derived from the password and
     * the fingerprint with the given salt. A new DIGIPASS takes its check value, any other must
     * match it.
     */
    static Result fromKey(DigipassDevice device, String password, String fingerprint, byte[] key, byte[] salt) {
        byte[] storageKey;
        if (key == null) {
            storageKey = passwordKey(device, password, fingerprint, salt);
        } else {
            // The key is copied so that wiping the storage key, on a mismatch or after use, leaves
            // the caller's array intact.
            storageKey = new byte[key.length];
            System.arraycopy(key, 0, storageKey, 0, key.length);
        }
        byte[] check = checkValue(device, storageKey);
        if (device.isNew()) {
            // secretA must hold at least 16 bytes. A new DIGIPASS accepts any key and records its
            // check value.
            System.arraycopy(check, 0, device.state.secretA, 0, check.length);
            return new Result(0, storageKey);
        }
        if (!Arrays.areEqual(check, device.state.secretA)) {
            // The derived key is wiped before any error return.
            UtilitiesSDK.resetBytesArray(storageKey);
            // A passwordFatal of 0 means no limit: the wrong key is reported but not counted.
            if (device.info.passwordFatal == 0) {
                return new Result(-4029, null);
            }
            // With passwordFatal 3, tries one and two return -4029 and leave 2, then 1. The third
            // reaches 0, sets status 2 and returns -4030.
            device.state.passwordFatalCounter--;
            if (device.state.passwordFatalCounter <= 0) {
                device.state.passwordFatalCounter = 0;
                device.state.status = 2;
                return new Result(-4030, null);
            }
            return new Result(-4029, null);
        }
        // A matching key restores the full try count.
        device.state.passwordFatalCounter = device.info.passwordFatal;
        return new Result(0, storageKey);
    }

    /**
     * A wrong password is counted in the dynamic vector passed in, which is updated in place.
     */
    public static ValidationResponse validatePassword(byte[] staticVector, byte[] dynamicVector, String password, String fingerprint) {
        try {
            DigipassDevice device = SessionSerializer.deserialize(staticVector, dynamicVector);
            int returnCode;
            if (!device.isOperational()) {
                returnCode = -4031;
            } else if (!device.state.passwordProtected) {
                returnCode = -4066;
            } else {
                // Only this branch writes back, so a counted wrong try reaches the caller's
                // vector.
                Result result = fromPassword(password, device, fingerprint);
                returnCode = result.getReturnCode();
                // Validation needs only the return code, so the key is wiped at once.
                UtilitiesSDK.resetBytesArray(result.key);
                writeBack(device, dynamicVector);
            }
            device.clearSecrets();
            return new ValidationResponse(returnCode);
        } catch (DigipassException e) {
            return new ValidationResponse(e.getErrorCode());
        } catch (Exception e) {
            Logger.logError("Unknown error", e);
            return new ValidationResponse(-4999, e);
        }
    }

    /**
     * Re-encrypts the token secrets under the key of the new password; the dynamic vector passed in
     * is updated in place.
     */
    public static GenericResponse changePassword(byte[] staticVector, byte[] dynamicVector, String oldPassword, String newPassword,
            String fingerprint) {
        return change(staticVector, dynamicVector, oldPassword, newPassword, fingerprint, null, null);
    }

    /**
     * Re-encrypts the token secrets under the new encryption key; the dynamic vector passed in is
     * updated in place.
     */
    public static GenericResponse changeEncryptionKey(byte[] staticVector, byte[] dynamicVector, byte[] oldKey, byte[] newKey) {
        // Both lengths are checked before the vectors are read, so a malformed key costs no try.
        int returnCode = DigipassDevice.checkKeyLength(oldKey);
        if (returnCode == 0) {
            returnCode = DigipassDevice.checkKeyLength(newKey);
        }
        return returnCode != 0 ? new GenericResponse(returnCode)
                : change(staticVector, dynamicVector, null, null, null, oldKey, newKey);
    }

    /**
     * With keys, the old key is checked and the new one replaces it; otherwise the old password is
     * checked and the new one must pass the policy.
     */
    private static GenericResponse change(byte[] staticVector, byte[] dynamicVector, String oldPassword, String newPassword,
            String fingerprint, byte[] oldKey, byte[] newKey) {
        try {
            DigipassDevice device = SessionSerializer.deserialize(staticVector, dynamicVector);
            int returnCode = device.isOperational() ? 0 : -4031;
            if (returnCode == 0) {
                Result result = oldKey != null ? fromKey(device, null, null, oldKey, null)
                        : fromPassword(oldPassword, device, fingerprint);
                returnCode = result.getReturnCode();
                // The old password is verified first. A policy failure for the new one therefore
                // comes after the try count was restored.
                if (returnCode == 0 && oldKey == null) {
                    returnCode = checkPolicy(newPassword, device, true);
                }
                if (returnCode == 0) {
                    // A caller's new key is used as given and is not wiped below; only a derived
                    // key is.
                    byte[] key = oldKey != null ? newKey
                            : passwordKey(device, newPassword, fingerprint, device.info.serialNumber.getBytes());
                    replaceKey(device, result.key, key);
                    if (oldKey == null) {
                        // An empty new password is allowed when not mandatory. The secrets are
                        // then keyed on the fingerprint alone, and passwordProtected turns false.
                        device.state.passwordProtected = !UtilitiesSDK.isNullOrEmpty(newPassword);
                        UtilitiesSDK.resetBytesArray(key);
                    }
                }
                UtilitiesSDK.resetBytesArray(result.key);
                // This runs even when a check failed, so the change to the try count persists.
                writeBack(device, dynamicVector);
            }
            device.clearSecrets();
            return new GenericResponse(returnCode);
        } catch (DigipassException e) {
            return new GenericResponse(e.getErrorCode());
        } catch (Exception e) {
            Logger.logError("Unknown error", e);
            return new GenericResponse(-4999, e);
        }
    }

    /**
     * The public part of the session key derivation: SHA-256 of the serial number and the licence
     * key.
     */
    static byte[] deriveBase(DigipassDevice device) {
        byte[] serial = device.info.serialNumber.getBytes();
        // Without a licence key, the hash covers the serial number alone.
        byte[] key = device.info.key == null ? new byte[0] : device.info.key;
        byte[] data = new byte[serial.length + key.length];
        System.arraycopy(serial, 0, data, 0, serial.length);
        System.arraycopy(key, 0, data, serial.length, key.length);
        return UtilitiesSDK.hash((byte) 3, data).getOutputData();
    }

    /**
     * The 16-byte session wrapping key: HMAC-SHA256, keyed with the given hex constant, over the
     * public base, the user ID and the master key.
     */
    static byte[] deriveSession(byte[] base, DigipassDevice device, String userId, String hexKey) {
        byte[] user = userId.getBytes();
        byte[] data = new byte[base.length + user.length + device.info.masterKey.length];
        System.arraycopy(base, 0, data, 0, base.length);
        System.arraycopy(user, 0, data, base.length, user.length);
        System.arraycopy(device.info.masterKey, 0, data, base.length + user.length, device.info.masterKey.length);
        byte[] mac = UtilitiesSDK.hmac((byte) 3, data, UtilitiesSDK.hexaToBytes(hexKey)).getOutputData();
        UtilitiesSDK.resetBytesArray(data);
        // Only the first 16 bytes of the MAC are kept.
        byte[] key = new byte[16];
        System.arraycopy(mac, 0, key, 0, key.length);
        UtilitiesSDK.resetBytesArray(mac);
        return key;
    }

    /**
     * -4025 null (when mandatory), -4026 too short, -4027 too long, -4028 weak (only when set).
     */
    private static int checkPolicy(String password, DigipassDevice device, boolean setting) {
        // An empty password skips the length rules and is accepted unless passwords are mandatory.
        if (UtilitiesSDK.isNullOrEmpty(password)) {
            return device.info.passwordMandatory ? -4025 : 0;
        }
        // Lengths count Java chars, not encoded bytes.
        if (password.length() < device.info.passwordMinLength) {
            return -4026;
        }
        if (password.length() > device.info.passwordMaxLength) {
            return -4027;
        }
        if (setting && device.info.weakPasswordControl && VDS_PINManager.weakPINControlEx(null, password) != 0) {
            return -4028;
        }
        return 0;
    }

    private static byte[] passwordKey(DigipassDevice device, String password, String fingerprint, byte[] salt) {
        // A null password or fingerprint counts as empty. The joined string is encoded with the
        // platform default charset.
        byte[] material = new StringBuffer().append(password == null ? "" : password)
                .append(fingerprint == null ? "" : fingerprint).toString().getBytes();
        // For example, iterationNumber 0 with iterationPower 10 gives 1 << 10 = 1024 rounds, and 5
        // with 2 gives 20.
        int iterations = Math.max(1, device.info.iterationNumber) << device.info.iterationPower;
        byte[] key = UtilitiesSDK.deriveKey((byte) 3, material, salt, iterations, 16).getOutputData();
        UtilitiesSDK.resetBytesArray(material);
        return key;
    }

    private static byte[] checkValue(DigipassDevice device, byte[] storageKey) {
        byte[] mac = UtilitiesSDK.hmac((byte) 3, device.info.serialNumber.getBytes(), storageKey).getOutputData();
        byte[] check = new byte[16];
        System.arraycopy(mac, 0, check, 0, check.length);
        return check;
    }

    private static void replaceKey(DigipassDevice device, byte[] oldKey, byte[] newKey) {
        // Null or empty secrets are skipped. Each other one is decrypted with the old key and
        // re-encrypted over itself.
        byte[][] secrets = {device.state.secretB, device.state.secretD};
        for (int i = 0; i < secrets.length; i++) {
            if (!UtilitiesSDK.isNullOrEmpty(secrets[i])) {
                byte[] clear = UtilitiesSDK.decrypt((byte) 3, (byte) 2, oldKey, null, secrets[i]).getOutputData();
                // Only the first 16 bytes of the new ciphertext are copied, so each secret keeps
                // its length.
                System.arraycopy(UtilitiesSDK.encrypt((byte) 3, (byte) 2, newKey, null, clear).getOutputData(), 0, secrets[i], 0, 16);
                UtilitiesSDK.resetBytesArray(clear);
            }
        }
        // The check value is replaced last, so it matches the key the secrets are now under.
        System.arraycopy(checkValue(device, newKey), 0, device.state.secretA, 0, 16);
    }

    /**
     * Writes the device state back into the caller's dynamic vector (same layout, same length).
     */
    static void writeBack(DigipassDevice device, byte[] dynamicVector) {
        byte[] updated = SessionSerializer.serialize(device);
        // The caller's vector is overwritten only when the lengths match; otherwise it is left as
        // it was.
        if (updated.length == dynamicVector.length) {
            System.arraycopy(updated, 0, dynamicVector, 0, updated.length);
        }
    }
}
