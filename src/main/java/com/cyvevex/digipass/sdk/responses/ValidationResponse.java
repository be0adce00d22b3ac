package com.cyvevex.digipass.sdk.responses;

/**
 * Result of a password check. A failed check has already been counted in the dynamic vector
 * passed in.
 */
public class ValidationResponse extends GenericResponse {

    /**
     * KeyDerivation returns 0 on a match, and -4029 or -4030 on a mismatch.
     */
    public ValidationResponse(int returnCode) {
        super(returnCode);
    }

    public ValidationResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }
}
