package com.cyvevex;

public interface LicenseErrorCodes
{
    /**
     * All failure codes are negative and lie in a contiguous range from -4600 to -4607.
     */
    public static final int EXCEPTION_ERROR = -4600; // Default error code for exceptions raised.
    public static final int THREAT_DETECTED = -4601; // Threat detected
    public static final int NULL_INPUT = -4602; // The input license is null
    /**
     * Matches the 256-character signature prefix that LicenseChecker requires.
     */
    public static final int TOO_SHORT = -4603; // The input license is too short / length strictly below 256
    public static final int NOT_HEX = -4604; // The input license contains at least one character which is not hex
    public static final int INVALID_SIGNATURE = -4605; // The provided signature is invalid
    public static final int VERSION_TOO_OLD = -4606; // The SDK version used to create the license is not compatible
    public static final int NO_CONTEXT = -4607; // This error code will be set when the context is not given as a parameter
    /**
     * Only this value means the license passed every check.
     */
    public static final int SUCCESS = 0; // Success

    /**
     * Compared with the integer parsed from the decrypted license XML. Smaller values are
     * rejected.
     */
    public static final int MIN_VERSION = 14; // Minimum version required in the license
    public static final String SDK_VERSION = "4.12.3";
}
