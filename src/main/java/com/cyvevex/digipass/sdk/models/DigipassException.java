package com.cyvevex.digipass.sdk.models;

/**
 * Carries a DigipassSDKReturnCodes value out of the parsing and checking code.
 */
public class DigipassException extends Exception {
    private final int errorCode;

    public DigipassException(int errorCode) {
        // The message is only the numeric code, for example "-4003".
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
