package com.cyvevex.digipass.sdk.responses;

/**
 * Base of every SDK response: a return code (0 on success, a DigipassSDKReturnCodes value
 * otherwise) and, for unexpected failures, the cause.
 */
public class GenericResponse {
    private final int returnCode;
    /**
     * KeyDerivation passes a cause only with -4999, for exceptions other than DigipassException.
     */
    private final Throwable cause;

    public GenericResponse(int returnCode) {
        this(returnCode, null);
    }

    public GenericResponse(int returnCode, Throwable cause) {
        this.returnCode = returnCode;
        this.cause = cause;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
