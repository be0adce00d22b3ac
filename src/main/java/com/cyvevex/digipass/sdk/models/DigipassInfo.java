/*
 * Plain mutable record of a DIGIPASS's settings and state, with public fields and no methods.
 * Callers read and write it directly, and nothing checks single values or how they combine. A new
 * instance has false, 0 or null in every field except encryptionKey.
 */
package com.cyvevex.digipass.sdk.models;

import com.cyvevex.digipass.sdk.DigipassSDKConstants;

public final class DigipassInfo implements TagConstants {

    public boolean activated;
    public boolean biometricEnabled;
    public byte cipherMechanism;
    public byte cipherMode;
    public boolean multiDeviceEnabled;
    public boolean secureChannelEnabled;
    /**
     * Allocated at construction as a zero-filled array of LENGTH_ENCRYPTION_KEY (16) bytes, unlike
     * masterKey and key, which start null.
     */
    public byte[] encryptionKey = new byte[DigipassSDKConstants.LENGTH_ENCRYPTION_KEY];
    public byte hashAlgorithm;
    public byte jailbreakStatus;
    public int maxAttempts;
    public String serialNumber;
    /**
     * Starts at 0, the value of STATUS_NOT_ACTIVATED; likewise jailbreakStatus starts at
     * JAILBREAK_STATUS_NA.
     */
    public byte status;
    public boolean pinProtected;
    public boolean lockedOut;
    public int remainingAttempts;
    public byte applicationIndex;
    public byte messageType;
    public boolean offlineMode;
    public boolean passwordProtected;
    public boolean reactivationAllowed;
    public byte secureChannelMessageType;
    public byte version;
    public byte kind;
    public byte[] masterKey;
    public byte[] key;
    public boolean activationCodeFormatHexa;
    public boolean highSecurity;
    public boolean dpPlusHighSecurity;
    public boolean useChecksumForActivationCode;
    public boolean multiDeviceActivationEnabled;
    public boolean passwordMandatory;
    public boolean weakPasswordControl;
    public boolean useSecretDerivation;
    public boolean tokenDerivationAllowed;
    public int passwordMinLength;
    public int passwordMaxLength;
    public int passwordCheckLevel;
    public int passwordFatal;
    public int reactivationFatal;
    /**
     * 0 locks the DIGIPASS when the reactivation tries run out; any other value only degrades it.
     */
    public byte penaltyResetAction;
    public int deviceIdBitsNumber;
    public int iterationNumber;
    public int iterationPower;

}
