/*
 * Converts a DIGIPASS between its stored byte form and a DigipassDevice. fromStaticVector builds a
 * fresh device from the static vector's header and tag, length, value items. deserialize then lays
 * the dynamic vector's state, serial number suffix, key blocks and per-application counters onto
 * that device, and serialize writes those same dynamic fields back in the same order. The static
 * vector is only read, never written, so a round trip through deserialize and serialize changes
 * only the dynamic vector. Malformed input is reported as a DigipassException with a negative
 * code, and an IOException while reading the dynamic vector is turned into one such code.
 */
package com.cyvevex.digipass.sdk.models;

import com.cyvevex.digipass.sdk.obfuscated.DigipassDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads a DIGIPASS from its static vector (SV) and dynamic vector (DV), and writes its DV back.
 * <pre>
 * SV: [type 0x01][version 8][length of the rest, 2 bytes] then tag, length, value items:
 *   0x01 serial number prefix (3 characters)     0x02 flags (2 bytes, SV_* bits)
 *   0x03 master key (16 bytes)                   0x04 policy (9 bytes, see readPolicy)
 *   0x05 kind                                    0x06 licence key
 *   0x3D the activation application follows     0x11 a crypto application follows
 *   in an application: 0x14 index, 0x15 settings (see readSettings), 0x16 name,
 *   0x29 response length, 0x2B enabled; any other tag is skipped.
 * DV: see serialize.
 * </pre>
 * 0x3D and 0x11 open a group without skipping its content and 0x14 selects the application, as
 * SecureChannelCodec.parseTlvMessage reads them.
 */
public final class SessionSerializer {

    /**
     * Byte 0 of a static vector must equal SV_TYPE and byte 1 must be at least SV_VERSION, while
     * the first byte of a dynamic vector must equal DV_STORAGE_VERSION exactly.
     */
    static final byte SV_TYPE = 0x01;
    static final byte SV_VERSION = 8;
    static final byte DV_STORAGE_VERSION = 4;

    /**
     * Bits of the two-byte flags item (tag 0x02), read big-endian by readInt and mapped one to one
     * onto DigipassInfo in readFlags; for example 0x0120 sets tokenDerivationAllowed and
     * passwordMandatory.
     */
    static final int SV_CODE_HEXA = 0x0001;
    static final int SV_HIGH_SECURITY = 0x0002;
    static final int SV_DP_PLUS_HIGH_SECURITY = 0x0004;
    static final int SV_CODE_CHECKSUM = 0x0008;
    static final int SV_MULTI_DEVICE = 0x0010;
    static final int SV_PASSWORD_MANDATORY = 0x0020;
    static final int SV_WEAK_PASSWORD_CONTROL = 0x0040;
    static final int SV_SECRET_DERIVATION = 0x0080;
    static final int SV_TOKEN_DERIVATION = 0x0100;
    static final int SV_LICENCE_ACTIVATED = 0x0200;

    /**
     * Bits of the first two bytes of an application's settings item (tag 0x15), decoded in
     * readSettings; the last three set fields on the application itself rather than on its
     * Settings.
     */
    static final int APP_TIME_BASED = 0x0001;
    static final int APP_EVENT_BASED = 0x0002;
    static final int APP_EXTENDED_TIME_STEP = 0x0004;
    static final int APP_MODE_OVERRIDE = 0x0008;
    static final int APP_CHALLENGE_MODE = 0x0010;
    static final int APP_TOKEN_DERIVABLE = 0x0020;
    static final int APP_TOKEN_DERIVATION_EXCLUDED = 0x0040;
    static final int APP_DP_PLUS = 0x0080;
    static final int APP_CHECK_DIGIT = 0x0100;
    static final int APP_SELECTED = 0x0200;

    private SessionSerializer() {
    }

    /**
     * Checks the 4-byte header of a static vector of the TLV kind (version 8).
     */
    public static void validateHeader(byte[] staticVector) throws DigipassException {
        if (staticVector == null) {
            throw new DigipassException(-4001);
        }
        if (staticVector.length < 4) {
            throw new DigipassException(-4002);
        }
        // Byte 1 is compared as a signed byte, so versions 8 to 127 pass while values from 0x80 up
        // read as negative and fail.
        if (staticVector[0] != SV_TYPE || staticVector[1] < SV_VERSION) {
            throw new DigipassException(-4003);
        }
        // Bytes 2 and 3 are a big-endian count of the bytes after the header, so a 20-byte vector
        // must carry 0x00 0x10 (16); a 4-byte vector with 0x00 0x00 passes and yields no items.
        if (((staticVector[2] & 0xFF) << 8) + (staticVector[3] & 0xFF) != staticVector.length - 4) {
            throw new DigipassException(-4002);
        }
    }

    /**
     * A new DIGIPASS (status 0) built from the static vector alone. The master key is a copy, so
     * clearing the device leaves the caller's vector intact.
     */
    public static DigipassDevice fromStaticVector(byte[] staticVector) throws DigipassException {
        validateHeader(staticVector);
        DigipassDevice device = new DigipassDevice();
        device.info.version = staticVector[1];
        DigipassApplication current = null;
        // Items start right after the 4-byte header; current is the application that tags 0x14 to
        // 0x2B write into, and it stays null until a group tag is seen.
        int i = 4;
        while (i < staticVector.length) {
            // Each item needs at least its tag and length bytes, so a lone trailing byte is
            // rejected.
            if (i + 2 > staticVector.length) {
                throw new DigipassException(-4003);
            }
            byte tag = staticVector[i];
            int length = staticVector[i + 1] & 0xFF;
            i += 2;
            // Group tags consume only their two header bytes: their length byte is ignored and the
            // bytes after them are parsed as ordinary items, which now go to the activation
            // application.
            if (tag == 0x3D) {
                current = device.defaultApplication;
                continue;
            }
            if (tag == 0x11) {
                // The application array has a fixed capacity set by DigipassDevice; one more 0x11
                // group than it holds is rejected instead of growing the array.
                if (device.applicationCount == device.getApplications().length) {
                    throw new DigipassException(-4003);
                }
                current = new DigipassApplication();
                device.getApplications()[device.applicationCount++] = current;
                continue;
            }
            // The value must fit inside the vector; the length byte is read unsigned, so a value
            // holds at most 255 bytes.
            if (i + length > staticVector.length) {
                throw new DigipassException(-4003);
            }
            byte[] value = new byte[length];
            System.arraycopy(staticVector, i, value, 0, length);
            i += length;
            switch (tag) {
                case 0x01:
                    device.info.serialNumber = new String(value);
                    break;
                case 0x02:
                    readFlags(device.info, readInt(value, 0, 2));
                    break;
                case 0x03:
                    device.info.masterKey = value;
                    break;
                case 0x04:
                    readPolicy(device.info, value);
                    break;
                case 0x05:
                    device.info.kind = value[0];
                    break;
                case 0x06:
                    device.info.key = value;
                    break;
                case 0x14:
                case 0x15:
                case 0x16:
                case 0x29:
                case 0x2B:
                    // Application items outside any group are rejected, and an empty value is
                    // refused because each of these readers starts at value[0].
                    if (current == null || length == 0) {
                        throw new DigipassException(-4003);
                    }
                    readApplicationItem(current, tag, value);
                    break;
                // Unknown tags have already been skipped by their length above, so new item kinds
                // do not stop parsing.
                default:
                    break;
            }
        }
        // After all items, the serial number prefix must be exactly 3 characters, which serialize
        // depends on when it cuts the suffix at index 3, and the master key must be exactly 16
        // bytes.
        if (device.info.serialNumber == null || device.info.serialNumber.length() != 3
                || device.info.masterKey == null || device.info.masterKey.length != 16) {
            throw new DigipassException(-4003);
        }
        // Crypto applications must carry indexes 1, 2, 3 and so on in the order their groups
        // appear, so a vector whose first group has index 2 is rejected; the activation
        // application is not checked.
        for (int a = 0; a < device.applicationCount; a++) {
            if (device.getApplications()[a].index != a + 1) {
                throw new DigipassException(-4003);
            }
        }
        return device;
    }

    /**
     * The DIGIPASS as stored: the static vector with the state of the dynamic vector applied.
     */
    public static DigipassDevice deserialize(byte[] staticVector, byte[] dynamicVector) throws DigipassException {
        if (staticVector == null) {
            throw new DigipassException(-4001);
        }
        if (dynamicVector == null) {
            throw new DigipassException(-4004);
        }
        // Length bounds are checked before any parsing, so a short or oversized dynamic vector
        // fails without the static vector being read.
        if (dynamicVector.length < 80 || dynamicVector.length > 300) {
            throw new DigipassException(-4005);
        }
        // The static vector is parsed first so that the application count and indexes are known
        // when the per-application records below are matched.
        DigipassDevice device = fromStaticVector(staticVector);
        DigipassState state = device.state;
        try {
            // Fields are read in exactly the order serialize writes them; a vector that ends early
            // makes DataInputStream throw EOFException, which the catch below turns into -4006.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(dynamicVector));
            state.storageVersion = in.readByte();
            if (state.storageVersion != DV_STORAGE_VERSION) {
                throw new DigipassException(-4006);
            }
            state.creationVersion = in.readByte();
            state.status = in.readByte();
            // One byte of state flags, bits 0x01 to 0x20 in the same order serialize sets them;
            // higher bits are ignored.
            int flags = in.readUnsignedByte();
            state.passwordProtected = (flags & 0x01) != 0;
            state.tokenDerivationActivated = (flags & 0x02) != 0;
            state.passwordDerivationActivated = (flags & 0x04) != 0;
            state.secureChannelEnabled = (flags & 0x08) != 0;
            state.hasSecondaryKeys = (flags & 0x10) != 0;
            state.usesActivationCode = (flags & 0x20) != 0;
            // Tries left are read unsigned, so they range from 0 to 255.
            state.passwordFatalCounter = in.readUnsignedByte();
            state.reactivationFatalCounter = in.readUnsignedByte();
            state.deviceType = in.readByte();
            state.payloadKeyType = in.readByte();
            state.phase = in.readByte();
            state.option = in.readByte();
            state.kind = in.readByte();
            state.platform = in.readByte();
            state.sequenceNumber = in.readInt();
            state.eventCounter = in.readInt();
            // The suffix length is one unsigned byte; the full serial number is the 3-character
            // prefix from the static vector plus this suffix, so prefix ABC and suffix 1234567
            // give ABC1234567.
            byte[] suffix = new byte[in.readUnsignedByte()];
            in.readFully(suffix);
            device.info.serialNumber = device.info.serialNumber + new String(suffix);
            // The three secrets have fixed 16-byte slots; secretC and secretE to secretH are not
            // stored in the dynamic vector.
            in.readFully(state.secretA);
            in.readFully(state.secretB);
            in.readFully(state.secretD);
            // Variable blocks carry a one-byte length, and length 0 reads back as null, matching
            // how writeBlock encodes null.
            state.wrappedKey = readBlock(in);
            state.verifier = readBlock(in);
            state.secondaryWrapped = readBlock(in);
            // The dynamic vector must list exactly as many applications as the static vector, each
            // with the same index in the same order.
            if (in.readUnsignedByte() != device.applicationCount) {
                throw new DigipassException(-4006);
            }
            for (int a = 0; a < device.applicationCount; a++) {
                DigipassApplication app = device.getApplications()[a];
                if (in.readByte() != app.index) {
                    throw new DigipassException(-4006);
                }
                // The enabled flag read here replaces any value set from tag 0x2B of the static
                // vector.
                app.enabled = in.readBoolean();
                app.eventCounter = in.readLong();
                app.lastTimeUsed = in.readLong();
            }
            // Trailing bytes are rejected, so the vector must be used up exactly.
            if (in.available() != 0) {
                throw new DigipassException(-4006);
            }
        } catch (IOException e) {
            throw new DigipassException(-4006);
        }
        return device;
    }

    /**
     * The dynamic vector of the DIGIPASS, always a new array of 80 to 271 bytes: storage version 4,
     * creation version, status, state flags, password and reactivation tries left, device type,
     * payload key type, phase, option, kind, platform, sequence number (4), event counter (4), the
     * serial number suffix (length, characters), secretA, secretB, secretD (16 each), the wrapped,
     * verifier and secondary keys (length, bytes), then per application its index, enabled flag,
     * event counter (8) and last time used (8).
     */
    public static byte[] serialize(DigipassDevice device) {
        // Nothing is validated here: the serial number needs at least 3 characters or substring(3)
        // throws, and each secret is written at whatever length its array has, so a slot other
        // than 16 bytes would shift every later field for deserialize.
        DigipassState state = device.state;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(state.storageVersion);
            out.writeByte(state.creationVersion);
            out.writeByte(state.status);
            out.writeByte((state.passwordProtected ? 0x01 : 0) | (state.tokenDerivationActivated ? 0x02 : 0)
                    | (state.passwordDerivationActivated ? 0x04 : 0) | (state.secureChannelEnabled ? 0x08 : 0)
                    | (state.hasSecondaryKeys ? 0x10 : 0) | (state.usesActivationCode ? 0x20 : 0));
            // writeByte keeps only the low 8 bits, so the counters, block lengths and application
            // count must stay within 0 to 255 to read back unchanged.
            out.writeByte(state.passwordFatalCounter);
            out.writeByte(state.reactivationFatalCounter);
            out.writeByte(state.deviceType);
            out.writeByte(state.payloadKeyType);
            out.writeByte(state.phase);
            out.writeByte(state.option);
            out.writeByte(state.kind);
            out.writeByte(state.platform);
            out.writeInt(state.sequenceNumber);
            out.writeInt(state.eventCounter);
            // Only the part after the 3-character prefix is stored; deserialize restores the
            // prefix from the static vector.
            byte[] suffix = device.info.serialNumber.substring(3).getBytes();
            out.writeByte(suffix.length);
            out.write(suffix);
            out.write(state.secretA);
            out.write(state.secretB);
            out.write(state.secretD);
            // A null block is written as length 0; an empty array is written the same way and
            // therefore reads back as null.
            writeBlock(out, state.wrappedKey);
            writeBlock(out, state.verifier);
            writeBlock(out, state.secondaryWrapped);
            out.writeByte(device.applicationCount);
            for (int a = 0; a < device.applicationCount; a++) {
                DigipassApplication app = device.getApplications()[a];
                out.writeByte(app.index);
                out.writeBoolean(app.enabled);
                out.writeLong(app.eventCounter);
                out.writeLong(app.lastTimeUsed);
            }
        } catch (IOException e) {
            // A ByteArrayOutputStream does not fail.
        }
        return bytes.toByteArray();
    }

    /**
     * Each SV_* bit sets one DigipassInfo flag; bits above 0x0200 are ignored.
     */
    private static void readFlags(DigipassInfo info, int flags) {
        info.activationCodeFormatHexa = (flags & SV_CODE_HEXA) != 0;
        info.highSecurity = (flags & SV_HIGH_SECURITY) != 0;
        info.dpPlusHighSecurity = (flags & SV_DP_PLUS_HIGH_SECURITY) != 0;
        info.useChecksumForActivationCode = (flags & SV_CODE_CHECKSUM) != 0;
        info.multiDeviceActivationEnabled = (flags & SV_MULTI_DEVICE) != 0;
        info.passwordMandatory = (flags & SV_PASSWORD_MANDATORY) != 0;
        info.weakPasswordControl = (flags & SV_WEAK_PASSWORD_CONTROL) != 0;
        info.useSecretDerivation = (flags & SV_SECRET_DERIVATION) != 0;
        info.tokenDerivationAllowed = (flags & SV_TOKEN_DERIVATION) != 0;
        info.activated = (flags & SV_LICENCE_ACTIVATED) != 0;
    }

    /**
     * Password minimum and maximum length, check level, password tries, reactivation tries,
     * penalty action, device id bits, key derivation iterations (number and power of two).
     */
    private static void readPolicy(DigipassInfo info, byte[] value) throws DigipassException {
        // Only the first 9 bytes are read; a longer policy item is accepted and its extra bytes
        // are ignored.
        if (value.length < 9) {
            throw new DigipassException(-4003);
        }
        info.passwordMinLength = value[0] & 0xFF;
        info.passwordMaxLength = value[1] & 0xFF;
        info.passwordCheckLevel = value[2] & 0xFF;
        info.passwordFatal = value[3] & 0xFF;
        info.reactivationFatal = value[4] & 0xFF;
        // penaltyResetAction keeps the signed byte, while the other policy fields are masked to 0
        // to 255.
        info.penaltyResetAction = value[5];
        info.deviceIdBitsNumber = value[6] & 0xFF;
        info.iterationNumber = value[7] & 0xFF;
        info.iterationPower = value[8] & 0xFF;
    }

    /**
     * Called only with tags 0x14, 0x15, 0x16, 0x29 or 0x2B, so the default branch handles 0x2B,
     * where any non-zero first byte enables the application.
     */
    private static void readApplicationItem(DigipassApplication app, byte tag, byte[] value) throws DigipassException {
        switch (tag) {
            case 0x14:
                // The index is kept as a signed byte; fromStaticVector later requires it to equal
                // the application's position plus one.
                app.index = value[0];
                break;
            case 0x15:
                readSettings(app, value);
                break;
            case 0x16:
                app.name = new String(value);
                break;
            case 0x29:
                app.responseLength = value[0] & 0xFF;
                break;
            default:
                app.enabled = value[0] != 0;
                break;
        }
    }

    /**
     * Flags (2 bytes, APP_* bits), authentication mode, codeword (4 bytes), time step exponent,
     * challenge check, host code length, output type, number of data fields, then the minimum and
     * maximum length of each data field.
     */
    private static void readSettings(DigipassApplication app, byte[] value) throws DigipassException {
        // The first 12 bytes are the fixed part; the data field lengths follow in min and max
        // pairs.
        if (value.length < 12) {
            throw new DigipassException(-4003);
        }
        int flags = readInt(value, 0, 2);
        app.settings.timeBased = (flags & APP_TIME_BASED) != 0;
        app.settings.eventBased = (flags & APP_EVENT_BASED) != 0;
        app.settings.extendedTimeStep = (flags & APP_EXTENDED_TIME_STEP) != 0;
        app.settings.modeOverride = (flags & APP_MODE_OVERRIDE) != 0;
        app.settings.challengeMode = (flags & APP_CHALLENGE_MODE) != 0;
        app.settings.tokenDerivable = (flags & APP_TOKEN_DERIVABLE) != 0;
        app.settings.tokenDerivationExcluded = (flags & APP_TOKEN_DERIVATION_EXCLUDED) != 0;
        app.dpPlus = (flags & APP_DP_PLUS) != 0;
        app.checkDigit = (flags & APP_CHECK_DIGIT) != 0;
        app.selected = (flags & APP_SELECTED) != 0;
        app.authenticationMode = value[2];
        // readInt builds a signed int, so the mask turns a codeword such as 0xFFFFFFFF into
        // 4294967295 instead of -1.
        app.settings.codeword = readInt(value, 3, 4) & 0xFFFFFFFFL;
        // Stored as the raw exponent; CodeGenerator turns exponent 2 into 8 << 2 = 32 seconds.
        app.settings.timeStep = value[7] & 0xFF;
        app.settings.challengeCheck = value[8] & 0xFF;
        app.hostCodeLength = value[9] & 0xFF;
        app.outputType = value[10] & 0xFF;
        app.dataFieldNumber = value[11] & 0xFF;
        // At most 8 data fields, the size of the length arrays, and the item must hold a min and a
        // max byte for each, so 3 fields need at least 18 bytes.
        if (app.dataFieldNumber > app.dataFieldsMinLength.length || value.length < 12 + 2 * app.dataFieldNumber) {
            throw new DigipassException(-4003);
        }
        for (int f = 0; f < app.dataFieldNumber; f++) {
            app.dataFieldsMinLength[f] = value[12 + 2 * f] & 0xFF;
            app.dataFieldsMaxLength[f] = value[13 + 2 * f] & 0xFF;
        }
    }

    /**
     * Big-endian: bytes 0x01 0x20 give 0x0120, and four bytes with the top bit set give a negative
     * int.
     */
    private static int readInt(byte[] value, int offset, int length) throws DigipassException {
        if (value.length < offset + length) {
            throw new DigipassException(-4003);
        }
        int result = 0;
        for (int i = offset; i < offset + length; i++) {
            result = (result << 8) | (value[i] & 0xFF);
        }
        return result;
    }

    private static byte[] readBlock(DataInputStream in) throws IOException {
        int length = in.readUnsignedByte();
        if (length == 0) {
            return null;
        }
        byte[] block = new byte[length];
        in.readFully(block);
        return block;
    }

    private static void writeBlock(DataOutputStream out, byte[] block) throws IOException {
        if (block == null) {
            out.writeByte(0);
        } else {
            out.writeByte(block.length);
            out.write(block);
        }
    }
}
