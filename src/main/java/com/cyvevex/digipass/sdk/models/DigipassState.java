package com.cyvevex.digipass.sdk.models;

/**
 * The changing state of a DIGIPASS, kept in the dynamic vector.
 */
public class DigipassState {
    /**
     * 0 new, 1 activated, 2 locked, 3 activated after the reactivation tries ran out.
     */
    public byte status;
    public byte storageVersion;
    public byte creationVersion;
    public byte deviceType;
    public byte payloadKeyType;
    /**
     * Secure channel phase: 4 once the licence is activated, 1 once the instance is activated.
     */
    public byte phase;
    public byte option;
    public byte kind;
    public byte platform;
    /**
     * Check value of the storage key (password and fingerprint, or encryption key).
     */
    public byte[] secretA = new byte[16];
    /**
     * Token secret, encrypted under the storage key.
     */
    public byte[] secretB = new byte[16];
    /**
     * SessionSerializer does not read or write secretC or secretE to secretH. Only secretA,
     * secretB and secretD go into the dynamic vector.
     */
    public byte[] secretC = new byte[16];
    /**
     * DIGIPASS Plus token secret, encrypted under the storage key.
     */
    public byte[] secretD = new byte[16];
    public byte[] secretE = new byte[16];
    public byte[] secretF = new byte[16];
    public byte[] secretG = new byte[16];
    public byte[] secretH = new byte[16];
    public boolean passwordProtected;
    public boolean tokenDerivationActivated;
    public boolean passwordDerivationActivated;
    public boolean secureChannelEnabled;
    public boolean hasSecondaryKeys;
    public boolean usesActivationCode;
    /**
     * Stored as one byte in the dynamic vector and read back unsigned, so it keeps values from 0
     * to 255.
     */
    public int passwordFatalCounter;
    public int reactivationFatalCounter;
    /**
     * Stored as 4 bytes, big-endian, in the dynamic vector.
     */
    public int sequenceNumber;
    public int eventCounter;
    /**
     * sessionKey, responseKey and secondaryKey are not part of the dynamic vector. Only
     * wrappedKey, verifier and secondaryWrapped are saved.
     */
    public byte[] sessionKey;
    public byte[] wrappedKey;
    public byte[] responseKey;
    public byte[] verifier;
    public byte[] secondaryKey;
    public byte[] secondaryWrapped;
}
