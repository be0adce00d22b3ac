/*
 * Produces one-time codes and derivation codes from a stored DIGIPASS. Both public methods follow
 * one path. They deserialize the two vectors and check the device, application and inputs in a
 * fixed order, so the first failure decides the return code. They then derive the storage key from
 * a password or an encryption key, use it to decrypt the token secret (for derivation codes only
 * once the device is operational), build and encrypt an 8-byte block, serialize the updated
 * dynamic vector and clear the device's secrets. generate records the time used and advances the
 * event counter, while generateDerivationCode switches token derivation on, which makes later
 * generate calls require a fingerprint. Errors come back as a return code in the response rather
 * than as exceptions.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.util.PublicKeyFactory;

import com.cyvevex.digipass.sdk.DigipassSDKConstants;
import com.cyvevex.digipass.sdk.models.DigipassApplication;
import com.cyvevex.digipass.sdk.models.DigipassException;
import com.cyvevex.digipass.sdk.models.SessionSerializer;
import com.cyvevex.digipass.sdk.responses.GenerateDerivationCodeResponse;
import com.cyvevex.digipass.sdk.responses.GenerationResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

/**
 * One-time codes and derivation codes.
 * <pre>
 * moving factor (8 bytes) = time step number (4) | event counter (4), each 0 when the application
 *                           is not time or event based; the last 4 bytes are XOR-ed with the
 *                           device code once token derivation is on
 * with a challenge or data fields: the first 8 bytes of SHA-256(moving factor | fields)
 * code      = 3DES-ECB of that block under the 16-byte token secret, shown as responseLength
 *             decimal (or hex) digits, plus a check digit when the application has one
 * host code = the same over the complemented code block, hostCodeLength digits
 * </pre>
 */
public final class CodeGenerator implements DigipassSDKConstants {

    private CodeGenerator() {
    }

    public static GenerationResponse generate(byte[] staticVector, byte[] dynamicVector, long clientServerTimeShift,
            int applicationIndex, String password, byte[] encryptionKey, boolean useEncryptionKey, String challenge,
            boolean useChallenge, String[] dataFields, boolean useDataFields, String fingerprint, String serverPublicKey,
            boolean useServerPublicKey) {
        // Each check runs only when all earlier ones passed, so the first failure sets the code,
        // and no key material is touched until every check has passed.
        try {
            DigipassDevice device = SessionSerializer.deserialize(staticVector, dynamicVector);
            DigipassApplication app = device.getApplication(applicationIndex);
            int returnCode = checkDevice(device, app);
            if (returnCode == 0 && useChallenge) {
                // A challenge that is requested but missing gets its own code; otherwise it must
                // be 1 to LENGTH_DATA_FIELD_MAX hex characters.
                returnCode = challenge == null ? -4034 : checkField(challenge, -4035);
            }
            if (returnCode == 0 && useDataFields) {
                returnCode = checkDataFields(dataFields);
            }
            // The server key must be non-empty hex no longer than LENGTH_SERVER_PUBLIC_KEY_MAX;
            // its content is only parsed in encryptForServer, so a malformed key that passes here
            // fails there with -4999.
            if (returnCode == 0 && useServerPublicKey && (UtilitiesSDK.isNullOrEmpty(serverPublicKey)
                    || serverPublicKey.length() > LENGTH_SERVER_PUBLIC_KEY_MAX || !UtilitiesSDK.isHexaDecimal(serverPublicKey))) {
                returnCode = -4045;
            }
            // After a derivation code has been generated, the device cannot produce a code without
            // a fingerprint.
            if (returnCode == 0 && device.state.tokenDerivationActivated && UtilitiesSDK.isNullOrEmpty(fingerprint)) {
                returnCode = -4064;
            }
            if (returnCode != 0) {
                return new GenerationResponse(returnCode);
            }
            KeyDerivation.Result storageKey = storageKey(device, password, encryptionKey, useEncryptionKey, fingerprint);
            // The error response carries only the code, so the device and the caller's own array
            // are passed to KeyDerivation.writeBack before returning.
            if (storageKey.getReturnCode() != 0) {
                KeyDerivation.writeBack(device, dynamicVector);
                return new GenerationResponse(storageKey.getReturnCode());
            }
            // DIGIPASS Plus applications use secretD and others use secretB; the storage key is
            // wiped as soon as the token secret has been decrypted.
            byte[] secret = UtilitiesSDK.decrypt((byte) 3, (byte) 2, storageKey.key,
                    null, app.dpPlus ? device.state.secretD : device.state.secretB).getOutputData();
            UtilitiesSDK.resetBytesArray(storageKey.key);

            // Client time in seconds, shifted by the offset to the server clock; the same value is
            // later stored as lastTimeUsed.
            long time = System.currentTimeMillis() / 1000L + clientServerTimeShift;
            byte[] block = new byte[8];
            // The time-step number goes into the first 4 bytes: at 1000 s with a 32-second step it
            // is 1000 / 32 = 31. An application that is neither time based nor event based leaves
            // both halves as zero bytes.
            if (app.settings.timeBased) {
                System.arraycopy(Codecs.Encoding.toBytes(time / timeStepSeconds(app)), 0, block, 0, 4);
            }
            // The counter value from before this call is used here; it is incremented only after
            // the code is built.
            if (app.settings.eventBased) {
                System.arraycopy(Codecs.Encoding.toBytes(app.eventCounter), 0, block, 4, 4);
            }
            // When computeDeviceCode returns a device code, it is XOR-ed into the event half of
            // the block.
            byte[] deviceCode = DigipassDevice.computeDeviceCode(device, app, fingerprint, false);
            if (deviceCode != null) {
                for (int i = 0; i < 4; i++) {
                    block[4 + i] ^= deviceCode[i];
                }
            }
            // The challenge comes first, then each data field followed by '|', so challenge AB
            // with fields 12 and 34 gives AB12|34|.
            StringBuffer fields = new StringBuffer();
            if (useChallenge) {
                fields.append(challenge);
            }
            for (int i = 0; useDataFields && i < dataFields.length; i++) {
                fields.append(dataFields[i]).append('|');
            }
            // Without a challenge or fields, the moving factor is encrypted as it is; otherwise it
            // is replaced by the first 8 bytes of the hash of the moving factor followed by that
            // text.
            if (fields.length() > 0) {
                byte[] data = fields.toString().getBytes();
                byte[] input = new byte[8 + data.length];
                System.arraycopy(block, 0, input, 0, 8);
                System.arraycopy(data, 0, input, 8, data.length);
                System.arraycopy(UtilitiesSDK.hash((byte) 3, input).getOutputData(), 0, block, 0, 8);
            }
            // The response and the host code use the same secret, but the host block is the
            // bitwise complement of the code block, so the two inputs always differ.
            byte[] codeBlock = UtilitiesSDK.encrypt((byte) 2, (byte) 1, secret, null, block).getOutputData();
            String response = format(codeBlock, app.responseLength, app.outputType, app.checkDigit);
            String hostCode = "";
            if (app.hostCodeLength > 0) {
                byte[] hostBlock = new byte[8];
                for (int i = 0; i < 8; i++) {
                    hostBlock[i] = (byte) ~codeBlock[i];
                }
                hostCode = format(UtilitiesSDK.encrypt((byte) 2, (byte) 1, secret, null, hostBlock).getOutputData(),
                        app.hostCodeLength, app.outputType, false);
            }
            // The secret is wiped before the optional RSA step, which needs only the response
            // text.
            UtilitiesSDK.resetBytesArray(secret);
            // Only the response is encrypted; the host code is returned in clear.
            if (useServerPublicKey) {
                response = encryptForServer(serverPublicKey, response);
            }
            // State changes come after every step that can fail, so an RSA failure returns -4999
            // without advancing the event counter.
            app.lastTimeUsed = time;
            if (app.settings.eventBased) {
                app.eventCounter++;
            }
            // The updated vector is returned, not written into dynamicVector; the caller must
            // store it for the counter to move on.
            byte[] updated = SessionSerializer.serialize(device);
            device.clearSecrets();
            return new GenerationResponse(0, response, hostCode, updated);
        } catch (DigipassException e) {
            return new GenerationResponse(e.getErrorCode());
        } catch (Exception e) {
            // Parsing and checking errors keep their own code; anything else is logged and
            // reported as -4999 together with the exception.
            Logger.logError("Unknown error", e);
            return new GenerationResponse(-4999, e);
        }
    }

    /**
     * Binds the token to the platform: the derivation code carries the device code (from the
     * fingerprint) and the time step or challenge, 3DES-encrypted under the token secret (under the
     * storage key before a token secret exists), as 16 hex characters. Token derivation is on
     * afterwards.
     */
    public static GenerateDerivationCodeResponse generateDerivationCode(byte[] staticVector, byte[] dynamicVector,
            long clientServerTimeShift, int applicationIndex, String password, byte[] encryptionKey, boolean useEncryptionKey,
            String challenge, String fingerprint) {
        try {
            DigipassDevice device = SessionSerializer.deserialize(staticVector, dynamicVector);
            DigipassApplication app = device.getApplication(applicationIndex);
            int returnCode = checkDevice(device, app);
            // The challenge is optional here: when it is null, the time-step number fills the
            // second half of the block.
            if (returnCode == 0 && challenge != null) {
                returnCode = checkField(challenge, -4035);
            }
            if (returnCode == 0 && UtilitiesSDK.isNullOrEmpty(fingerprint)) {
                returnCode = -4064;
            }
            // With multi-device activation enabled, the token-derivation support check is skipped.
            if (returnCode == 0 && !device.info.multiDeviceActivationEnabled
                    && !DigipassDevice.isTokenDerivationSupported(device, app.dpPlus)) {
                returnCode = -4063;
            }
            if (returnCode != 0) {
                return new GenerateDerivationCodeResponse(returnCode);
            }
            KeyDerivation.Result storageKey = storageKey(device, password, encryptionKey, useEncryptionKey, fingerprint);
            if (storageKey.getReturnCode() != 0) {
                KeyDerivation.writeBack(device, dynamicVector);
                return new GenerateDerivationCodeResponse(storageKey.getReturnCode());
            }
            byte[] key = storageKey.key;
            // Before the device is operational, the storage key itself encrypts the block;
            // afterwards the decrypted token secret does, and the storage key is wiped. In both
            // cases key is wiped after use.
            if (device.isOperational()) {
                key = UtilitiesSDK.decrypt((byte) 3, (byte) 2, storageKey.key,
                        null, app.dpPlus ? device.state.secretD : device.state.secretB).getOutputData();
                UtilitiesSDK.resetBytesArray(storageKey.key);
            }
            byte[] block = new byte[8];
            // The device code fills the first 4 bytes; computeDeviceCode is called with true here
            // and with false in generate.
            System.arraycopy(DigipassDevice.computeDeviceCode(device, app, fingerprint, true), 0, block, 0, 4);
            // The second half takes the first 4 bytes of the challenge hash, or of the array
            // toBytes returns for the time-step number.
            byte[] variable = challenge != null ? UtilitiesSDK.hash((byte) 3, challenge.getBytes()).getOutputData()
                    : Codecs.Encoding.toBytes((System.currentTimeMillis() / 1000L + clientServerTimeShift) / timeStepSeconds(app));
            System.arraycopy(variable, 0, block, 4, 4);
            // 8 encrypted bytes give 16 hex characters.
            String derivationCode = UtilitiesSDK.bytesToHexa(UtilitiesSDK.encrypt((byte) 2, (byte) 1, key, null, block).getOutputData());
            UtilitiesSDK.resetBytesArray(key);
            // This flag reaches the caller only through the returned vector; once it is stored,
            // generate refuses to run without a fingerprint.
            device.state.tokenDerivationActivated = true;
            byte[] updated = SessionSerializer.serialize(device);
            device.clearSecrets();
            return new GenerateDerivationCodeResponse(0, derivationCode, updated);
        } catch (DigipassException e) {
            return new GenerateDerivationCodeResponse(e.getErrorCode());
        } catch (Exception e) {
            Logger.logError("Unknown error", e);
            return new GenerateDerivationCodeResponse(-4999, e);
        }
    }

    /**
     * Usable: activated (status 1 or 3), or a licence or instance reached by the secure channel
     * (status 0 with a phase); the application must exist and be enabled.
     */
    private static int checkDevice(DigipassDevice device, DigipassApplication app) {
        // A device that is not operational gets through only at status 0 with a non-zero phase:
        // status 0 with phase 4 passes, while status 2, or status 0 with phase 0, fails.
        if (!device.isOperational() && (device.state.status != 0 || device.state.phase == 0)) {
            return -4031;
        }
        if (app == null) {
            return -4032;
        }
        return app.enabled ? 0 : -4033;
    }

    /**
     * Length is checked before content, so an over-long non-hex field gets lengthError rather than
     * -4044; callers pass -4035 for a challenge and -4039 for a data field.
     */
    private static int checkField(String field, int lengthError) {
        if (field.length() == 0 || field.length() > LENGTH_DATA_FIELD_MAX) {
            return lengthError;
        }
        return UtilitiesSDK.isHexaDecimal(field) ? 0 : -4044;
    }

    /**
     * 1 to 8 fields; an empty field may only be followed by empty ones.
     */
    private static int checkDataFields(String[] dataFields) {
        if (dataFields == null) {
            return -4036;
        }
        if (dataFields.length == 0 || dataFields.length > 8) {
            return -4037;
        }
        // ended marks the first empty field: {"12", "", "34"} fails with -4065, while {"12", "",
        // ""} passes, and so do all-empty fields.
        boolean ended = false;
        for (int i = 0; i < dataFields.length; i++) {
            if (dataFields[i] == null) {
                return -4038;
            }
            if (dataFields[i].length() == 0) {
                ended = true;
                continue;
            }
            if (ended) {
                return -4065;
            }
            int returnCode = checkField(dataFields[i], -4039);
            if (returnCode != 0) {
                return returnCode;
            }
        }
        return 0;
    }

    private static KeyDerivation.Result storageKey(DigipassDevice device, String password, byte[] encryptionKey,
            boolean useEncryptionKey, String fingerprint) {
        // The encryption-key path checks the key length first and uses neither the password nor
        // the fingerprint; otherwise the password and the fingerprint derive the key.
        if (useEncryptionKey) {
            int returnCode = DigipassDevice.checkKeyLength(encryptionKey);
            return returnCode != 0 ? new KeyDerivation.Result(returnCode, null)
                    : KeyDerivation.fromKey(device, null, null, encryptionKey, null);
        }
        return KeyDerivation.fromPassword(password, device, fingerprint);
    }

    /**
     * Seconds per time step, as DigipassDevice reports it: 8 << timeStep, or 15 << (timeStep % 8)
     * for an extended step above 7.
     */
    private static long timeStepSeconds(DigipassApplication app) {
        long timeStep = app.settings.timeStep;
        // An extended step with exponent 9 gives 15 << 1 = 30 seconds; an extended step of 7 or
        // less falls back to 8 << timeStep, so 2 gives 32.
        return app.settings.extendedTimeStep && timeStep > 7L ? 15L << (int) (timeStep % 8L) : 8L << (int) timeStep;
    }

    private static String format(byte[] block, int length, int outputType, boolean checkDigit) {
        // digits leaves room for the check digit and is capped at 16, the hex length of 8 bytes;
        // Math.max below keeps a length of 0 or less from breaking substring.
        int digits = Math.min(checkDigit ? length - 1 : length, 16);
        String code;
        // Hex output takes the leading characters; decimal output takes the trailing digits of the
        // block read as a non-negative 63-bit number.
        if (outputType == 1) {
            code = UtilitiesSDK.bytesToHexa(block).substring(0, Math.max(digits, 0));
        } else {
            // Clearing the sign bit keeps Long.toString free of a minus sign, and the zero padding
            // keeps short values at full width: 42 with 6 digits gives 000042, and 1234567890
            // gives 567890.
            StringBuffer buffer = new StringBuffer(Long.toString(Codecs.Encoding.toLong(block, 0, 8) & Long.MAX_VALUE));
            while (buffer.length() < digits) {
                buffer.insert(0, '0');
            }
            code = buffer.substring(buffer.length() - Math.max(digits, 0));
        }
        // With length 8 and a check digit, 7 digits are formatted and one check character is
        // appended; computeCheckChar is told whether the code is decimal.
        if (checkDigit && digits > 0) {
            code = code + (char) DigipassDevice.computeCheckChar(code.getBytes(), code.length(), outputType != 1);
        }
        return code;
    }

    /**
     * The code RSA-encrypted (PKCS#1) under the server's public key (hex SubjectPublicKeyInfo).
     */
    private static String encryptForServer(String serverPublicKey, String response) throws Exception {
        // PKCS#1 v1.5 padding around raw RSA; processBlock throws if the response is longer than
        // the key allows, and generate reports that as -4999.
        AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSAEngine());
        cipher.init(true, PublicKeyFactory.createKey(UtilitiesSDK.hexaToBytes(serverPublicKey)));
        byte[] data = response.getBytes();
        return UtilitiesSDK.bytesToHexa(cipher.processBlock(data, 0, data.length));
    }
}
