/*
 * Validates, decrypts and applies activation data for a software token, reads back its properties,
 * enables or disables its crypto applications and splits secure channel messages into fields. Each
 * public static entry point loads a DigipassDevice through SessionSerializer and turns bad input
 * into a negative return code. It wraps the outcome in a response, mapping a DigipassException to
 * its code and any other exception to -4999 after logging. activate and activateFromCode both lead
 * into activateWithVectors. That method checks check digits, decrypts the codes, rebuilds key
 * halves with transformKey, tests them in checkKeyParity, raises event counters and stores the
 * secret encrypted under a storage key.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import org.bouncycastle.crypto.params.DESParameters;

import com.cyvevex.digipass.sdk.DigipassSDKConstants;
import com.cyvevex.digipass.sdk.models.DigipassApplication;
import com.cyvevex.digipass.sdk.models.DigipassException;
import com.cyvevex.digipass.sdk.models.DigipassInfo;
import com.cyvevex.digipass.sdk.models.DigipassState;
import com.cyvevex.digipass.sdk.models.SecureChannelMessage;
import com.cyvevex.digipass.sdk.models.SessionSerializer;
import com.cyvevex.digipass.sdk.models.TagConstants;
import com.cyvevex.digipass.sdk.responses.ActivationResponse;
import com.cyvevex.digipass.sdk.responses.DigipassPropertiesResponse;
import com.cyvevex.digipass.sdk.responses.ManageApplicationResponse;
import com.cyvevex.digipass.sdk.responses.SecureChannelParseResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

/**
 * One loaded token: info holds settings read from the static vector, state holds the status, try
 * counters and encrypted secrets, and applications holds the crypto applications.
 */
public class DigipassDevice implements DigipassSDKConstants, TagConstants {
    /**
     * Number of filled leading slots in applications; every loop over applications stops here, so
     * it must not exceed the eight slots the constructor allocates.
     */
    public int applicationCount;
    /**
     * Settings loaded from the static vector, including serial number, master key, version and the
     * rules for activation codes.
     */
    public DigipassInfo info;
    /**
     * Status, try counters and encrypted secrets; status 0 is read as new, 1 as activated, and 1
     * or 3 as operational.
     */
    public DigipassState state;
    /**
     * Up to eight applications; slots past applicationCount stay null, so code must not read
     * beyond that count.
     */
    private DigipassApplication[] applications;
    /**
     * Returned by getApplication for index 100 instead of searching the array.
     */
    public DigipassApplication defaultApplication;

    /**
     * Starts with empty info and state and eight null application slots; the entry points in this
     * class get their devices from SessionSerializer instead.
     */
    public DigipassDevice() {
        this.info = new DigipassInfo();
        this.state = new DigipassState();
        this.applications = new DigipassApplication[8];
        this.defaultApplication = new DigipassApplication();
    }

    /**
     * Splits a hex-encoded secure channel message into header fields, serial number, nonce, body
     * and tag without verifying the tag; errors come back as return codes rather than exceptions.
     */
    public static SecureChannelParseResponse parseSecureChannel(String rawData) {
        SecureChannelParseResponse secureChannelParseResponse;
        // Minimum byte length used when the message type is not 0, 1 or 2; it equals the fixed
        // 15-byte header.
        int i = 15;
        boolean z = true;
        try {
            if (rawData == null) {
                throw new DigipassException(-4067);
            } else if (!UtilitiesSDK.isHexaDecimal(rawData)) {
                throw new DigipassException(-4068);
            } else {
                SecureChannelMessage secureChannelMessage = new SecureChannelMessage();
                secureChannelMessage.rawData = rawData;
                byte[] bytes = UtilitiesSDK.hexaToBytes(rawData);
                // The fixed part is 15 bytes: 2 header, 2 prefix, 3 number and 8 nonce, so
                // anything shorter cannot be split.
                if (bytes.length < 15) {
                    throw new DigipassException(-4069);
                }
                // The 16-bit header packs the version in bits 12-15, the message type in bits 6-11
                // and the protection type in bits 0-5; 0x1041 gives version 1, type 1 and
                // protection 1.
                int header = readInt(bytes, 0, 2);
                secureChannelMessage.protocolVersion = (byte) ((header >> 12) & 15);
                secureChannelMessage.messageType = (byte) ((header >> 6) & 63);
                secureChannelMessage.protectionType = (byte) (header & 63);
                // Only protection type 1 counts as encrypted; type 17 still gets a tag but is not
                // marked encrypted.
                secureChannelMessage.encrypted = secureChannelMessage.protectionType != 1 ? false : z;
                // The serial number prefix is stored as three base-40 characters
                int prefixCode = readInt(bytes, 2, 2);
                char[] prefixChars = new char[3];
                // Digits are taken most significant first: prefixCode 4485 gives 4485 % 40 = 5,
                // (4485 - 5) / 40 = 112, 112 % 40 = 32 and (112 - 32) / 40 = 2, so alphabet
                // indexes 2, 32 and 5.
                prefixChars[0] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ &=%".charAt((((prefixCode - (prefixCode % 40)) / 40) - (((prefixCode - (prefixCode % 40)) / 40) % 40)) / 40);
                prefixChars[1] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ &=%".charAt(((prefixCode - (prefixCode % 40)) / 40) % 40);
                prefixChars[2] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ &=%".charAt(prefixCode % 40);
                String prefix = String.valueOf(prefixChars);
                // The three-byte number is printed in decimal with no zero padding, so bytes 00 00
                // 7B append 123 to the prefix.
                String number = String.valueOf(readInt(bytes, 4, 3));
                secureChannelMessage.serialNumber = new StringBuffer().append(prefix).append(number).toString();
                byte[] nonce = new byte[8];
                // Bytes 7 to 14 hold the eight-byte nonce, stored as hex.
                System.arraycopy(bytes, 7, nonce, 0, nonce.length);
                secureChannelMessage.nonce = UtilitiesSDK.bytesToHexa(nonce);
                // Raises the minimum length by message type: 54, 37 or 17 bytes for types 0, 1 and
                // 2; other types keep 15.
                switch (secureChannelMessage.messageType) {
                    case 0:
                        i = 54;
                        break;
                    case 1:
                        i = 37;
                        break;
                    case 2:
                        i = 17;
                        break;
                }
                // Protection types 1 and 17 add 8 bytes for the tag, so a type 1 message with
                // protection 1 needs at least 45 bytes.
                switch (secureChannelMessage.protectionType) {
                    case 1:
                    case 17:
                        i += 8;
                        break;
                }
                if (bytes.length < i) {
                    throw new DigipassException(-4069);
                }
                // Any non-zero protection type reserves the last 8 bytes as the tag; the body is
                // whatever lies between byte 15 and the tag.
                int tagLength = secureChannelMessage.protectionType != 0 ? 8 : 0;
                // For example, a 50-byte protected message yields a 27-byte body starting at
                // offset 15.
                byte[] body = new byte[((bytes.length - 15) - tagLength)];
                System.arraycopy(bytes, 15, body, 0, body.length);
                secureChannelMessage.body = UtilitiesSDK.bytesToHexa(body);
                if (secureChannelMessage.protectionType != 0) {
                    byte[] tag = new byte[tagLength];
                    System.arraycopy(bytes, bytes.length - tag.length, tag, 0, tag.length);
                    secureChannelMessage.authenticationTag = UtilitiesSDK.bytesToHexa(tag);
                }
                secureChannelParseResponse = new SecureChannelParseResponse(0, secureChannelMessage);
            }
        } catch (DigipassException e) {
            // Validation failures become a response that carries only the error code.
            secureChannelParseResponse = new SecureChannelParseResponse(e.getErrorCode());
        } catch (Exception e2) {
            Logger.logError("Unknown error", e2);
            // Any other exception is logged and reported as -4999 together with the exception.
            secureChannelParseResponse = new SecureChannelParseResponse(-4999, e2);
        }
        return secureChannelParseResponse;
    }

    /**
     * Enables or disables one crypto application and returns the re-serialized state; the state is
     * serialized and returned even when the status or index check fails.
     */
    public static ManageApplicationResponse manageApplication(byte[] staticVector, byte[] dynamicVector, int index, boolean enabled) {
        ManageApplicationResponse manageApplicationResponse;
        try {
            DigipassDevice device = SessionSerializer.deserialize(staticVector, dynamicVector);
            // Only status 1 or 3 counts as operational; any other status yields -4031 without
            // changing anything.
            if (!device.isOperational()) {
                manageApplicationResponse = new ManageApplicationResponse(-4031, SessionSerializer.serialize(device));
            } else if (index <= 0 || index > device.applicationCount) {
                manageApplicationResponse = new ManageApplicationResponse(-4032, SessionSerializer.serialize(device));
            } else {
                device.getApplication(index).enabled = enabled;
                manageApplicationResponse = new ManageApplicationResponse(0, SessionSerializer.serialize(device));
            }
        } catch (DigipassException e) {
            manageApplicationResponse = new ManageApplicationResponse(e.getErrorCode());
        } catch (Exception e2) {
            Logger.logError("Unknown error", e2);
            manageApplicationResponse = new ManageApplicationResponse(-4999, e2);
        }
        return manageApplicationResponse;
    }

    /**
     * Overwrites the eight state secrets and the master key through resetBytesArray;
     * activateWithVectors and checkKeyParity call it before returning so the in-memory copies are
     * wiped once the work is done.
     */
    public void clearSecrets() {
        UtilitiesSDK.resetBytesArray(this.state.secretA);
        UtilitiesSDK.resetBytesArray(this.state.secretB);
        UtilitiesSDK.resetBytesArray(this.state.secretC);
        UtilitiesSDK.resetBytesArray(this.state.secretD);
        UtilitiesSDK.resetBytesArray(this.info.masterKey);
        UtilitiesSDK.resetBytesArray(this.state.secretE);
        UtilitiesSDK.resetBytesArray(this.state.secretF);
        UtilitiesSDK.resetBytesArray(this.state.secretG);
        UtilitiesSDK.resetBytesArray(this.state.secretH);
    }

    public boolean isActivated() {
        // True only for status 1, which checkKeyParity sets once a key passes.
        return this.state.status == 1;
    }

    public static ActivationResponse activate(String staticVector, String serialNumberSuffix, String activationCode,
            String xerc, String activationPassword, String password, byte[] encryptionKey, boolean useEncryptionKey,
            boolean dpPlus, String fingerprint, byte[] dynamicVector) {
        ActivationResponse response;
        try {
            int returnCode;
            if (staticVector == null) {
                returnCode = -4001;
            } else if (staticVector.length() <= 4) {
                returnCode = -4002;
            } else {
                // The fourth hex character selects the format: digits 0-7 mean legacy, while 8, 9
                // and A-F count as newer because the character minus 48 exceeds 7.
                boolean legacy = (byte) (staticVector.charAt(3) - 48) <= 7;
                // Legacy static vectors must be exactly 112 hex characters (56 bytes) and newer
                // ones 182 to 1916 characters; length is checked before hex format, so a short
                // non-hex string reports -4002.
                if (legacy ? staticVector.length() != 112
                        : staticVector.length() < 182 || staticVector.length() > 1916) {
                    returnCode = -4002;
                } else if (dynamicVector != null && (legacy ? dynamicVector.length != 56
                        : dynamicVector.length < 80 || dynamicVector.length > 300)) {
                    returnCode = -4005;
                } else if (!UtilitiesSDK.isHexaDecimal(staticVector)) {
                    returnCode = -4003;
                } else if (serialNumberSuffix == null) {
                    returnCode = -4009;
                } else if (serialNumberSuffix.length() != 7) {
                    returnCode = -4010;
                } else if (activationCode == null) {
                    returnCode = -4011;
                } else if ((UtilitiesSDK.isNullOrEmpty(activationPassword) ? 0 : activationPassword.length()) > 512) {
                    returnCode = -4022;
                } else {
                    returnCode = 0;
                }
            }
            ActivationInput input;
            if (returnCode != 0) {
                input = new ActivationInput(returnCode);
            } else {
                // On success the hex static vector is converted to bytes once and handed on, with
                // the nonce passed as null.
                input = new ActivationInput(0, UtilitiesSDK.hexaToBytes(staticVector));
            }
            // Any error found above skips activateWithVectors entirely.
            response = input.code != 0 ? errorResponse(input.code)
                    : activateWithVectors(serialNumberSuffix, activationCode, xerc, activationPassword, null, password,
                            encryptionKey, useEncryptionKey, dpPlus, fingerprint, input.data, dynamicVector);
        } catch (DigipassException e) {
            response = errorResponse(e.getErrorCode());
        } catch (Exception e) {
            Logger.logError("Unknown error", e);
            response = unknownErrorResponse(-4999, e);
        }
        return response;
    }

    /**
     * True only for status 0; checkKeyParity answers a bad key on such a device with -4023
     * straight away, without spending reactivation tries.
     */
    public boolean isNew() {
        return this.state.status == 0;
    }

    /**
     * Status 3, which checkKeyParity sets when reactivation tries are used up and
     * penaltyResetAction is non-zero, still counts as operational.
     */
    public boolean isOperational() {
        return this.state.status == 1 || this.state.status == 3;
    }

    /**
     * Scans only the first applicationCount slots and stops at the first selected one; with no
     * applications the result is false.
     */
    public boolean hasSelectedApplication() {
        boolean found = false;
        for (int i = 0; i < applicationCount; i++) {
            if (applications[i].selected) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Looks an application up by its index field, not by its array position, and returns null when
     * none matches.
     */
    public DigipassApplication getApplication(int index) {
        // Index 100 designates the activation crypto application
        if (index != 100) {
            for (int i = 0; i < applicationCount; i++) {
                if (applications[i].index == index) {
                    return applications[i];
                }
            }
            return null;
        }
        return defaultApplication;
    }

    /**
     * Builds a property report from one of three sources: the XFAD header when both vectors are
     * null, the static vector alone when only the dynamic vector is null, or both vectors
     * otherwise; xfad is ignored unless both vectors are null.
     */
    public static DigipassPropertiesResponse getProperties(byte[] staticVector, byte[] dynamicVector, String xfad) {
        DigipassPropertiesResponse response;
        try {
            DigipassDevice device;
            if (staticVector == null && dynamicVector == null) {
                // The XFAD is validated first so that decodeHeader receives a hex string of an
                // accepted length.
                int returnCode = checkXfad(xfad);
                if (returnCode != 0) {
                    throw new DigipassException(returnCode);
                }
                // decodeHeader cuts the static vector bytes out of the start of the XFAD.
                device = SessionSerializer.fromStaticVector(decodeHeader(xfad));
            } else if (dynamicVector == null) {
                device = SessionSerializer.fromStaticVector(staticVector);
            } else {
                device = SessionSerializer.deserialize(staticVector, dynamicVector);
            }
            response = new DigipassPropertiesResponse(0);
            response.setVersion(device.info.version);
            response.setStatus(device.state.status);
            response.setSerialNumber(device.info.serialNumber);
            response.setPasswordMandatory(device.info.passwordMandatory);
            response.setPasswordProtected(device.state.passwordProtected);
            response.setPasswordMinLength(device.info.passwordMinLength);
            response.setPasswordMaxLength(device.info.passwordMaxLength);
            response.setWeakPasswordControl(device.info.weakPasswordControl);
            response.setPasswordCheckLevel(device.info.passwordCheckLevel);
            // Reported as true when penaltyResetAction is 0, the value that makes checkKeyParity
            // lock the device with status 2 once the tries run out.
            response.setPenaltyResetAction(device.info.penaltyResetAction == 0);
            response.setPasswordFatal(device.info.passwordFatal);
            response.setPasswordFatalCounter(device.state.passwordFatalCounter);
            response.setReactivationFatal(device.info.reactivationFatal);
            response.setReactivationFatalCounter(device.state.reactivationFatalCounter);
            // Token derivation support is evaluated for the non-dpPlus applications only.
            response.setTokenDerivationSupported(isTokenDerivationSupported(device, false));
            response.setHighSecurity(device.info.highSecurity);
            response.setDpPlusHighSecurity(device.info.dpPlusHighSecurity);
            response.setActivationCodeFormatHexa(device.info.activationCodeFormatHexa);
            response.setUseChecksumForActivationCode(device.info.useChecksumForActivationCode);
            // Current Unix time in whole seconds.
            response.setUtcTime(System.currentTimeMillis() / 1000L);
            response.setMasterKey(device.info.masterKey);
            response.setIterationNumber(device.info.iterationNumber);
            response.setIterationPower(device.info.iterationPower);
            response.setUseSecretDerivation(device.info.useSecretDerivation);
            response.setStorageVersion(device.state.storageVersion);
            response.setCreationVersion(device.state.creationVersion);
            response.setTokenDerivationActivated(device.state.tokenDerivationActivated);
            response.setPasswordDerivationActivated(device.state.passwordDerivationActivated);
            response.setMultiDeviceActivationEnabled(device.info.multiDeviceActivationEnabled);
            response.setActivationCryptoApplication(toApplicationProperties(device.defaultApplication));
            response.setDeviceIdBitsNumber(device.info.deviceIdBitsNumber);
            response.setDeviceType(device.state.deviceType);
            response.setSequenceNumber(device.state.sequenceNumber);
            response.setPayloadKeyType(device.state.payloadKeyType);
            response.setSecureChannelEnabled(device.state.secureChannelEnabled);
            // One entry per filled application slot, converted in array order.
            DigipassPropertiesResponse.Application[] applicationProperties =
                    new DigipassPropertiesResponse.Application[device.applicationCount];
            DigipassApplication[] deviceApplications = device.getApplications();
            for (int i = 0; i < device.applicationCount; i++) {
                applicationProperties[i] = toApplicationProperties(deviceApplications[i]);
            }
            response.setApplications(applicationProperties);
        } catch (DigipassException e) {
            response = new DigipassPropertiesResponse(e.getErrorCode());
        } catch (Exception e) {
            Logger.logError("Unknown error", e);
            response = new DigipassPropertiesResponse(-4999, e);
        }
        return response;
    }

    /**
     * Returns the internal array itself, so a caller that changes entries changes this device.
     */
    public DigipassApplication[] getApplications() {
        return applications;
    }

    /**
     * Copies an application's settings into the response form; a null application yields an entry
     * on which no setter has been called.
     */
    private static DigipassPropertiesResponse.Application toApplicationProperties(DigipassApplication app) {
        DigipassPropertiesResponse.Application application = new DigipassPropertiesResponse.Application();
        if (app != null) {
            application.setIndex(app.index);
            application.setName(app.name);
            application.setEnabled(app.enabled);
            application.setDpPlus(app.dpPlus);
            application.setResponseLength(app.responseLength);
            application.setHostCodeLength(app.hostCodeLength);
            application.setCheckDigit(app.checkDigit);
            application.setDataFieldNumber(app.dataFieldNumber);
            application.setDataFieldsMinLength(app.dataFieldsMinLength);
            application.setDataFieldsMaxLength(app.dataFieldsMaxLength);
            application.setEventCounter(app.eventCounter);
            application.setLastTimeUsed(app.lastTimeUsed);
            application.setTimeBased(app.settings.timeBased);
            application.setEventBased(app.settings.eventBased);
            application.setOutputType(app.outputType);
            application.setCodeword(app.settings.codeword);
            // The stored time step acts as an exponent: normally 8 << step, so 2 gives 32; with
            // extendedTimeStep and a step above 7 it is 15 << (step % 8), so 10 gives 60.
            long timeStep = app.settings.timeStep;
            application.setTimeStep(app.settings.extendedTimeStep && timeStep > 7L
                    ? 15 << (int) (timeStep % 8L) : 8 << (int) timeStep);
            // Modes 1 to 4 map to RO, CR, SG and MM; any other value leaves the authentication
            // mode unset.
            switch (app.authenticationMode) {
                case 1:
                    application.setAuthenticationMode("RO");
                    break;
                case 2:
                    application.setAuthenticationMode("CR");
                    break;
                case 3:
                    application.setAuthenticationMode("SG");
                    break;
                case 4:
                    application.setAuthenticationMode("MM");
                    break;
                default:
                    break;
            }
        }
        return application;
    }

    /**
     * Maps a return code to a fixed English message; 0 means success, and any code not listed,
     * positive codes included, gives Unknown error code.
     */
    public static String getMessageForReturnCode(int returnCode) {
        String message;
        switch (returnCode) {
            case -4999:
                message = "Unknown error: occurs when an unmanaged exception is raised";
                break;
            case -4079:
                message = "The secure channel is disabled in the DIGIPASS settings";
                break;
            case -4078:
                message = "The multi-device activation is enabled in the DIGIPASS settings";
                break;
            case -4077:
                message = "The secure channel message is not dedicated to the current DIGIPASS";
                break;
            case -4076:
                message = "The DIGIPASS license is incorrect";
                break;
            case -4075:
                message = "The multi-device activation is disabled in the DIGIPASS settings";
                break;
            case -4074:
                message = "The platform activation key is invalid because it cannot be validated against its checksum";
                break;
            case -4073:
                message = "The static vector contained in the secure channel message is not equal to the one provided as parameter";
                break;
            case -4072:
                message = "The jailbreak status is invalid";
                break;
            case -4071:
                message = "The signature of the secure channel message is invalid";
                break;
            case -4070:
                message = "The secure channel message type is incorrect";
                break;
            case -4069:
                message = "The secure channel message length is incorrect";
                break;
            case -4068:
                message = "The secure channel message format is incorrect";
                break;
            case -4067:
                message = "The secure channel message is null";
                break;
            case -4066:
                message = "The DIGIPASS is not password protected";
                break;
            case -4065:
                message = "The data fields are not contiguous";
                break;
            case -4064:
                message = "The platform fingerprint is not defined";
                break;
            case -4063:
                message = "The token derivation is not supported";
                break;
            case -4059:
                message = "The initial vector length is incorrect";
                break;
            case -4056:
                message = "The input data length is incorrect";
                break;
            case -4055:
                message = "The input data is null";
                break;
            case -4054:
                message = "The key length is incorrect";
                break;
            case -4053:
                message = "The key is null";
                break;
            case -4052:
                message = "The crypto mode is invalid";
                break;
            case -4051:
                message = "The crypto mechanism is invalid";
                break;
            case -4045:
                message = "The server public key length is incorrect";
                break;
            case -4044:
                message = "One of the data fields to sign contains invalid characters";
                break;
            case -4039:
                message = "One of the data fields to sign length is incorrect";
                break;
            case -4038:
                message = "One of the data fields to sign is null";
                break;
            case -4037:
                message = "The number of data fields to sign is invalid";
                break;
            case -4036:
                message = "The data fields array is null";
                break;
            case -4035:
                message = "The challenge length is incorrect";
                break;
            case -4034:
                message = "The challenge is null";
                break;
            case -4033:
                message = "The crypto application is disabled";
                break;
            case -4032:
                message = "The crypto application index is invalid";
                break;
            case -4031:
                message = "The DIGIPASS status is invalid (not activated or locked)";
                break;
            case -4030:
                message = "The application is locked after too many tries with a wrong password";
                break;
            case -4029:
                message = "The password cannot be validated";
                break;
            case -4028:
                message = "The password is weak";
                break;
            case -4027:
                message = "The password is too long";
                break;
            case -4026:
                message = "The password is too short";
                break;
            case -4025:
                message = "The password is null";
                break;
            case -4024:
                message = "The application has been locked in a reactivation case";
                break;
            case -4023:
                message = "The activation code is invalid";
                break;
            case -4022:
                message = "The cumulative size of the activation password and the nonce is too high (limit: 512 bytes)";
                break;
            case -4021:
                message = "The XERC format is incorrect";
                break;
            case -4020:
                message = "The XERC length is incorrect";
                break;
            case -4019:
                message = "The XFAD format is incorrect";
                break;
            case -4018:
                message = "The XFAD length is incorrect";
                break;
            case -4017:
                message = "The XFAD is null";
                break;
            case -4016:
                message = "The event reactivation counter is invalid";
                break;
            case -4015:
                message = "The event reactivation counter format is incorrect";
                break;
            case -4014:
                message = "The event reactivation counter length is incorrect";
                break;
            case -4013:
                message = "The activation code format is incorrect";
                break;
            case -4012:
                message = "The activation code length is incorrect";
                break;
            case -4011:
                message = "The activation code is null";
                break;
            case -4010:
                message = "The serial number suffix length is incorrect";
                break;
            case -4009:
                message = "The serial number suffix is null";
                break;
            case -4008:
                message = "The encryption key length is incorrect";
                break;
            case -4007:
                message = "The encryption key is null";
                break;
            case -4006:
                message = "The dynamic vector format is incorrect ";
                break;
            case -4005:
                message = "The dynamic vector length is incorrect";
                break;
            case -4004:
                message = "The dynamic vector is null";
                break;
            case -4003:
                message = "The static vector format is incorrect";
                break;
            case -4002:
                message = "The static vector length is incorrect";
                break;
            case -4001:
                message = "The static vector is null";
                break;
            case 0:
                message = "Operation successful";
                break;
            default:
                message = "Unknown error code";
                break;
        }
        return message;
    }

    // Reads an unsigned big-endian integer of the given byte length
    private static int readInt(byte[] bytes, int offset, int length) {
        // Each byte is made unsigned by adding 256 and taking the remainder, then shifted so that
        // the first byte lands highest: bytes 01 02 give (1 << 8) + 2 = 258. Callers pass lengths
        // of 2 and 3, which keep the result positive.
        int value = 0;
        for (int i = offset; i < offset + length; i++) {
            value += ((bytes[i] + 256) % 256) << ((length - i + offset - 1) << 3);
        }
        return value;
    }

    /**
     * Shared core of both activation paths: checks the activation code and the optional XERC and
     * decrypts them when an activation password or nonce is given. It then rebuilds one or two key
     * halves, updates event counters and stores the secret encrypted under the storage key. It
     * clears the device secrets on each return path after loading.
     */
    private static ActivationResponse activateWithVectors(String serialNumberSuffix, String activationCode, String xerc,
            String activationPassword, String nonce, String password, byte[] encryptionKey, boolean useEncryptionKey,
            boolean dpPlus, String fingerprint, byte[] staticVector, byte[] dynamicVector) throws DigipassException {
        // For a first activation the device comes from the static vector alone, and in either case
        // the serial number is rebuilt with the given suffix.
        DigipassDevice device = loadDigipass(staticVector, dynamicVector, serialNumberSuffix);
        ActivationResponse response;
        // Multi-device activation is refused here with -4078 before any key is derived.
        if (device.info.multiDeviceActivationEnabled) {
            device.clearSecrets();
            response = errorResponse(-4078);
        } else {
            KeyDerivation.Result storageKeyResult = deriveStorageKey(device, password, encryptionKey, useEncryptionKey, fingerprint);
            if (storageKeyResult.getReturnCode() != 0) {
                device.clearSecrets();
                response = errorResponse(storageKeyResult.getReturnCode());
            } else {
                byte[] storageKey = storageKeyResult.key;
                // True when either an activation password or a nonce is present; it decides
                // whether the codes are treated as encrypted and how XERC errors are reported.
                boolean hasActivationSecret = (UtilitiesSDK.isNullOrEmpty(activationPassword) && UtilitiesSDK.isNullOrEmpty(nonce)) ? false : true;
                // The base code length is 16 hex or 20 decimal characters, doubled in high
                // security mode (dpPlusHighSecurity for dpPlus, highSecurity otherwise), and a
                // checksum adds one: decimal without high security but with a checksum gives 21,
                // and hex with high security and a checksum gives 33.
                int codeLength = (device.info.activationCodeFormatHexa ? 16 : 20)
                        * ((dpPlus ? !device.info.dpPlusHighSecurity : !device.info.highSecurity) ? 1 : 2);
                int expectedLength = (device.info.useChecksumForActivationCode ? 1 : 0) + codeLength;
                int returnCode;
                if (activationCode.length() != expectedLength) {
                    returnCode = -4012;
                } else if (device.info.activationCodeFormatHexa ? !UtilitiesSDK.isHexaDecimal(activationCode) : !UtilitiesSDK.isDecimal(activationCode)) {
                    returnCode = -4013;
                } else if (device.info.useChecksumForActivationCode
                        && !hasValidCheckDigit(new StringBuffer().append(serialNumberSuffix).append(activationCode).toString(), device.info.activationCodeFormatHexa)) {
                    returnCode = -4023;
                } else if (UtilitiesSDK.isNullOrEmpty(xerc)) {
                    returnCode = 0;
                } else if (device.info.activationCodeFormatHexa ? !UtilitiesSDK.isHexaDecimal(xerc) : !UtilitiesSDK.isDecimal(xerc)) {
                    // A badly formatted XERC reports -4021 when an activation secret is present
                    // and -4015 otherwise.
                    returnCode = hasActivationSecret ? -4021 : -4015;
                } else if (device.info.version >= 8 || !hasActivationSecret) {
                    boolean xercHexa = device.info.activationCodeFormatHexa;
                    String checkedXerc;
                    // A legacy decimal XERC is first converted with Codecs.Encoding.encode, and
                    // its check digit is then computed in hex mode.
                    if (device.info.version <= 7 && !xercHexa) {
                        checkedXerc = Codecs.Encoding.encode(xerc);
                        xercHexa = true;
                    } else {
                        checkedXerc = xerc;
                    }
                    returnCode = !hasValidCheckDigit(checkedXerc, xercHexa) ? -4016 : 0;
                } else {
                    returnCode = 0;
                }
                if (returnCode != 0) {
                    device.clearSecrets();
                    UtilitiesSDK.resetBytesArray(storageKey);
                    response = errorResponse(returnCode);
                } else {
                    // The verified check digit is dropped before decoding; for version 8 and up
                    // the XERC loses its last character as well.
                    if (device.info.useChecksumForActivationCode) {
                        activationCode = activationCode.substring(0, activationCode.length() - 1);
                    }
                    if (!UtilitiesSDK.isNullOrEmpty(xerc) && device.info.version >= 8) {
                        xerc = xerc.substring(0, xerc.length() - 1);
                    }
                    // Decimal codes are converted with Codecs.Encoding.encode because the steps
                    // below read them as hex.
                    if (!device.info.activationCodeFormatHexa) {
                        activationCode = Codecs.Encoding.encode(activationCode);
                        if (!UtilitiesSDK.isNullOrEmpty(xerc)) {
                            xerc = Codecs.Encoding.encode(xerc);
                        }
                    }
                    // For legacy versions the last character of the converted XERC is left out of
                    // the counter string.
                    String counters = !UtilitiesSDK.isNullOrEmpty(xerc) && device.info.version <= 7 ? xerc.substring(0, xerc.length() - 1) : xerc;
                    ActivationCodes activationCodes = new ActivationCodes(activationCode, counters);
                    String primary = activationCodes.primary;
                    String secondary = activationCodes.secondary;
                    ActivationOutput output;
                    // Any activation password or nonce means that the codes are encrypted under a
                    // key derived from them.
                    if ((UtilitiesSDK.isNullOrEmpty(activationPassword) ? 0 : activationPassword.length())
                            + (UtilitiesSDK.isNullOrEmpty(nonce) ? 0 : nonce.length()) != 0) {
                        String noncePart = UtilitiesSDK.isNullOrEmpty(nonce) ? "" : nonce;
                        // The activation key is the first 16 bytes of a type 2 hash over the nonce
                        // followed by the password.
                        byte[] digest = UtilitiesSDK.hash((byte) 2,
                                new StringBuffer().append(noncePart).append(UtilitiesSDK.isNullOrEmpty(activationPassword) ? "" : activationPassword)
                                        .toString().getBytes()).getOutputData();
                        byte[] activationKey = new byte[16];
                        System.arraycopy(digest, 0, activationKey, 0, activationKey.length);
                        UtilitiesSDK.resetBytesArray(digest);
                        String decryptedCode;
                        // Legacy devices also decrypt the master key in place with this key, then
                        // decrypt the first 16 hex characters of the code, plus the next 16 in
                        // high security mode.
                        if (device.info.version <= 7) {
                            byte[] decryptedMasterKey = UtilitiesSDK.decrypt((byte) 2, (byte) 1, activationKey, null, device.info.masterKey)
                                    .getOutputData();
                            System.arraycopy(decryptedMasterKey, 0, device.info.masterKey, 0, decryptedMasterKey.length);
                            UtilitiesSDK.resetBytesArray(decryptedMasterKey);
                            decryptedCode = decryptHexa(primary, activationKey, (byte) 1, 0, 16);
                            if (device.info.highSecurity) {
                                decryptedCode = new StringBuffer().append(decryptedCode).append(decryptHexa(primary, activationKey, (byte) 1, 16, 16)).toString();
                            }
                        } else {
                            // Version 8 and up decrypt the whole primary code in one call with
                            // mode 2.
                            decryptedCode = decryptHexa(primary, activationKey, (byte) 2, 0, primary.length());
                        }
                        // The counters are decrypted with the same activation key before that key
                        // is wiped.
                        CounterResult counterResult = decryptCounters(device, secondary, activationKey, dpPlus);
                        UtilitiesSDK.resetBytesArray(activationKey);
                        if (counterResult.code != 0) {
                            UtilitiesSDK.resetBytesArray(activationKey);
                            output = new ActivationOutput(counterResult.code);
                        } else {
                            secondary = counterResult.value;
                            UtilitiesSDK.resetBytesArray(activationKey);
                            counterResult.value = null;
                            output = new ActivationOutput(0, decryptedCode, secondary);
                        }
                    } else {
                        // Without an activation secret the codes are used as given.
                        output = new ActivationOutput(0, primary, secondary);
                    }
                    if (output.code != 0) {
                        device.clearSecrets();
                        UtilitiesSDK.resetBytesArray(storageKey);
                        activationCodes.primary = null;
                        activationCodes.secondary = null;
                        response = errorResponse(output.code);
                    } else {
                        // The device is marked password protected whenever a non-empty password
                        // was supplied, even when the storage key came from encryptionKey.
                        boolean passwordProtected = !UtilitiesSDK.isNullOrEmpty(password);
                        String decryptedCode = output.value;
                        String eventCounters = output.extra;
                        byte[] codeBytes = UtilitiesSDK.hexaToBytes(decryptedCode);
                        // The first 8 bytes of the decrypted code become the first key half once
                        // transformKey decrypts them under the master key.
                        byte[] firstHalf = new byte[8];
                        System.arraycopy(codeBytes, 0, firstHalf, 0, firstHalf.length);
                        byte[] firstKey = transformKey(device, firstHalf, false);
                        // A null result means the key passed, or the penalty rule allowed going
                        // on, and the status has been set; otherwise it is the error response to
                        // return.
                        response = checkKeyParity(firstKey, device);
                        keyCheck: {
                            if (response != null) {
                                UtilitiesSDK.resetBytesArray(codeBytes);
                                UtilitiesSDK.resetBytesArray(firstHalf);
                                UtilitiesSDK.resetBytesArray(firstKey);
                            } else {
                                byte[] secret = new byte[16];
                                System.arraycopy(firstKey, 0, secret, 0, firstKey.length);
                                // A second key half is added only when an application is selected
                                // and checkKeyParity left status 1; with status 3 only the first
                                // half is copied and the rest of secret stays zero.
                                if (device.hasSelectedApplication() && device.isActivated()) {
                                    boolean singleKey = dpPlus ? !device.info.dpPlusHighSecurity : !device.info.highSecurity;
                                    byte[] secondHalf = new byte[8];
                                    // In high security mode the second half comes from bytes 8 to
                                    // 15 of the code; otherwise the first half is reused and
                                    // transformKey encrypts it instead of decrypting it.
                                    if (!singleKey) {
                                        System.arraycopy(codeBytes, firstHalf.length, secondHalf, 0, secondHalf.length);
                                    }
                                    byte[] secondKey = transformKey(device, singleKey ? firstHalf : secondHalf, singleKey);
                                    response = checkKeyParity(secondKey, device);
                                    if (response != null) {
                                        UtilitiesSDK.resetBytesArray(codeBytes);
                                        UtilitiesSDK.resetBytesArray(firstHalf);
                                        UtilitiesSDK.resetBytesArray(firstKey);
                                        UtilitiesSDK.resetBytesArray(secret);
                                        UtilitiesSDK.resetBytesArray(secondHalf);
                                        UtilitiesSDK.resetBytesArray(secondKey);
                                        // Leaves the labelled block with the parity error response
                                        // set, skipping the counters and the storage step.
                                        break keyCheck;
                                    }
                                    System.arraycopy(secondKey, 0, secret, firstKey.length, secondKey.length);
                                    UtilitiesSDK.resetBytesArray(secondHalf);
                                    UtilitiesSDK.resetBytesArray(secondKey);
                                }
                                // Event counters are applied to the device before the secret is
                                // stored, and a failure aborts with its code.
                                int counterCode = applyEventCounters(eventCounters, device, hasActivationSecret, dpPlus);
                                if (counterCode != 0) {
                                    UtilitiesSDK.resetBytesArray(codeBytes);
                                    UtilitiesSDK.resetBytesArray(firstHalf);
                                    UtilitiesSDK.resetBytesArray(firstKey);
                                    UtilitiesSDK.resetBytesArray(secret);
                                    response = errorResponse(counterCode);
                                } else {
                                    // The 16-byte secret is encrypted with the storage key (type
                                    // 3, mode 2) and written into secretD for dpPlus or into
                                    // secretB otherwise.
                                    System.arraycopy(UtilitiesSDK.encrypt((byte) 3, (byte) 2, storageKey, null, secret)
                                            .getOutputData(), 0, dpPlus ? device.state.secretD : device.state.secretB, 0, 16);
                                    // A successful activation resets the password and reactivation
                                    // try counters to their configured limits.
                                    device.state.passwordFatalCounter = device.info.passwordFatal;
                                    device.state.reactivationFatalCounter = device.info.reactivationFatal;
                                    device.state.passwordProtected = passwordProtected;
                                    // The response, which serializes the device, is built before
                                    // clearSecrets runs below.
                                    response = stateResponse(0, device, 0);
                                    UtilitiesSDK.resetBytesArray(codeBytes);
                                    UtilitiesSDK.resetBytesArray(firstHalf);
                                    UtilitiesSDK.resetBytesArray(firstKey);
                                    UtilitiesSDK.resetBytesArray(secret);
                                }
                            }
                        }
                        // Only a successful activation returns the static vector bytes along with
                        // the state.
                        if (response.getReturnCode() == 0) {
                            response.setStaticVector(staticVector);
                        }
                        // Secrets and the storage key are wiped on success and on the parity and
                        // counter error paths alike, after the response already exists.
                        device.clearSecrets();
                        UtilitiesSDK.resetBytesArray(storageKey);
                        activationCodes.primary = null;
                        activationCodes.secondary = null;
                        output.value = null;
                        output.extra = null;
                    }
                }
            }
        }
        return response;
    }

    /**
     * Without a dynamic vector the device is new, so it comes from the static vector with storage
     * version 4 and a creation version of 0 for legacy devices or 4 otherwise. The serial number
     * becomes its first three characters plus the suffix: ABC and 1234567 give ABC1234567.
     */
    static DigipassDevice loadDigipass(byte[] staticVector, byte[] dynamicVector, String serialNumberSuffix) throws DigipassException {
        DigipassDevice device;
        if (dynamicVector == null) {
            device = SessionSerializer.fromStaticVector(staticVector);
            device.state.storageVersion = 4;
            if (device.info.version <= 7) {
                device.state.creationVersion = 0;
            } else {
                device.state.creationVersion = 4;
            }
        } else {
            device = SessionSerializer.deserialize(staticVector, dynamicVector);
        }
        device.info.serialNumber = new StringBuffer().append(device.info.serialNumber.substring(0, 3)).append(serialNumberSuffix).toString();
        return device;
    }

    /**
     * Seconds from now until a Unix time given in seconds, negative once that time has passed; a
     * time 30 seconds ahead gives 30.
     */
    public static long secondsUntil(long time) {
        return time - (System.currentTimeMillis() / 1000);
    }

    /**
     * Null gives -4007, any length other than 16 gives -4008, and otherwise 0.
     */
    public static int checkKeyLength(byte[] key) {
        return key == null ? -4007 : key.length != 16 ? -4008 : 0;
    }

    /**
     * Chooses the storage key: with useEncryptionKey, a 16-byte copy of encryptionKey; otherwise
     * the key derived from the password and fingerprint. An error from either branch comes back as
     * a Result carrying that code.
     */
    static KeyDerivation.Result deriveStorageKey(DigipassDevice device, String password, byte[] encryptionKey, boolean useEncryptionKey, String fingerprint) {
        KeyDerivation.Result result;
        byte[] storageKey;
        if (useEncryptionKey) {
            int returnCode = checkKeyLength(encryptionKey);
            if (returnCode != 0) {
                return new KeyDerivation.Result(returnCode, null);
            }
            storageKey = new byte[16];
            System.arraycopy(encryptionKey, 0, storageKey, 0, storageKey.length);
            KeyDerivation.fromKey(device, null, null, encryptionKey, null);
        } else {
            result = KeyDerivation.fromPassword(password, device, fingerprint);
            if (result.getReturnCode() != 0) {
                return result;
            }
            storageKey = result.key;
        }
        result = new KeyDerivation.Result(0, storageKey);
        return result;
    }

    /**
     * Starts at -4018, so any length that matches no rule, including strings of 4 characters or
     * fewer, reports a length error; legacy XFADs must be 142, 146, 158 or 166 hex characters, and
     * others 205 to 1964.
     */
    public static int checkXfad(String xfad) {
        int returnCode = -4018;
        if (xfad == null) {
            returnCode = -4017;
        } else if (!UtilitiesSDK.isHexaDecimal(xfad)) {
            returnCode = -4019;
        } else if (xfad.length() > 4 && ((byte) (xfad.charAt(3) - 48) <= 7
                ? xfad.length() == 146 || xfad.length() == 142 || xfad.length() == 166 || xfad.length() == 158
                : xfad.length() >= 205 && xfad.length() <= 1964)) {
            returnCode = 0;
        }
        return returnCode;
    }

    /**
     * Returns the static vector bytes at the start of the XFAD: 56 bytes for legacy, otherwise the
     * big-endian length in bytes 2 and 3 plus 4. Header 00 08 00 5A gives 90 + 4 = 94 bytes and
     * needs 188 hex characters.
     */
    public static byte[] decodeHeader(String xfad) throws DigipassException {
        byte version = (byte) (xfad.charAt(3) - 48);
        int length = 56;
        if (version >= 8) {
            byte[] header = UtilitiesSDK.hexaToBytes(xfad.substring(0, 8));
            int high = (header[2] & 0xff) << 8;
            length = (header[3] & 0xff) + high + 4;
        }
        // Each byte takes two hex characters, hence length << 1.
        if (xfad.length() < length << 1) {
            throw new DigipassException(-4018);
        }
        return UtilitiesSDK.hexaToBytes(xfad.substring(0, length << 1));
    }

    /**
     * Splits off the last character and compares it with the check character computed over the
     * rest; a -1 from computeCheckChar equals no digit or letter, so invalid input fails.
     */
    private static boolean hasValidCheckDigit(String value, boolean hexa) {
        char checkDigit = value.charAt(value.length() - 1);
        String data = value.substring(0, value.length() - 1);
        return checkDigit == (char) computeCheckChar(data.getBytes(), data.length(), !hexa);
    }

    /**
     * Offset and length count hex characters, so 16 characters decrypt 8 bytes; no IV is passed.
     */
    private static String decryptHexa(String hexa, byte[] key, byte mode, int offset, int length) {
        byte[] input = UtilitiesSDK.hexaToBytes(hexa.substring(offset, offset + length));
        byte[] outputData = UtilitiesSDK.decrypt((byte) 2, mode, key, null, input).getOutputData();
        String result = UtilitiesSDK.bytesToHexa(outputData);
        UtilitiesSDK.resetBytesArray(input);
        UtilitiesSDK.resetBytesArray(outputData);
        return result;
    }

    // Decrypts the event counters: one length digit per counter, followed by the encrypted counter values
    private static CounterResult decryptCounters(DigipassDevice device, String encrypted, byte[] key, boolean dpPlus) {
        // An empty input returns null with code 0, so no counters are applied.
        String result = null;
        if (!UtilitiesSDK.isNullOrEmpty(encrypted)) {
            int count;
            // dpPlus expects one counter; otherwise there is one per enabled, event-based,
            // non-dpPlus application.
            if (dpPlus) {
                count = 1;
            } else {
                count = 0;
                DigipassApplication[] deviceApplications = device.getApplications();
                for (int i = 0; i < device.applicationCount; i++) {
                    if (deviceApplications[i].enabled && !deviceApplications[i].dpPlus && deviceApplications[i].settings.eventBased) {
                        count++;
                        count = (byte) count;
                    }
                }
            }
            if (encrypted.length() < count) {
                return new CounterResult(-4020);
            }
            String lengths = encrypted.substring(0, count);
            String cipherText = encrypted.substring(count);
            // An odd number of hex digits is padded with 0 for decoding, and one character is
            // trimmed from the plaintext afterwards.
            boolean padded = cipherText.length() % 2 != 0;
            byte[] cipherBytes = UtilitiesSDK.hexaToBytes(padded ? new StringBuffer().append(cipherText).append("0").toString() : cipherText);
            // Legacy ciphertext must be exactly 32 bytes.
            if (device.info.version <= 7 && cipherBytes.length != 32) {
                UtilitiesSDK.resetBytesArray(cipherBytes);
                return new CounterResult(-4020);
            }
            byte[] outputData = UtilitiesSDK.decrypt((byte) 2, device.info.version <= 7 ? (byte) 2 : (byte) 3, key, null, cipherBytes)
                    .getOutputData();
            String plain = UtilitiesSDK.bytesToHexa(outputData);
            if (padded) {
                plain = plain.substring(0, plain.length() - 1);
            }
            // The output keeps the length digits in front, followed by each counter cut from the
            // plaintext, so that applyEventCounters can read it the same way: lengths 35 over
            // plaintext 0ABCDE12F give 350ABCDE12.
            StringBuffer buffer = new StringBuffer(lengths);
            int position = 0;
            for (int i = 0; i < count; i++) {
                int length = Integer.parseInt(new StringBuffer().append(lengths.charAt(i)).toString(), 16);
                // If the lengths run past the plaintext, legacy devices fall back to the encrypted
                // string with success and newer ones report -4020.
                if (length + position > plain.length()) {
                    UtilitiesSDK.resetBytesArray(cipherBytes);
                    UtilitiesSDK.resetBytesArray(outputData);
                    return device.info.version <= 7 ? new CounterResult(0, encrypted) : new CounterResult(-4020);
                }
                buffer.append(plain.substring(position, position + length));
                position += length;
            }
            result = buffer.toString();
            UtilitiesSDK.resetBytesArray(cipherBytes);
            UtilitiesSDK.resetBytesArray(outputData);
        }
        return new CounterResult(0, result);
    }

    /**
     * Computes a check character over the first length digits with a residue scheme, modulus 10
     * for decimal and 16 for hex. For decimal 12: product 10, plus 1 is 11, reduced to 1 and
     * doubled to 2; plus 2 is 4, doubled to 8; check 11 - 8 = 3, returned as '3'. Returns -1 when
     * data is null, shorter than length, or holds a non-digit.
     */
    public static byte computeCheckChar(byte[] data, int length, boolean decimal) {
        if (data != null && data.length >= length) {
            byte modulus = (byte) (decimal ? 10 : 16);
            byte modulusPlusOne = (byte) (modulus + 1);
            byte product = modulus;
            for (int i = 0; i < length; i++) {
                byte digit = Codecs.Encoding.digitValue(data[i]);
                if (digit < 0) {
                    return -1;
                }
                byte sum = (byte) (product + digit);
                // After reduction, sums stay in 1..modulus and products in 1..modulus, so the byte
                // arithmetic never exceeds 32.
                if (sum > modulus) {
                    sum -= modulus;
                }
                product = (byte) (sum << 1);
                if (product > modulusPlusOne) {
                    product -= modulusPlusOne;
                }
            }
            int check = (byte) (modulusPlusOne - product);
            // A check equal to the modulus is written as 0.
            if (check == modulus) {
                check = 0;
            }
            // Values 0-9 become ASCII digits and 10-15 become A-F, so 12 gives 'C'.
            if (check < 10) {
                check += 48;
                return (byte) check;
            }
            check += 65;
            return (byte) (check - 10);
        }
        return -1;
    }

    /**
     * No data fields gives mode 1; one fixed-length field or challengeMode gives 2; a first field
     * with minimum length 0 and challengeCheck 0 gives 4; anything else gives 3.
     */
    public static byte getModeFromDataFields(DigipassApplication app) {
        return app.dataFieldNumber != 0
                ? app.dataFieldNumber == 1 && app.dataFieldsMinLength[0] == app.dataFieldsMaxLength[0] || app.settings.challengeMode ? (byte) 2
                : app.dataFieldNumber > 0 && app.dataFieldsMinLength[0] == 0 && app.settings.challengeCheck == 0L ? (byte) 4 : (byte) 3 : (byte) 1;
    }

    /**
     * modeOverride forces mode 5; otherwise the normalized codeword, with bit 0x2000000 cleared,
     * is matched against listed values for modes 1, 2 and 3, and codewords not listed fall back to
     * getModeFromDataFields.
     */
    public static byte getMode(DigipassApplication app) {
        byte mode;
        if (app.settings.modeOverride) {
            mode = 5;
        } else {
            long codeword = Codecs.Encoding.normalize(app.settings.codeword) & ~0x2000000L;
            mode = codeword != 20992L && codeword != 59393L
                    ? codeword != 255L && codeword != 721104L
                    ? codeword != 1037056L && codeword != 458752L && codeword != 479232L && codeword != 196608L && codeword != 217088L && codeword != 5439488L
                    && codeword != 6311936L ? getModeFromDataFields(app) : (byte) 3 : (byte) 2 : (byte) 1;
        }
        return mode;
    }

    /**
     * Needs tokenDerivationAllowed, and every application on the same dpPlus side must have mode 1
     * to 4, not be excluded, not use extendedTimeStep and be derivable. The first application that
     * fails returns false, and with no application on that side the result is false.
     */
    public static boolean isTokenDerivationSupported(DigipassDevice device, boolean dpPlus) {
        boolean supported = false;
        if (device.info.tokenDerivationAllowed) {
            DigipassApplication[] deviceApplications = device.getApplications();
            supported = false;
            for (int i = 0; i < device.applicationCount; i++) {
                DigipassApplication app = deviceApplications[i];
                if (dpPlus && app.dpPlus || !dpPlus && !app.dpPlus) {
                    byte mode = getMode(app);
                    // The non-short-circuit operators evaluate every part; mode 5 is never
                    // eligible.
                    boolean eligible = (mode == 1 | mode == 2 | mode == 4 | mode == 3) & !app.settings.tokenDerivationExcluded;
                    supported = !app.settings.extendedTimeStep & eligible & app.settings.tokenDerivable;
                    if (!supported) {
                        return supported;
                    }
                }
            }
            return supported;
        }
        return supported;
    }

    /**
     * Returns null unless multi-device activation is enabled or a derivation applies, which needs
     * a non-empty value and either force or token derivation both activated and supported.
     */
    public static byte[] computeDeviceCode(DigipassDevice device, DigipassApplication app, String value, boolean force) {
        boolean supported = isTokenDerivationSupported(device, app.dpPlus);
        int derive = !UtilitiesSDK.isNullOrEmpty(value) && (force || device.state.tokenDerivationActivated && supported) ? 1 : 0;
        byte[] code;
        if (!device.info.multiDeviceActivationEnabled && derive == 0) {
            code = null;
        } else {
            // Takes four bytes of a type 3 hash and shifts right by 32 - deviceIdBitsNumber, plus
            // 5 more in multi-device mode: with 20 bits the shift is 12, or 17 in multi-device
            // mode, where the result is shifted back left by 5 and deviceType fills the low 5
            // bits.
            long hashValue = Codecs.Encoding.normalize(Codecs.Encoding.toLong(UtilitiesSDK.hash((byte) 3,
                    value.getBytes()).getOutputData(), 0, 4)) >> 32 - device.info.deviceIdBitsNumber + (device.info.multiDeviceActivationEnabled ? 5 : 0);
            code = Codecs.Encoding.toBytes(device.info.multiDeviceActivationEnabled ? (hashValue << 5) + device.state.deviceType : hashValue);
        }
        return code;
    }

    /**
     * Builds an 8-byte IV from the first 10 serial characters: three copied, then the sums of
     * characters 3+4, 5+6 and 7+8, then characters 8 and 9, so the serial needs at least 10 bytes.
     * The input is then decrypted, or encrypted, under the master key with type 2 and mode 2.
     */
    private static byte[] transformKey(DigipassDevice device, byte[] input, boolean encrypt) {
        byte[] bytes = device.info.serialNumber.getBytes();
        byte[] iv = {bytes[0], bytes[1], bytes[2], (byte) (bytes[3] + bytes[4]), (byte) (bytes[5] + bytes[6]),
                (byte) (bytes[7] + bytes[8]), bytes[8], bytes[9]};
        byte[] outputData;
        if (encrypt) {
            outputData = UtilitiesSDK.encrypt((byte) 2, (byte) 2, device.info.masterKey, iv, input).getOutputData();
            // Encrypted output for legacy devices is set to odd parity so that it passes
            // checkKeyParity.
            if (device.info.version <= 7) {
                DESParameters.setOddParity(outputData);
            }
        } else {
            outputData = UtilitiesSDK.decrypt((byte) 2, (byte) 2, device.info.masterKey, iv, input).getOutputData();
        }
        return outputData;
    }

    /**
     * Returns null to let activation go on, otherwise the response to return; version 8 and up
     * skip the parity test and always set status 1.
     */
    private static ActivationResponse checkKeyParity(byte[] key, DigipassDevice digipassDevice) {
        if (digipassDevice.info.version < 8) {
            // The key is compared with a copy set to odd parity, and any byte that differs means
            // the decrypted code was wrong.
            byte[] parityKey = new byte[key.length];
            System.arraycopy(key, 0, parityKey, 0, key.length);
            DESParameters.setOddParity(parityKey);
            boolean z = true;
            for (int i = 0; i < key.length; i++) {
                if (key[i] != parityKey[i]) {
                    UtilitiesSDK.resetBytesArray(parityKey);
                    z = false;
                    break;
                }
            }
            UtilitiesSDK.resetBytesArray(parityKey);
            if (!z) {
                // A new device, or one whose reactivationFatal is 0, fails with -4023 and no
                // change of state.
                if (digipassDevice.isNew()) {
                    return errorResponse(-4023);
                }
                if (digipassDevice.info.reactivationFatal == 0) {
                    return errorResponse(-4023);
                }
                // Each wrong reactivation spends one try: with 3 left the counter drops to 2 and
                // the response reports 2.
                if (digipassDevice.state.reactivationFatalCounter > 0) {
                    digipassDevice.state.reactivationFatalCounter--;
                    return stateResponse(-4023, digipassDevice, digipassDevice.state.reactivationFatalCounter);
                } else if (digipassDevice.info.penaltyResetAction == 0) {
                    digipassDevice.clearSecrets();
                    digipassDevice.state.status = 2;
                    return stateResponse(-4024, digipassDevice, 0);
                } else {
                    digipassDevice.state.status = 3;
                    return null;
                }
            }
        }
        // The status set here is what isActivated checks in activateWithVectors.
        digipassDevice.state.status = 1;
        return null;
    }

    /**
     * Reads the counter string produced by decryptCounters: one hex length digit per enabled,
     * event-based application on the chosen dpPlus side, then the concatenated hex counters. A
     * counter only ever raises an application's eventCounter.
     */
    private static int applyEventCounters(String counters, DigipassDevice digipassDevice, boolean hasActivationSecret, boolean dpPlus) {
        if (!UtilitiesSDK.isNullOrEmpty(counters)) {
            int count = 0;
            // Holds application indexes in counter order; at most eight applications fit.
            byte[] indexes = new byte[8];
            DigipassApplication[] deviceApplications = digipassDevice.getApplications();
            for (int i = 0; i < digipassDevice.applicationCount; i++) {
                if (deviceApplications[i].enabled && deviceApplications[i].settings.eventBased
                        && ((dpPlus && deviceApplications[i].dpPlus) || (!dpPlus && !deviceApplications[i].dpPlus))) {
                    indexes[count] = deviceApplications[i].index;
                    count++;
                    count = (byte) count;
                }
            }
            if (counters.length() < count) {
                return -4014;
            }
            String lengths = counters.substring(0, count);
            String values = counters.substring(count);
            int position = 0;
            for (int i = 0; i < count; i++) {
                int length = Integer.parseInt(new StringBuffer().append(lengths.charAt(i)).toString(), 16);
                // A length that runs past the data stops processing, and counters already applied
                // stay applied; legacy devices with an activation secret treat this as success,
                // others as -4014.
                if (length + position > values.length()) {
                    return digipassDevice.info.version <= 7 && hasActivationSecret ? 0 : -4014;
                }
                String value = values.substring(position, position + length);
                byte index = indexes[i];
                // For lengths 23 and values 1A0FF, counters 0x1A = 26 and 0x0FF = 255 go to the
                // first and second applications.
                long counter = Long.parseLong(value, 16);
                // A counter lower than or equal to the current one is ignored.
                if (counter > digipassDevice.getApplication(index).eventCounter) {
                    digipassDevice.getApplication(index).eventCounter = counter;
                }
                position += length;
            }
        }
        return 0;
    }

    /**
     * Activates from an XFAD string: parseXfad splits it into static vector bytes, serial suffix
     * and activation code body, which go to activateWithVectors together with the nonce.
     */
    public static ActivationResponse activateFromCode(String xfad, String xerc, String activationPassword, String nonce,
            String password, byte[] encryptionKey, boolean useEncryptionKey, boolean dpPlus, String fingerprint, byte[] dynamicVector) {
        ActivationResponse response;
        try {
            ParsedActivation parsed = parseXfad(xfad, activationPassword, nonce, dynamicVector);
            response = parsed.code != 0 ? errorResponse(parsed.code)
                    : activateWithVectors(parsed.prefix, parsed.body, xerc, activationPassword, nonce, password,
                            encryptionKey, useEncryptionKey, dpPlus, fingerprint, parsed.bytes, dynamicVector);
        } catch (DigipassException e) {
            response = errorResponse(e.getErrorCode());
        } catch (Exception e) {
            Logger.logError("Unknown error", e);
            response = unknownErrorResponse(-4999, e);
        }
        return response;
    }

    /**
     * Validates the XFAD and the dynamic vector length and limits activation password plus nonce
     * to 512 characters. It then splits the XFAD into header bytes, suffix and body.
     */
    private static ParsedActivation parseXfad(String xfad, String activationPassword, String nonce, byte[] dynamicVector) {
        int returnCode = checkXfad(xfad);
        if (returnCode == 0) {
            // The legacy test reads the fourth hex character of the XFAD, as checkXfad does.
            if ((byte) (xfad.charAt(3) - 48) <= 7
                    ? dynamicVector != null && dynamicVector.length != 56
                    : dynamicVector != null && (dynamicVector.length < 80 || dynamicVector.length > 300)) {
                returnCode = -4005;
            } else if ((UtilitiesSDK.isNullOrEmpty(activationPassword) ? 0 : activationPassword.length())
                    + (UtilitiesSDK.isNullOrEmpty(nonce) ? 0 : nonce.length()) > 512) {
                returnCode = -4022;
            } else {
                returnCode = 0;
            }
        }
        ParsedActivation parsed;
        if (returnCode != 0) {
            parsed = new ParsedActivation(returnCode);
        } else {
            try {
                byte[] staticVector = decodeHeader(xfad);
                // Byte 1 of the header holds the version used from here on.
                byte version = staticVector[1];
                // Legacy versions interleave the serial number suffix with filler characters
                int step;
                if (version <= 7) {
                    step = 2;
                } else {
                    step = 1;
                }
                // Legacy suffix characters sit at odd positions: with a 56-byte header (112 hex
                // characters) they are read at 113, 115 and so on up to 125, and the body starts
                // at 126.
                int offset = version <= 7 ? 1 : 0;
                int headerLength = staticVector.length << 1;
                int suffixLength = step * 7;
                // An XFAD too short to hold the suffix gives -4018.
                if (xfad.length() < headerLength + suffixLength) {
                    throw new DigipassException(-4018);
                }
                String encodedSuffix = xfad.substring(headerLength, headerLength + suffixLength);
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < suffixLength; i += step) {
                    buffer.append(encodedSuffix.charAt(i + offset));
                }
                String suffix = buffer.toString();
                // The legacy XFAD lengths 142, 146, 158 and 166 thus leave bodies of 16, 20, 32
                // and 40 characters.
                int bodyStart = (staticVector[1] <= 7 ? 2 : 1) * 7 + (staticVector.length << 1);
                if (xfad.length() < bodyStart) {
                    throw new DigipassException(-4018);
                }
                String body = xfad.substring(bodyStart);
                parsed = new ParsedActivation(returnCode, staticVector, suffix, body);
            } catch (DigipassException e) {
                parsed = new ParsedActivation(e.getErrorCode());
            }
        }
        return parsed;
    }

    /**
     * Error response with only the return code and no state.
     */
    private static ActivationResponse errorResponse(int returnCode) {
        return new ActivationResponse(returnCode);
    }

    /**
     * The response carries code -4999 and the throwable.
     */
    private static ActivationResponse unknownErrorResponse(int returnCode, Throwable th) {
        return new ActivationResponse(-4999, th);
    }

    /**
     * Returns the code together with the current status, the serialized device and the remaining
     * reactivation tries.
     */
    private static ActivationResponse stateResponse(int returnCode, DigipassDevice digipassDevice, int remainingTries) {
        return new ActivationResponse(returnCode, digipassDevice.state.status, SessionSerializer.serialize(digipassDevice), remainingTries);
    }

    /**
     * Result of decryptCounters, holding a code and the counter string; the one-argument
     * constructor always yields -4020 with no value, and each call here passes -4020.
     */
    static final class CounterResult {
        int code;
        String value;

        public CounterResult(int i) {
            this(-4020, null);
        }

        public CounterResult(int i, String str) {
            this.code = i;
            this.value = str;
        }
    }

    /**
     * Result of decrypting the activation data: the code, the decrypted code in value and the
     * counters in extra.
     */
    static final class ActivationOutput {
        int code;
        String value;
        String extra;

        public ActivationOutput(int i) {
            this(i, null, null);
        }

        public ActivationOutput(int i, String str, String str2) {
            this.code = i;
            this.value = str;
            this.extra = str2;
        }
    }

    /**
     * Activation code and counter string before any decryption.
     */
    static final class ActivationCodes {
        String primary;
        String secondary;

        public ActivationCodes(String str, String str2) {
            this.primary = str;
            this.secondary = str2;
        }
    }

    /**
     * Validation code from activate, plus the static vector bytes when the input is valid.
     */
    static final class ActivationInput {
        int code;
        byte[] data;

        public ActivationInput(int i) {
            this(i, null);
        }

        public ActivationInput(int i, byte[] bytes) {
            this.code = i;
            this.data = bytes;
        }
    }

    /**
     * Result of parseXfad: the code, the static vector bytes, the serial suffix in prefix and the
     * activation code body.
     */
    static final class ParsedActivation {
        int code;
        byte[] bytes;
        String prefix;
        String body;

        public ParsedActivation(int i) {
            this(i, null, null, null);
        }

        public ParsedActivation(int i, byte[] bytes, String str, String str2) {
            this.code = i;
            this.bytes = bytes;
            this.prefix = str;
            this.body = str2;
        }
    }
}
