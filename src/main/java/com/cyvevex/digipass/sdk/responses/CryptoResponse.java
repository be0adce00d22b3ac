package com.cyvevex.digipass.sdk.responses;

/**
 * Output of the hash and cipher helpers, passed on even when the call failed.
 */
public class CryptoResponse extends GenericResponse {
    private final byte[] outputData;

    /**
     * The array is kept and returned as is, so callers can wipe it in place.
     */
    public CryptoResponse(int returnCode, byte[] outputData) {
        super(returnCode);
        this.outputData = outputData;
    }

    public byte[] getOutputData() {
        return outputData;
    }
}
