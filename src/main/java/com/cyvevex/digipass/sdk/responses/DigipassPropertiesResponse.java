/*
 * Carries the outcome of a properties query: the return code inherited from GenericResponse, flat
 * device-wide settings and counters, and an array of per-application entries of the nested
 * Application type. Each value arrives through its own setter, which stores the argument as given
 * with no range or null check, so a field never set keeps its Java default of 0, false or null.
 * The password fields match the policy that KeyDerivation applies, and the iteration fields match
 * the work factor of its password-based key derivation.
 */
package com.cyvevex.digipass.sdk.responses;

/**
 * The properties of a DIGIPASS as read from its vectors or from an XFAD, filled by
 * DigipassDevice.getProperties.
 */
public class DigipassPropertiesResponse extends GenericResponse {
    private byte version;
    /**
     * Status 2 is the value KeyDerivation.fromKey writes into the device state when the wrong-key
     * counter runs out, locking the DIGIPASS.
     */
    private byte status;
    private String serialNumber;
    /**
     * In KeyDerivation.checkPolicy a null or empty password fails with -4025 only when the
     * device's passwordMandatory is true; otherwise it passes at once, before any length test.
     */
    private boolean passwordMandatory;
    /**
     * KeyDerivation.change sets the device's flag to whether the new password is non-empty, so
     * changing to an empty password clears it.
     */
    private boolean passwordProtected;
    /**
     * checkPolicy rejects a shorter password with -4026 and a longer one with -4027; a password
     * exactly at either bound passes.
     */
    private int passwordMinLength;
    private int passwordMaxLength;
    /**
     * In checkPolicy the weakness test runs only while a password is being set, on a new DIGIPASS
     * or as the new password of a change, and never when an existing one is verified.
     */
    private boolean weakPasswordControl;
    private int passwordCheckLevel;
    private boolean penaltyResetAction;
    /**
     * On the device, a passwordFatal of 0 makes a wrong key return -4029 without touching the
     * counter; otherwise each wrong key lowers passwordFatalCounter, and a correct key restores it
     * to passwordFatal. With a budget of 3, two wrong keys leave 1 and a third reaches 0, locking
     * with -4030.
     */
    private int passwordFatal;
    private int passwordFatalCounter;
    private int reactivationFatal;
    private int reactivationFatalCounter;
    private boolean tokenDerivationSupported;
    private boolean highSecurity;
    private boolean dpPlusHighSecurity;
    private boolean activationCodeFormatHexa;
    private boolean useChecksumForActivationCode;
    private long utcTime;
    /**
     * The device's master key is appended after the hashed base and the user ID when
     * KeyDerivation.deriveSession builds the session wrapping key.
     */
    private byte[] masterKey;
    /**
     * KeyDerivation.passwordKey runs max(1, iterationNumber) << iterationPower derivation rounds:
     * 1000 with power 2 gives 4000, and 0 with power 3 gives 1 << 3 = 8.
     */
    private int iterationNumber;
    private int iterationPower;
    private boolean useSecretDerivation;
    private byte storageVersion;
    private byte creationVersion;
    private boolean tokenDerivationActivated;
    private boolean passwordDerivationActivated;
    private boolean multiDeviceActivationEnabled;
    private Application activationCryptoApplication;
    private int deviceIdBitsNumber;
    private byte deviceType;
    private int sequenceNumber;
    private byte payloadKeyType;
    private boolean secureChannelEnabled;
    private Application[] applications;

    public void setVersion(byte version) {
        this.version = version;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setPasswordMandatory(boolean passwordMandatory) {
        this.passwordMandatory = passwordMandatory;
    }

    public void setPasswordProtected(boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }

    public void setPasswordMinLength(int passwordMinLength) {
        this.passwordMinLength = passwordMinLength;
    }

    public void setPasswordMaxLength(int passwordMaxLength) {
        this.passwordMaxLength = passwordMaxLength;
    }

    public void setWeakPasswordControl(boolean weakPasswordControl) {
        this.weakPasswordControl = weakPasswordControl;
    }

    public void setPasswordCheckLevel(int passwordCheckLevel) {
        this.passwordCheckLevel = passwordCheckLevel;
    }

    public void setPenaltyResetAction(boolean penaltyResetAction) {
        this.penaltyResetAction = penaltyResetAction;
    }

    public void setPasswordFatal(int passwordFatal) {
        this.passwordFatal = passwordFatal;
    }

    public void setPasswordFatalCounter(int passwordFatalCounter) {
        this.passwordFatalCounter = passwordFatalCounter;
    }

    public void setReactivationFatal(int reactivationFatal) {
        this.reactivationFatal = reactivationFatal;
    }

    public void setReactivationFatalCounter(int reactivationFatalCounter) {
        this.reactivationFatalCounter = reactivationFatalCounter;
    }

    public void setTokenDerivationSupported(boolean tokenDerivationSupported) {
        this.tokenDerivationSupported = tokenDerivationSupported;
    }

    public void setHighSecurity(boolean highSecurity) {
        this.highSecurity = highSecurity;
    }

    public void setDpPlusHighSecurity(boolean dpPlusHighSecurity) {
        this.dpPlusHighSecurity = dpPlusHighSecurity;
    }

    public void setActivationCodeFormatHexa(boolean activationCodeFormatHexa) {
        this.activationCodeFormatHexa = activationCodeFormatHexa;
    }

    public void setUseChecksumForActivationCode(boolean useChecksumForActivationCode) {
        this.useChecksumForActivationCode = useChecksumForActivationCode;
    }

    public void setUtcTime(long utcTime) {
        this.utcTime = utcTime;
    }

    /**
     * The array reference is kept, not copied, so later changes to the caller's array show through
     * in this response.
     */
    public void setMasterKey(byte[] masterKey) {
        this.masterKey = masterKey;
    }

    public void setIterationNumber(int iterationNumber) {
        this.iterationNumber = iterationNumber;
    }

    public void setIterationPower(int iterationPower) {
        this.iterationPower = iterationPower;
    }

    public void setUseSecretDerivation(boolean useSecretDerivation) {
        this.useSecretDerivation = useSecretDerivation;
    }

    public void setStorageVersion(byte storageVersion) {
        this.storageVersion = storageVersion;
    }

    public void setCreationVersion(byte creationVersion) {
        this.creationVersion = creationVersion;
    }

    public void setTokenDerivationActivated(boolean tokenDerivationActivated) {
        this.tokenDerivationActivated = tokenDerivationActivated;
    }

    public void setPasswordDerivationActivated(boolean passwordDerivationActivated) {
        this.passwordDerivationActivated = passwordDerivationActivated;
    }

    public void setMultiDeviceActivationEnabled(boolean multiDeviceActivationEnabled) {
        this.multiDeviceActivationEnabled = multiDeviceActivationEnabled;
    }

    public void setActivationCryptoApplication(Application activationCryptoApplication) {
        this.activationCryptoApplication = activationCryptoApplication;
    }

    public void setDeviceIdBitsNumber(int deviceIdBitsNumber) {
        this.deviceIdBitsNumber = deviceIdBitsNumber;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setPayloadKeyType(byte payloadKeyType) {
        this.payloadKeyType = payloadKeyType;
    }

    public void setSecureChannelEnabled(boolean secureChannelEnabled) {
        this.secureChannelEnabled = secureChannelEnabled;
    }

    /**
     * Stores the array reference as given; a null or empty array is accepted unchanged.
     */
    public void setApplications(Application[] applications) {
        this.applications = applications;
    }

    /**
     * After this constructor every property keeps its default until the setters fill it.
     */
    public DigipassPropertiesResponse(int returnCode) {
        super(returnCode);
    }

    /**
     * With a cause the properties are normally left unset, so they read as 0, false or null rather
     * than real device values.
     */
    public DigipassPropertiesResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    /**
     * The properties of one crypto application.
     */
    public static class Application {
        private byte index;
        private String name;
        private boolean enabled;
        private boolean dpPlus;
        private int responseLength;
        private int hostCodeLength;
        private boolean checkDigit;
        private int dataFieldNumber;
        private int[] dataFieldsMinLength;
        private int[] dataFieldsMaxLength;
        private long eventCounter;
        private long lastTimeUsed;
        private boolean timeBased;
        private boolean eventBased;
        private int outputType;
        private long codeword;
        private int timeStep;
        private String authenticationMode;

        /**
         * Like the device-level setters, each of these returns void and stores its argument
         * unchanged.
         */
        public void setIndex(byte index) {
            this.index = index;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setDpPlus(boolean dpPlus) {
            this.dpPlus = dpPlus;
        }

        public void setResponseLength(int responseLength) {
            this.responseLength = responseLength;
        }

        public void setHostCodeLength(int hostCodeLength) {
            this.hostCodeLength = hostCodeLength;
        }

        public void setCheckDigit(boolean checkDigit) {
            this.checkDigit = checkDigit;
        }

        public void setDataFieldNumber(int dataFieldNumber) {
            this.dataFieldNumber = dataFieldNumber;
        }

        /**
         * Set independently of dataFieldsMaxLength and of dataFieldNumber, and kept by reference
         * like the other array setters.
         */
        public void setDataFieldsMinLength(int[] dataFieldsMinLength) {
            this.dataFieldsMinLength = dataFieldsMinLength;
        }

        public void setDataFieldsMaxLength(int[] dataFieldsMaxLength) {
            this.dataFieldsMaxLength = dataFieldsMaxLength;
        }

        public void setEventCounter(long eventCounter) {
            this.eventCounter = eventCounter;
        }

        public void setLastTimeUsed(long lastTimeUsed) {
            this.lastTimeUsed = lastTimeUsed;
        }

        public void setTimeBased(boolean timeBased) {
            this.timeBased = timeBased;
        }

        public void setEventBased(boolean eventBased) {
            this.eventBased = eventBased;
        }

        public void setOutputType(int outputType) {
            this.outputType = outputType;
        }

        /**
         * The long is stored unchanged; no width or sign limit is applied here.
         */
        public void setCodeword(long codeword) {
            this.codeword = codeword;
        }

        public void setTimeStep(int timeStep) {
            this.timeStep = timeStep;
        }

        /**
         * A null mode is stored as is, and a mode never set also stays null.
         */
        public void setAuthenticationMode(String authenticationMode) {
            this.authenticationMode = authenticationMode;
        }
    }
}
